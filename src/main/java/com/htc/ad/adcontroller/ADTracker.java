/*
 * Holds the URLs of one tracking event and the placeholder values that getURL fills in on each
 * read, leaving the stored URLs unchanged.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ADTracker {
    private static final String logTag = "htcAD.ADTracker";
    private ArrayList<String> urls = null;
    private HashMap<String, String> parameters = null;

    public ADTracker() {
        this.urls = new ArrayList<>();
        this.parameters = new HashMap<>();
    }

    public int getURLCount() {
        return this.urls.size();
    }

    public String getURL(int index) {
        if ((index < 0) || (index >= this.urls.size())) {
            return null;
        }
        String url = this.urls.get(index);

        // Replace each parameter placeholder with its value
        Iterator<Map.Entry<String, String>> iter = this.parameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // String.replace swaps every literal occurrence: with parameter "{a}" set to "7",
            // "?x={a}&y={a}" becomes "?x=7&y=7". A placeholder with no value set stays as it is.
            url = url.replace(entry.getKey(), entry.getValue());
        }

        return url;
    }

    /**
     * The int code is mapped through AdTrackerParameterType, and its toString becomes the
     * placeholder key; an unknown code is logged and ignored. Setting the same key again replaces
     * its value.
     */
    public void setParameter(int type, String value) {
        AdTrackerParameterType parameterType = AdTrackerParameterType.fromCode(type);
        if (parameterType != null) {
            this.parameters.put(parameterType.toString(), value);
        } else {
            Logger.getInstance().e(logTag, "set unknown parameter " + type);
        }
    }

    void putParameter(String name, String value) {
        this.parameters.put(name, value);
    }

    void addURL(String url) {
        this.urls.add(url);
    }
}
