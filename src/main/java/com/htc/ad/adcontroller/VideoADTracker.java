/*
 * Collects a video ad's trackers: single started and completed trackers, plus ordered lists of
 * percentage, action and duration trackers. All are created in the constructor, and the setters
 * and add methods ignore null, so the getters for the started and completed trackers never return
 * null. Each index-based getter pairs with its count method for iteration.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class VideoADTracker {
    
    private ADTracker startedTracker = null;
    private ADTracker completedTracker = null;
    /**
     * Index order is the order of the add calls; nothing sorts the trackers by percentage.
     */
    private ArrayList<VideoADPercentageTracker> percentageTrackers = null;
    private ArrayList<VideoADActionTracker> actionTrackers = null;
    private ArrayList<VideoADDurationTracker> durationTrackers = null;
    
    public VideoADTracker() {
        startedTracker = new ADTracker();
        completedTracker = new ADTracker();
        percentageTrackers = new ArrayList<>();
        actionTrackers = new ArrayList<>();
        durationTrackers = new ArrayList<>();
    }
    
    public ADTracker getStartedTracker()
    {
        return startedTracker;
    }
    
    public ADTracker getCompletedTracker()
    {
        return completedTracker;
    }
    
    public int getPercentageTrackerCount() {
        return percentageTrackers.size();
    }

    /**
     * Returns null instead of throwing for an index outside 0 to count-1.
     */
    public VideoADPercentageTracker getPercentageTracker(int index) {
        if (index < 0 || index >= percentageTrackers.size()) {
            return null;
        }
        return percentageTrackers.get(index);
    }
    
    public int getActionTrackerCount() {
        return actionTrackers.size();
    }
    
    /**
     * Valid indices run from 0 to getActionTrackerCount() - 1; any other index gives null.
     */
    public VideoADActionTracker getActionTracker(int index) {
        if (index < 0 || index >= actionTrackers.size()) {
            return null;
        }
        return actionTrackers.get(index);
    }

    public int getDurationTrackerCount() {
        return durationTrackers.size();
    }

    public VideoADDurationTracker getDurationTracker(int index) {
        if (index < 0 || index >= durationTrackers.size()) {
            return null;
        }
        return durationTrackers.get(index);
    }
    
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

    /**
     * Duplicates are kept, so adding the same tracker twice makes it appear at two indices.
     */
    void addPercentageTracker(VideoADPercentageTracker value) {
        if (value != null) {
            percentageTrackers.add(value);
        }
    }

    void addDurationTracker(VideoADDurationTracker value) {
        if (value != null) {
            durationTrackers.add(value);
        }
    }

    void addActionTracker(VideoADActionTracker value) {
        if (value != null) {
            actionTrackers.add(value);
        }
    }
    
}
