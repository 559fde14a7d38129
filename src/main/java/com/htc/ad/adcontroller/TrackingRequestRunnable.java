/*
 * Lets an ADTrackingRequest be sent on a separate thread; the AD it belongs to is stored alongside
 * it, but run only calls send.
 */
package com.htc.ad.adcontroller;

class TrackingRequestRunnable implements Runnable {
        final ADTrackingRequest request;
        final AD ad;

        TrackingRequestRunnable(AD ad, ADTrackingRequest request) {
            this.ad = ad;
            this.request = request;
        }

        public void run() {
            request.send();
        }
    }
