/*
 * Holds the name of one 3D model animation; a null name is ignored, keeping the empty default.
 */
package com.htc.ad.adcontroller;

public class AD3DModelAnimation {
    private String name = "";

    public AD3DModelAnimation() {
    }

    public String getName() {
        return this.name;
    }

    void setName(String value) {
        if (value != null) {
            this.name = value;
        }
    }
}
