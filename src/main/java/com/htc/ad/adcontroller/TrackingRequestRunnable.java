package com.htc.ad.adcontroller;

class TaskRunnable implements Runnable {
        final ADTrackingRequest task;
        final AD ad;

        TaskRunnable(AD ad, ADTrackingRequest task) {
            this.ad = ad;
            this.task = task;
        }

        /**
         * Wraps one tracking request so it can be handed to a thread or executor.
         */
        public void run() {
            task.send();
        }
    }
