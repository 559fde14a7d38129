/*
 * Receives fetch results from ADFetcher and hands each to the ADController's queue for its ad
 * type.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

class ADControllerFetchListener implements ADFetcherListener {
    final ADController controller;

    ADControllerFetchListener(ADController controller) {
        this.controller = controller;
    }

    public void onFetchADCompleted(ADType adType, ADFetcherResponse response) {
        Logger.getInstance().i("htcAD.ADController", "onFetchADCompleted, " + adType + ", " + response.getError());
        // Drops the request's ID from fetchTimes before queueing, so the pending record is gone
        // once the response is visible.
        controller.fetchTimes.remove(Integer.valueOf(response.getID()));
        ConcurrentLinkedQueue<ADFetcherResponse> responseQueue = controller.responseQueues.get(adType);
        responseQueue.offer(response);
    }
}
