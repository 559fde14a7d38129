package com.htc.ad.common;

import android.content.Context;
import android.provider.Settings;

public class AdInfoFetcher {
    private static final String TAG = "htcAD.AdInfoFetcher";
    private static final AdInfoFetcher instance = new AdInfoFetcher();

    public static AdInfoFetcher getInstance() {
        return instance;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID on the calling thread and calls the listener once with it,
     * or with null when the device has none.
     */
    public void fetchAdInfo(Context context, AdInfoFetchListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.getInstance().d(TAG, "fetchAdInfo id = " + id);
        AdInfo adInfo = null;
        if (id != null && !id.isEmpty()) {
            adInfo = new AdInfo(id);
        }
        listener.onFetchAdInfoCompleted(adInfo);
    }
}
