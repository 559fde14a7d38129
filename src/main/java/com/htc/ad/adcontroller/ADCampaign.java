/*
 * Carries the campaign details of an ad. Every field except the wo flag starts null and is set
 * through package-private setters that skip null input.
 */
package com.htc.ad.adcontroller;

public class ADCampaign {
    private String id = null;
    private String appId = null;
    private String domain = null;
    private ADCampaignType type = null;
    private String url = null;
    private boolean wo = false;

    public ADCampaign() {
    }

    public String getID() {
        return this.id;
    }

    public String getAppID() {
        return this.appId;
    }

    public String getDomain() {
        return this.domain;
    }

    public ADCampaignType getType() {
        return this.type;
    }

    public String getURL() {
        return this.url;
    }

    /**
     * Returns the wo flag exactly as given to setWO; false until it is set.
     */
    public boolean getWO() {
        return this.wo;
    }

    void setID(String value) {
        if (value != null) {
            this.id = value;
        }
    }

    void setAppID(String value) {
        if (value != null) {
            this.appId = value;
        }
    }

    void setDomain(String value) {
        if (value != null) {
            this.domain = value;
        }
    }

    /**
     * AD_CAMPAIGN_TYPE_UNKNOWN is ignored, so getType returns null until a known type is set, and
     * the type cannot be reset to unknown afterwards.
     */
    void setType(ADCampaignType value) {
        if (value != ADCampaignType.AD_CAMPAIGN_TYPE_UNKNOWN) {
            this.type = value;
        }
    }

    void setURL(String value) {
        if (value != null) {
            this.url = value;
        }
    }

    void setWO(boolean value) {
        this.wo = value;
    }
}
