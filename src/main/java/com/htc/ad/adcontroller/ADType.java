/*
 * Lists the ad kinds, each with an int code and a text label; toString returns the label, so
 * string concatenation prints for example "banner".
 */
package com.htc.ad.adcontroller;

public enum ADType {
    AD_TYPE_UNKNOWN(-1, ""),  AD_TYPE_BANNER(0, "banner"),

    AD_TYPE_PLACEMENT(
            1, "2d_placement"),


    AD_TYPE_VIDEO(2, "video"), AD_TYPE_360VIDEO(3, "360video"),


    AD_TYPE_ENDGAME(4, "end_game"), AD_TYPE_3DMODEL(5, "3d_model"), AD_TYPE_3DPLACEMENT(6, "3d_placement"),


    AD_TYPE_MIXED(7, "multiple"),




    AD_TYPE_EXPANDADINSCENE(8, "expand_ad_in_scene"), AD_TYPE_EXPANDADINAPP(9, "expand_ad_in_app");

    /**
     * The code returned by getValue, distinct for each constant.
     */
    private final int value;
    private final String label;

    private ADType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only AD_TYPE_UNKNOWN, with code -1, is invalid.
     */
    public boolean isValid() {
        return this.value != AD_TYPE_UNKNOWN.value;
    }

    public String toString() {
        return this.label;
    }


    /**
     * Matches the label exactly and case-sensitively; a null or unmatched label returns
     * AD_TYPE_UNKNOWN.
     */
    static ADType fromLabel(String label) {
        for (ADType type : values()) {
            if (type.label.equals(label)) return type;
        }
        return AD_TYPE_UNKNOWN;
    }
}
