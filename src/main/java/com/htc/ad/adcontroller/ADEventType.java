package com.htc.ad.adcontroller;

/**
 *   Specifies type of AD event.
 */
public enum ADEventType {
    /**
     * The int value is separate from the ordinal. UNKNOWN is -1, so each value is one less than
     * its ordinal.
     */
    AD_EVENT_TYPE_UNKNOWN(-1), ///<  Unknown event.
    AD_EVENT_TYPE_START(0), ///<  Start event.
    AD_EVENT_TYPE_END(1), ///<  End event.
    AD_EVENT_TYPE_COMPLETE(2), ///<  Complete event.
    AD_EVENT_TYPE_FIRST(3), ///<  First event.
    AD_EVENT_TYPE_MID(4), ///<  Mid event.
    AD_EVENT_TYPE_THIRD(5), ///<  Third event.
    AD_EVENT_TYPE_DURATION(6), ///<  Duration event.
    AD_EVENT_TYPE_PERCENTAGE(7); ///<  Percentage event.

    /** Copy values */
    public static ADEventType[] copyValues() {
        // Callers get their own array and may change it without affecting the enum.
        return ADEventType.values().clone();
    }

    /** @hide */
    public static ADEventType parse(String name) {
        // Matches the constant name, such as "AD_EVENT_TYPE_START", not the int value. An unknown
        // name throws IllegalArgumentException.
        return Enum.valueOf(ADEventType.class, name);
    }

    /** @hide */
    private int value;

    /** @hide */
    ADEventType(int value) {
        this.value = value;
    }

    /** @hide */
    public int getValue() {
        return this.value;
    }
}
