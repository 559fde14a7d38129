/*
 * Callback that FileDownloadRequest calls once per download, passing the URL and whether the
 * download finished without an exception.
 */
package com.htc.ad.adcontroller;

interface FileDownloadCallback {
    void onDownloadComplete(final String url, boolean success);
}
