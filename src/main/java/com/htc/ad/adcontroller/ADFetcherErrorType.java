package com.htc.ad.adcontroller;

/**
 * Outcome of one fetch, carried by ADFetcherResponse.
 */
public enum ADFetcherErrorType {
    ADFETCHER_ERROR_TYPE_UNKNOWN,
    ADFETCHER_ERROR_TYPE_OK,
    ADFETCHER_ERROR_TYPE_FAILED,
    ADFETCHER_ERROR_TYPE_NOAD,
    ADFETCHER_ERROR_TYPE_NOINTERNET,
    ADFETCHER_ERROR_TYPE_ERRORPARAMETERS
}
