/*
 * Wraps one UserDataRequest send so ADFetcher.reportUserData can run it on a new thread.
 */
package com.htc.ad.adcontroller;

class ReportUserDataRunnable implements Runnable {
    final UserDataRequest request;
    final ADFetcher fetcher;

    ReportUserDataRunnable(ADFetcher fetcher, UserDataRequest request) {
        this.fetcher = fetcher;
        this.request = request;
    }

    public void run() {
        this.request.send();
    }
}
