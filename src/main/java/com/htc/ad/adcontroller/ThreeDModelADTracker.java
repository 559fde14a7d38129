/*
 * Groups the six trackers of a 3D-model ad. Each one is created in the constructor and the setters
 * ignore null, so every getter returns a non-null tracker.
 */
package com.htc.ad.adcontroller;

public class ThreeDModelADTracker {
	
	private ADTracker startedTracker = null;
	private ADTracker completedTracker = null;
	private ADTracker skipTracker = null;
	/**
	 * Typed as the duration subclass, so callers can read getDuration without a cast.
	 */
	private ThreeDModelADDurationTracker durationTracker = null;
	private ADTracker engagementTracker = null;
	private ADTracker focusTracker = null;
    
	public ThreeDModelADTracker() {
		startedTracker = new ADTracker();
		completedTracker = new ADTracker();
		skipTracker = new ADTracker();
		durationTracker = new ThreeDModelADDurationTracker();
		engagementTracker = new ADTracker();
		focusTracker = new ADTracker();
	}
	
    public ADTracker getStartedTracker() {
        return startedTracker;
    }

    public ADTracker getCompletedTracker() {
        return completedTracker;
    }
    
    public ADTracker getSkipTracker() {
        return skipTracker;
    }
    
    public ThreeDModelADDurationTracker getDurationTracker() {
        return durationTracker;
    }
    
    public ADTracker getEngagementTracker() {
        return engagementTracker;
    }
    
    public ADTracker getFocusTracker() {
        return focusTracker;
    }
    
    /**
     * The setters are package-private, so only code in this package can replace the default
     * trackers; null keeps the existing one.
     */
    void setStartedTracker(ADTracker value) {
        if (value != null) {
            startedTracker = value;
        }
    }

    void setCompletedTracker(ADTracker value) {
        if (value != null) {
            completedTracker = value;
        }
    }
    
    void setSkipTracker(ADTracker value) {
        if (value != null) {
            skipTracker = value;
        }
    }
    
    void setDurationTracker(ThreeDModelADDurationTracker value) {
        if (value != null) {
            durationTracker = value;
        }
    }
    
    void setEngagementTracker(ADTracker value) {
        if (value != null) {
            engagementTracker = value;
        }
    }
    
    void setFocusTracker(ADTracker value) {
        if (value != null) {
            focusTracker = value;
        }
    }
}
