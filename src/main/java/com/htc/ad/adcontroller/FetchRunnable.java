/*
 * Wraps one ADRequest send so ADFetcher can run the network call off the calling thread.
 */
package com.htc.ad.adcontroller;

class FetchRunnable implements Runnable {

    final ADRequest request;
    final ADFetcher fetcher;

    FetchRunnable(ADFetcher fetcher, ADRequest request) {
        this.fetcher = fetcher;
        this.request = request;
    }

    public void run() {
        this.request.send();
    }
}
