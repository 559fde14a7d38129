package com.htc.ad.common;

public interface AdInfoFetchListener {
    /**
     * Called once per fetch; adInfo is null when the device has no identifier.
     */
    void onFetchAdInfoCompleted(AdInfo adInfo);
}
