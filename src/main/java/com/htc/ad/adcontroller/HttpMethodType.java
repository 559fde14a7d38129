package com.htc.ad.adcontroller;

enum HttpMethodType {
    METHOD_TYPE_UNKNOWN,
    HTTPS_GET,
    HTTPS_POST;

    public static HttpMethodType[] getValues() {
        // Returns a fresh array on each call, so changing it affects no other caller.
        return HttpMethodType.values().clone();
    }

    /**
     * Gets the enum instance from its constant name.
     *
     *
     * @param name the string for querying the enum instance.
     *
     * @return the enum with the provided name; throws {@link IllegalArgumentException} if there is none.
     */
    public static HttpMethodType fromName(final String name) {
        return HttpMethodType.valueOf(HttpMethodType.class, name);
    }
}
