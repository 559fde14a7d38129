/*
 * Describes an image asset: its URL, width and height, click action and ordered extra events,
 * filled through package-private setters that ignore null or non-positive input.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class ADImage {
    private String url = "";
    private int width = 0;
    private int height = 0;
    /**
     * Unlike url this starts null, so getOnClick returns null until a non-null value is set.
     */
    private String onClick;
    private ArrayList<ADExtraEvent> extraEvents = new ArrayList<>();

    public ADImage() {
    }

    public String getURL() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getOnClick() {
        return this.onClick;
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

    void setURL(String value) {
        if (value != null) {
            this.url = value;
        }
    }

    /**
     * Only values above 0 are kept: 0 or -10 leaves the old width, so a width of 0 means none was
     * set. setHeight works the same way.
     */
    void setWidth(int value) {
        if (value > 0) {
            this.width = value;
        }
    }

    void setHeight(int value) {
        if (value > 0) {
            this.height = value;
        }
    }

    void setOnClick(String value) {
        if (value != null) {
            this.onClick = value;
        }
    }

    void addExtraEvent(ADExtraEvent extraEvent) {
        if (extraEvent != null) {
            this.extraEvents.add(extraEvent);
        }
    }
}
