/*
 * Sends one HTTP GET to the tracking URL given at construction and discards the reply, logging
 * only its status. send() does nothing when the network is unavailable, catches every exception,
 * and disconnects in the finally block whenever a connection was opened.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

class ADTrackingRequest {
    private static final String LOG_TAG = "htcAD.ADTrackingRequest";
    private Context context = null;
    private String url = "";

    public ADTrackingRequest(final Context context, final String url) {
        Logger.getInstance().i(LOG_TAG, "ADTrackingRequest");
        this.context = context;
        this.url = url;

        Logger.getInstance().d(LOG_TAG, this.url);
    }

    /**
     * Send the tracking request via http get
     */
    void send() {
        Logger.getInstance().i(LOG_TAG, "send");

        HttpURLConnection connection = null;
        try {
            // Returning here happens before any connection exists, so the finally block sees null
            // and skips disconnect().
            if (AdUtils.isNetworkAvailable(context) == false) {
                // connection is not available
                Logger.getInstance().i(LOG_TAG, "connection is not available");
                return;
            }

            URL _url = new URL(url);

            connection = (HttpURLConnection) _url.openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);

            int respCode = connection.getResponseCode();
            String respMsg = connection.getResponseMessage();
            // The input stream is opened only to complete the exchange; for status 400 and above
            // HttpURLConnection throws here, so the two log lines below are skipped and the catch
            // block logs the exception instead.
            connection.getInputStream();

            Logger.getInstance().d(LOG_TAG, "ADTrackingRequest ResponseCode:" + Integer.toString(respCode));
            Logger.getInstance().d(LOG_TAG, "ADTrackingRequest ResponseMessage:" + respMsg);


        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e(LOG_TAG, e.toString());

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
