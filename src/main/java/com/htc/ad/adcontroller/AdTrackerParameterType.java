package com.htc.ad.adcontroller;

/**
 * Placeholders in tracker URLs; toString() returns the template, such as {{WATCH_TIME}}, not the
 * constant name.
 */
enum AdTrackerParameterType {

    AD_TRACKER_PARAMETER_TYPE_WATCH_TIME(0, "{{WATCH_TIME}}"),

    AD_TRACKER_PARAMETER_TYPE_EVENT_NAME(1, "{{EVENT_NAME}}"),

    AD_TRACKER_PARAMETER_TYPE_OBJECT_NAME(2, "{{OBJECT_NAME}}"),

    AD_TRACKER_PARAMETER_TYPE_EFFECTIVE_WATCH_TIME(3, "{{EFFECTIVE_WATCH_TIME}}");

    private final int code;
    private final String template;

    public static AdTrackerParameterType[] getValues() {
        // Returns a fresh array on each call, so changing it affects no other caller.
        return AdTrackerParameterType.values().clone();
    }

    /**
     * Gets the enum instance from its constant name.
     *
     *
     * @param name the string for querying the enum instance.
     *
     * @return the enum with the provided name; throws {@link IllegalArgumentException} if there is none.
     */
    public static AdTrackerParameterType fromName(final String name) {
        // Matches the constant name, not the template, so fromName("{{WATCH_TIME}}") throws.
        return AdTrackerParameterType.valueOf(AdTrackerParameterType.class, name);
    }

    /**
     * Gets the enum instance from the code value.
     *
     *
     * @param code the code for querying the enum instance.
     *
     * @return the enum with the provided code, {@code null} otherwise.
     */
    static AdTrackerParameterType fromCode(final int code) {
        // Linear scan over the constants; a code with no match gives null.
        for (AdTrackerParameterType type : getValues()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    private AdTrackerParameterType(final int code, final String template) {
        this.code = code;
        this.template = template;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return template;
    }
}
