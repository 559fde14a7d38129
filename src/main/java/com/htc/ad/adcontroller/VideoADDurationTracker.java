/*
 * Adds a start and end time, a repeat flag and an interval to ADTracker. The numeric setters
 * ignore negative values but accept zero.
 */
package com.htc.ad.adcontroller;

public class VideoADDurationTracker extends ADTracker {
    
    private float startTime;
    private float endTime;
    /**
     * Unlike the numeric fields it has no check, so any boolean is stored.
     */
    private boolean repeated;
    private float interval;
    
    public float getStartTime() {
        return startTime;
    }
    
    public float getEndTime() {
        return endTime;
    }
    
    public boolean isRepeated() {
        return repeated;
    }
    
    public float getInterval() {
        return interval;
    }
    
    void setStartTime(float value) {
        if (value < 0) {
            return;
        }
        startTime = value;
    }
    
    void setEndTime(float value) {
        if (value < 0) {
            return;
        }
        endTime = value;
    }
    
    void setRepeated(boolean value) {
        repeated = value;
    }
    
    void setInterval(float value) {
        if (value < 0) {
            return;
        }
        interval = value;
    }
}
