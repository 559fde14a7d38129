/*
 * Fetches ads from a REST endpoint and hands the outcome to an ADFetcherListener. Callers set the
 * request fields through the setters and then call send(). send() checks the network and runs
 * doRequest(), which builds either a GET URL or a POST JSON body from the same buildParams() map.
 * On HTTP 200, send() passes the stored body to parseResponse(). The response starts as a failure
 * and is delivered through notifyListener() on every path, so a set listener gets one callback per
 * send(). send() does network I/O on the calling thread and may first sleep for up to two seconds.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class ADRequest {

    private static final String LOG_TAG = "htcAD.ADRequset";
    private final Context context;
    private final String host;
    private final HttpMethodType methodType;

    private String requestUrl;
    private ADFetcherListener listener = null;

    /**
     * Request fields default to zero or empty strings, and the setters keep those defaults when
     * given null, AD_TYPE_UNKNOWN or a count below 1, so the setters never put null into these
     * fields.
     */
    private int requestId = 0;
    private ADType adType = ADType.AD_TYPE_UNKNOWN;
    private String placementId = "";
    private String appId = "";
    private String sdkVersion = "";
    private String resolution = "";
    private int adCount = 0;
    /**
     * No setter fills this: only the GET path of doRequest() copies it from ClientIdHelper, so a
     * POST request sends an empty client_id and parseResponse() also hands the translator an empty
     * id.
     */
    private String clientId = "";
    private String player = "";

    /**
     * Written by doRequest() only when the server answers 200, then read by parseResponse().
     */
    private String responseBody;
    /**
     * Rebuilt from the current field values on every doRequest() call.
     */
    private HashMap<String, String> params;

    public ADRequest(final Context context, final String host, final HttpMethodType method) {
        Logger.getInstance().d(LOG_TAG, "ADRequest host:" + host);

        this.context = context;
        this.host = host;
        this.methodType = method;
    }

    /**
     * Set listener for receiving notifications
     *
     * @param listener A listener to receive notifications
     */
    void setListener(final ADFetcherListener listener) {
        this.listener = listener;
    }

    void setRequestId(final int id) {
        this.requestId = id;
    }

    void setAdType(final ADType adType) {
        if (adType != ADType.AD_TYPE_UNKNOWN) {
            this.adType = adType;
        }
    }

    void setPlacementId(final String pid) {
        if (pid != null) {
            this.placementId = pid;
        }
    }

    void setAppId(final String appId) {
        if (appId != null) {
            this.appId = appId;
        }
    }

    void setSdkVersion(final String version) {
        if (version != null) {
            this.sdkVersion = version;
        }
    }

    void setResolution(final String resolution) {
        if (resolution != null) {
            this.resolution = resolution;
        }
    }

    /**
     * A count of 0 or below is ignored, so the count parameter stays "0" until a positive count is
     * set.
     */
    void setAdCount(final int count) {
        if (count > 0) {
            this.adCount = count;
        }
    }

    void setPlayer(final String player) {
        if (player != null) {
            this.player = player;
        }
    }

    /**
     * Call REST API for getting AD
     */
    void send() {
        Logger.getInstance().i(LOG_TAG, "send");

        // The response starts as FAILED, so a non-200 reply or a caught exception reaches the
        // listener as a failure; only parseResponse() or the no-network branch replace this error.
        ADFetcherResponse rsp = new ADFetcherResponse();
        rsp.setID(requestId);
        rsp.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);

        try {

            if (AdUtils.isNetworkAvailable(context)) {
                // first, fetch data via REST API
                if (doRequest()) {
                    // got response, process result
                    parseResponse(rsp);
                }
            } else {
                // connection is not available
                Logger.getInstance().i(LOG_TAG, "connection is not available");
                rsp.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOINTERNET);
            }

        } catch (Exception e) {
            // Exceptions from the network, the URL or the parsing stop here, and the listener is
            // still called with whatever error and ads rsp holds at that point.
            e.printStackTrace();
            Logger.getInstance().e(LOG_TAG, e.toString());

        }

        // send the result, empty on error
        notifyListener(rsp, adType);
    }

    /**
     * Fetch data via http get/post
     */
    private boolean doRequest() throws Exception {

        // GET waits for the client ID because it becomes a query parameter; the POST branch does
        // not wait.
        if (methodType == HttpMethodType.HTTPS_GET) {
            int retry = 0;
            while (!ClientIdHelper.isClientIdReady() && (retry < 10)) {  // wait client id for max. 2 seconds
                Thread.sleep(200);
                retry++;
            }
            // If the wait runs out, this reads whatever the helper holds at that moment, which
            // starts as an empty string.
            clientId = ClientIdHelper.getClientId();  // get from helper

            buildParams();
            requestUrl = buildUrl(host, params);
        } else {
            buildParams();
            // The POST URL has no placement id in its path; pid travels in the JSON body instead.
            requestUrl = host + "/api/adservice/v1/ad/";
        }

        Logger.getInstance().d(LOG_TAG, "mRequest:" + requestUrl);

        URL url = new URL(requestUrl);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A connect or read that exceeds five seconds throws, and send() reports the error as
        // FAILED.
        connection.setConnectTimeout(5 * 1000);
        connection.setReadTimeout(5 * 1000);

        if (methodType == HttpMethodType.HTTPS_GET) {
            connection.setRequestMethod("GET");
        } else if (methodType == HttpMethodType.HTTPS_POST) {
            // Set this to true to send data to server and get data back
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");

            connection.connect();

            // parameters
            JSONObject jsonRequest = new JSONObject();

            // build JSON object
            for (Iterator<Map.Entry<String, String>> ite = params.entrySet().iterator(); ite.hasNext(); ) {
                Map.Entry<String, String> entry = ite.next();
                String key = entry.getKey();
                String value = entry.getValue();

                Logger.getInstance().d(LOG_TAG, key + " : " + value);

                jsonRequest.put(key, value);
            }

            Logger.getInstance().d(LOG_TAG, jsonRequest.toString());

            // getBytes() with no argument uses the platform default charset.
            byte[] dataOut = jsonRequest.toString().getBytes();

            OutputStream os = connection.getOutputStream();
            os.write(dataOut);
            os.flush();
            os.close();
        } else {
            Logger.getInstance().e(LOG_TAG, "unknown method type!");
        }

        // For GET this is where the request is actually sent, because nothing has connected the
        // connection before this call.
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();

        Logger.getInstance().d(LOG_TAG, "ADRequest ResponseCode:" + Integer.toString(responseCode));
        Logger.getInstance().d(LOG_TAG, "ADRequest ResponseMessage:" + responseMessage);

        // Only 200 counts as success; any other code, including other 2xx codes, returns false,
        // and send() then skips parsing.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getInputStream();

            responseBody = AdUtils.readStream(inputStream);
        } else {
            return false;
        }

        return true;
    }

    /**
     * The translator gets the MAC address and client ID before parsing, and its error type
     * replaces the FAILED default; ads are copied only when the translator reports a count above
     * zero.
     */
    private void parseResponse(final ADFetcherResponse response) {

        // build parameter
        ADJsonTranslator translator = new ADJsonTranslator(context);
        translator.setMac(AdUtils.getMacAddress());
        translator.setClientId(clientId);

        ADJsonTranslateResult result = translator.parseAdResponse(responseBody);
        response.setError(result.getErrorType());
        Logger.getInstance().i(LOG_TAG, "AD count: " + result.getAdCount());

        // check AD count
        if (result.getAdCount() > 0) {
            ArrayList<AD> adlist = result.getAds();

            for (int i = 0; i < adlist.size(); i++) {
                response.addAD(adlist.get(i));
            }
        }
    }

    /**
     * Holds ten keys: os and ua are fixed values, and count is the decimal string of adCount.
     */
    private void buildParams() {
        params = new HashMap<>();
        params.put("adtype", adType.toString());
        params.put("pid", placementId);
        params.put("appid", appId);
        params.put("os", "android");
        params.put("ua", "console");
        params.put("sdk", sdkVersion);
        params.put("res", resolution);
        params.put("count", Integer.toString(adCount));
        params.put("client_id", clientId);
        params.put("player", player);
    }

    /**
     * If the map is empty, the host is returned unchanged; otherwise the pid value goes into the
     * path and every other pair is joined as key=value with "&".
     */
    private String buildUrl(final String url, final HashMap<String, String> param) {
        if (param != null) {
            if (param.isEmpty()) {
                Logger.getInstance().w(LOG_TAG, "no parameter!");

                return url;
            }
        }

        String ret = url + "/api/adservice/v1/ad/" + param.get("pid") + "?";

        if (param != null) {
            // HashMap iteration order is unspecified, so the order of the pairs in the query
            // string can differ between runs.
            for (Iterator<Map.Entry<String, String>> i = param.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<String, String> entry = i.next();
                String key = entry.getKey();
                String value = entry.getValue();

                Logger.getInstance().d(LOG_TAG, key + " : " + value);

                if (key == "pid") {
                    // pid is part of url, there is no need to append again
                    continue;
                }

                ret += key + "=" + value + "&";
            }
        }
        // drop the separator after the last pair
        return ret.substring(0, ret.length() - 1);
    }

    /**
     * Send back a fetcher response to the listener
     *
     * @param response the fetcher response
     * @param adType   the current fetching AD type
     */
    private void notifyListener(final ADFetcherResponse response, final ADType adType) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onFetchADCompleted(adType, response);
        }
    }


}
