package com.htc.ad.adcontroller;

/**
 * Implemented by the game and handed to ADController.setListener.
 */
public interface ADControllerListener {
    /**
     * Called from ADController.update, on the game's thread, once per delivered response.
     */
    void OnFetchADCompleted(ADType adType, ADFetcherResponse response);
}
