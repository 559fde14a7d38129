/*
 * Pairs an event name with its action string, as listed by ADImage and AD3DModel; null setter
 * input is ignored, so both values stay non-null.
 */
package com.htc.ad.adcontroller;

public class ADExtraEvent {
    private String name = "";
    private String action = "";

    public ADExtraEvent() {
    }

    public String getName() {
        return this.name;
    }

    public String getAction() {
        return this.action;
    }

    void setName(String value) {
        if (value != null) {
            this.name = value;
        }
    }

    void setAction(String value) {
        if (value != null) {
            this.action = value;
        }
    }
}
