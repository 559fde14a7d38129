/*
 * Adds a duration to ADTracker; negative values are ignored, while zero is accepted.
 */
package com.htc.ad.adcontroller;

public class ThreeDModelADDurationTracker extends ADTracker {
    
    private float duration;
    
    public float getDuration() {
        return duration;
    }
    
    void setDuration(float value) {
        if (value < 0) {
            return;
        }
        duration = value;
    }
}
