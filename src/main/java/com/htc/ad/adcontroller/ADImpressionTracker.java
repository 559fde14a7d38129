/*
 * Groups the tracker fired when an impression starts with the one fired when it completes.
 */
package com.htc.ad.adcontroller;

public class ADImpressionTracker {
    private ADTracker startedTracker = null;
    private ADTracker completedTracker = null;

    /**
     * Both trackers start as empty ADTrackers and the setters ignore null, so the getters never
     * return null; an empty tracker sends no requests.
     */
    public ADImpressionTracker() {
        this.startedTracker = new ADTracker();
        this.completedTracker = new ADTracker();
    }

    public ADTracker getStartedTracker() {
        return this.startedTracker;
    }

    public ADTracker getCompletedTracker() {
        return this.completedTracker;
    }

    void setStartedTracker(ADTracker value) {
        if (value != null) {
            this.startedTracker = value;
        }
    }

    void setCompletedTracker(ADTracker value) {
        if (value != null) {
            this.completedTracker = value;
        }
    }
}
