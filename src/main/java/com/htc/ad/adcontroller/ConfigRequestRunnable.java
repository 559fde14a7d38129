/*
 * Runs one blocking ADConfigRequest fetch so ADConfigManager can start it on its own thread.
 */
package com.htc.ad.adcontroller;

class ConfigRequestRunnable implements Runnable {
    final ADConfigRequest request;
    final ADConfigManager manager;

    ConfigRequestRunnable(ADConfigManager manager, ADConfigRequest request) {
        this.manager = manager;
        this.request = request;
    }

    public void run() {
        this.request.fetchConfig();
    }
}
