/*
 * Callback through which each finished or rejected ad fetch reports its result.
 */
package com.htc.ad.adcontroller;

interface ADFetcherListener {
    void onFetchADCompleted(ADType adType, ADFetcherResponse response);
}
