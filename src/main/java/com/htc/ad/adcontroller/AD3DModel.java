/*
 * Describes the 3D model asset of an ad: its URL, its click action, and ordered lists of
 * animations, extra events and extra assets. Package-private setters and add methods build it and
 * skip null input, so the strings stay empty rather than null and the lists hold no null entries.
 * Public readers give counts and bounds-checked access by index.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class AD3DModel {
    private String url = "";
    private String onClick = "";
    private ArrayList<AD3DModelAnimation> animations = new ArrayList<>();
    private ArrayList<ADExtraEvent> extraEvents = new ArrayList<>();
    private ArrayList<ADExtraAsset> extraAssets = new ArrayList<>();

    public AD3DModel() {
    }

    public String getURL() {
        return this.url;
    }

    public String getOnClick() {
        return this.onClick;
    }

    public int getAnimationCount() {
        return this.animations.size();
    }

    /**
     * Indexes follow insertion order; an index below 0, or at or past the count, gives null, as in
     * the other two indexed getters.
     */
    public AD3DModelAnimation getAnimation(int index) {
        if ((index >= 0) && (index < this.animations.size())) {
            return this.animations.get(index);
        }
        return null;
    }

    public int getExtraEventCount() {
        return this.extraEvents.size();
    }

    public ADExtraEvent getExtraEvent(int index) {
        if ((index >= 0) && (index < this.extraEvents.size())) {
            return this.extraEvents.get(index);
        }
        return null;
    }

    public int getExtraAssetCount() {
        return this.extraAssets.size();
    }

    public ADExtraAsset getExtraAsset(int index) {
        if ((index >= 0) && (index < this.extraAssets.size())) {
            return this.extraAssets.get(index);
        }
        return null;
    }

    /**
     * A null value leaves the previous URL in place, so the field is never null.
     */
    void setURL(String value) {
        if (value != null) {
            this.url = value;
        }
    }

    void setOnClick(String value) {
        if (value != null) {
            this.onClick = value;
        }
    }

    /**
     * Null animations are dropped, so getAnimationCount counts only real entries.
     */
    void addAnimation(AD3DModelAnimation animation) {
        if (animation != null) {
            this.animations.add(animation);
        }
    }

    void addExtraEvent(ADExtraEvent extraEvent) {
        if (extraEvent != null) {
            this.extraEvents.add(extraEvent);
        }
    }

    void addExtraAsset(ADExtraAsset extraAsset) {
        if (extraAsset != null) {
            this.extraAssets.add(extraAsset);
        }
    }
}
