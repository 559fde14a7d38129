package com.htc.ad.common;

/**
 * How precise a location LocationHelper may give; NORMAL takes the fix of any enabled provider.
 */
public enum LocationAccuracy {
    NORMAL
}
