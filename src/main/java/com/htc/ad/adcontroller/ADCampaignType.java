/*
 * An enum with one constant, AD_CAMPAIGN_TYPE_UNKNOWN, naming a campaign type.
 */
package com.htc.ad.adcontroller;

public enum ADCampaignType {
    AD_CAMPAIGN_TYPE_UNKNOWN
}
