/*
 * Holds the outcome of turning a server reply into ads: an error type, UNKNOWN until set, and the
 * ads collected.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

class ADJsonTranslateResult {
    private final static String TAG = "htcAD.ADJsonTranslateResult";
    private ADFetcherErrorType errorType = ADFetcherErrorType.ADFETCHER_ERROR_TYPE_UNKNOWN;
    private ArrayList<AD> ads;

    public ADJsonTranslateResult() {
        Logger.getInstance().i(TAG, "ADJsonTranslateResult");
        ads = new ArrayList<>();
    }

    public ADFetcherErrorType getErrorType() {
        return errorType;
    }

    public int getAdCount() {
        return ads.size();
    }

    public ArrayList<AD> getAds() {
        return ads;
    }

    void setErrorType(ADFetcherErrorType errorType) {
        this.errorType = errorType;
    }

    void addAd(AD ad) {
        // Null ads are skipped, so getAdCount counts only real entries; getAds returns the list
        // itself, not a copy.
        if (ad == null) {
            return;
        }

        ads.add(ad);
    }
}
