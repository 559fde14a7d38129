/*
 * Adds an action string to ADTracker; it starts empty, and a null value leaves it unchanged.
 */
package com.htc.ad.adcontroller;

public class VideoADActionTracker extends ADTracker {
    
    private String action = "";
    
    public String getAction() {
        return action;
    }
    
    void setAction(String value) {
        if (value != null) {
            action = value;
        }
    }
}
