/*
 * Runnable that ClientIdHelper.init() starts on a new thread; it asks AdInfoFetcher for ad info
 * and routes the result to the helper's shared ClientIdFetchListener.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.AdInfoFetcher;

final class ClientIdFetchTask implements Runnable {
    final Context context;

    ClientIdFetchTask(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AdInfoFetcher.getInstance().fetchAdInfo(context, ClientIdHelper.fetchListener);
    }

}
