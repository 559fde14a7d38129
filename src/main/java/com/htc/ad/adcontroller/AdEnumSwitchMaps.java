/*
 * Holds two static int tables, indexed by enum ordinal, that give each listed VideoADActionType
 * and ADEventType constant a small case number: 1 to 7 for the video action types and 1 to 8 for
 * the event types. Both tables are filled once, when the class initializes, and any constant not
 * given a number keeps slot value 0. Each store sits in its own try block that catches
 * NoSuchFieldError, so a constant absent at run time only leaves its own slot at 0 instead of
 * failing class initialization and skipping the remaining stores.
 */
package com.htc.ad.adcontroller;

/**
 * Ordinal lookup tables used when switching over {@link VideoADActionType} and {@link ADEventType}.
 */
class AdEnumSwitchMaps {
    static final int[] adEventTypeMap;
    /**
     * Sized from getAll().length, so every VideoADActionType ordinal has a slot; for example, the
     * slot at MUTE's ordinal holds 1 and the slot at SKIP's ordinal holds 7.
     */
    static final int[] videoAdActionTypeMap = new int[VideoADActionType.getAll().length];

    static {
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_MUTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_UNMUTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_RESUME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_REWIND.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            videoAdActionTypeMap[VideoADActionType.VIDEO_AD_ACTION_TYPE_SKIP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        // Sized from copyValues(), so there is one slot for each ADEventType constant.
        adEventTypeMap = new int[ADEventType.copyValues().length];
        try {
            // Example: the slot at START's ordinal becomes 1 and the slot at PERCENTAGE's ordinal
            // becomes 8, while any ADEventType constant not listed here reads 0.
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_FIRST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_MID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_THIRD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_COMPLETE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_DURATION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            adEventTypeMap[ADEventType.AD_EVENT_TYPE_PERCENTAGE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
    }
}
