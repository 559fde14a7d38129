package com.htc.ad.adcontroller;

/**
 * Codes run from -1 for unknown to 6 for skip. Each code is its ordinal() minus one.
 */
public enum VideoADActionType {
    
    VIDEO_AD_ACTION_TYPE_UNKNOWN(-1),
    VIDEO_AD_ACTION_TYPE_MUTE(0),
    VIDEO_AD_ACTION_TYPE_UNMUTE(1),
    // Linear
    VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR(2),
    VIDEO_AD_ACTION_TYPE_PAUSE(3),
    VIDEO_AD_ACTION_TYPE_RESUME(4),
    VIDEO_AD_ACTION_TYPE_REWIND(5),
    VIDEO_AD_ACTION_TYPE_SKIP(6);
    
    private int mCode;
    
    /**
     * Returns clone of all enum elements.
     * 
     * @return A {@link VideoADActionType} array which contains all enum elements.
     */
    static public VideoADActionType[] getAll() {
        return VideoADActionType.values().clone();
    }
    
    /**
     * Returns the enum object which has the specific name.
     * 
     * @param name The name of the enum element.
     * @return The enum object with the name.
     * @exception IllegalArgumentException if specified name does not match any enum element.
     */
    static public VideoADActionType fromName(String name) {
        // Enum.valueOf also throws NullPointerException for a null name. Matching is exact and
        // case-sensitive.
        return Enum.valueOf(VideoADActionType.class, name);
    }
    
    private VideoADActionType(int code) {
        mCode = code;
    }
    
    /**
     * Gets the int integer representing the VideoADActionType.
     * 
     * @return The int integer.
     */
    public int getCode() {
        return mCode;
    }
}
