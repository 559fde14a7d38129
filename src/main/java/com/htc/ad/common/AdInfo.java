package com.htc.ad.common;

/**
 * The device's identifier, as found by AdInfoFetcher.
 */
public class AdInfo {
    private final String id;

    AdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
