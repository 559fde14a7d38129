/*
 * Holds one video ad's metadata behind public getters and package-private setters; the setters
 * reject null strings and non-positive numbers, so each field keeps its default until a valid
 * value arrives.
 */
package com.htc.ad.adcontroller;

public class ADVideo {
	
	private String type = "";
	private String url = "";
	private String skipRate = "";
	private int width = 0;
	private int height = 0;
	private float skip = 0.0f;
	private long size = 0;
	private float time = 0.0f;
	private ADImage cover = null;
	/**
	 * Unlike the other strings it has no default, and it stays null until a non-null value is set.
	 */
	private String onClick;
	
	public ADVideo() {
		
	}
	
    public String getType() {
        return type;
    }

    public String getURL() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSkipRate() {
        return skipRate;
    }

    public long getSize() {
        return size;
    }

    public float getTime() {
        return time;
    }

    public float getSkip() {
        return skip;
    }

    public ADImage getCover() {
        return cover;
    }
    
    public String getOnClick() {
    	return onClick;
    }
    
    /**
     * Null leaves the current value, so these strings start as empty rather than null.
     */
    void setType(String value) {
        if (value != null) {
            type = value;
        }
    }

    void setURL(String value) {
        if (value != null) {
            url = value;
        }
    }

    /**
     * Zero or negative values are ignored, so an unset dimension reads as 0.
     */
    void setWidth(int value) {
        if (value > 0) {
            width = value;
        }
    }

    void setHeight(int value) {
        if (value > 0) {
            height = value;
        }
    }

    void setSkipRate(String value) {
        if (value != null) {
            skipRate = value;
        }
    }

    /**
     * Same rule for size, time and skip: only positive values replace the stored one.
     */
    void setSize(long value) {
        if (value > 0) {
            size = value;
        }
    }

    void setTime(float value) {
        if (value > 0) {
            time = value;
        }
    }

    void setSkip(float value) {
        if (value > 0) {
            skip = value;
        }
    }

    void setCover(ADImage value) {
        if (value != null) {
            cover = value;
        }
    }
    
    void setOnClick(String value) {
    	if (value != null) {
    		onClick = value;
    	}
    }
}
