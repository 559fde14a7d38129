/*
 * Holds the process-wide client ID state that ADRequest reads and ClientIdFetchListener writes,
 * with all access to the flags and the id guarded by the shared lock object. init() starts the
 * background fetch at most once; later calls do nothing, even when given another context.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.AdInfoFetchListener;

final class ClientIdHelper {
    private static final String LOG_TAG = "htcAD.ClientIDHelper";
    static Object lock = new Object();
    private static boolean initStarted = false; // start fetching client ID if not yet
    /**
     * Stays false until the listener runs, and ADRequest polls it up to ten times before a GET.
     */
    static boolean clientIdReady = false;
    static String clientId = "";

    static AdInfoFetchListener fetchListener = new ClientIdFetchListener();

    public static boolean isClientIdReady() {
        synchronized (lock) {
            return clientIdReady;
        }
    }

    public static String getClientId() {
        synchronized (lock) {
            return clientId;
        }
    }

    public static void init(final Context context) {
        synchronized (lock) {
            if (initStarted == false) {
                initStarted = true;
                // initialize client ID fetcher
                new Thread(new ClientIdFetchTask(context)).start();
            }
        }
    }
}
