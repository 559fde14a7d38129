package com.htc.ad.adcontroller;

public class VideoADPercentageTracker extends ADTracker {
    
    /**
     * -1 means unset. setPercentage accepts only 0 through 100, so 150 or -5 leaves the previous
     * value.
     */
    private int percentage = -1;
    
    public int getPercentage() {
        return percentage;
    }
    
    void setPercentage(int value) {
        if (value < 0 || value > 100) {
            return;
        }
        percentage = value;
    }
}
