/*
 * Receives the ad info result on behalf of ClientIdHelper and stores the MD5 of its id as the
 * shared client ID.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.AdInfo;
import com.htc.ad.common.AdInfoFetchListener;
import com.htc.ad.common.Logger;

final class ClientIdFetchListener implements AdInfoFetchListener {

    @Override
    public void onFetchAdInfoCompleted(final AdInfo adInfo) {
        Logger.getInstance().i("htcAD.ClientIDHelper", "onFetchAdInfoCompleted");
        // Ready is set even when adInfo is null, so waiting requests stop polling and keep the
        // empty default id; both writes happen under the lock, so a reader never sees ready
        // together with the old id.
        synchronized (ClientIdHelper.lock) {
            ClientIdHelper.clientIdReady = true;
            if (adInfo != null) {
                ClientIdHelper.clientId = AdUtils.md5(adInfo.getId());
            }
        }


        Logger.getInstance().d("htcAD.ClientIDHelper", "onFetchAdInfoCompleted client ID = " + ClientIdHelper.clientId);


    }
}
