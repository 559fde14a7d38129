/*
 * Result of one fetch: the request id, an error type, and the ads received, kept in order.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

public class ADFetcherResponse {
    private static final String logTag = "htcAD.ADFetcherResponse";
    private String message;
    /**
     * 0 until setID is called.
     */
    private int id = 0;
    /**
     * Reported as ADFETCHER_ERROR_TYPE_UNKNOWN until setError is called.
     */
    private ADFetcherErrorType error = ADFetcherErrorType.ADFETCHER_ERROR_TYPE_UNKNOWN;
    private ArrayList<AD> ads;

    public ADFetcherResponse() {
        Logger.getInstance().i(logTag, "ADFetcherResponse");
        this.ads = new ArrayList<>();
    }

    public int getID() {
        return this.id;
    }

    public ADFetcherErrorType getError() {
        return this.error;
    }

    public int getADCount() {
        return this.ads.size();
    }

    /**
     * An index outside 0 to getADCount minus 1 gives null.
     */
    public AD getAD(int index) {
        if ((index >= 0) && (index < this.ads.size())) {
            return this.ads.get(index);
        }
        return null;
    }

    void setID(int value) {
        this.id = value;
    }

    void setError(ADFetcherErrorType value) {
        this.error = value;
    }

    /**
     * Null ads are skipped, so getADCount counts only real entries.
     */
    void addAD(AD ad) {
        if (ad == null) {
            return;
        }
        this.ads.add(ad);
    }
}
