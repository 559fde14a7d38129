/*
 * Sends a profile of the SDK, app, device, location and client id to a server as a JSON POST. The
 * setters fill string fields that default to empty and ignore null. send then gathers the location
 * and the client id, builds the parameter map and posts it. It blocks the calling thread for the
 * location lookup, a client-id wait of up to about two seconds and the network timeouts, and it
 * logs any failure instead of throwing.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.location.Location;

import com.htc.ad.common.LocationAccuracy;
import com.htc.ad.common.LocationHelper;
import com.htc.ad.common.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class UserDataRequest {

    private static final String TAG = "htcAD.UserDataRequest";
    
    private final String baseUrl;
    private final Context context;

    /**
     * Rebuilt by buildParams on every send, so values set between calls are picked up.
     */
    private HashMap<String, String> params;

    private String sdkProduct = "";
    private String sdkVersion = "";
    private String appId = "";
    private String appPlatform = "";
    private String appVersion = "";
    private String deviceManufacturer = "";
    private String deviceProduct = "";
    private String deviceOsVersion = "";
    /**
     * Stay 0 when no location is available. A later send that gets no location keeps the
     * coordinates from the previous one.
     */
    private double geoLat = 0;
    private double geoLon = 0;
    private String userId = "";
    private String requestUrl;

    public UserDataRequest(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    void setSdkProduct(String value) {
        if (value != null) {
            sdkProduct = value;
        }
    }
    
    void setSdkVersion(String value) {
        if (value != null) {
            sdkVersion = value;
        }
    }
    
    void setAppId(String value) {
        if (value != null) {
            appId = value;
        }
    }
    
    void setAppPlatform(String value) {
        if (value != null) {
            appPlatform = value;
        }
    }
    
    void setAppVersion(String value) {
        if (value != null) {
            appVersion = value;
        }
    }
    
    void setDeviceManufacturer(String value) {
        if (value != null) {
            deviceManufacturer = value;
        }
    }
    
    void setDeviceProduct(String value) {
        if (value != null) {
            deviceProduct = value;
        }
    }
    
    void setDeviceOsVersion(String value) {
        if (value != null) {
            deviceOsVersion = value;
        }
    }
    
    void send() {
        Logger.getInstance().i(TAG, "send");
        try {
            // Without a connected network nothing is sent, and neither the location nor the client
            // id is fetched.
            if (!AdUtils.isNetworkAvailable(context)) {
                Logger.getInstance().i(TAG, "connection is not available");
                return;
            }

            // get location
            Location location = LocationHelper.getInstance().getLocation(context, 8, LocationAccuracy.NORMAL);
            if (location != null) {
                Logger.getInstance().i(TAG, "location getAccuracy = " + location.getAccuracy());
                Logger.getInstance().d(TAG, "location getLongitude = " + location.getLongitude());
                Logger.getInstance().d(TAG, "location getLatitude = " + location.getLatitude());
                this.geoLon = location.getLongitude();
                this.geoLat = location.getLatitude();
            }
            
            // wait for the client id
            int count = 0;
            // Checks readiness up to 11 times with 10 sleeps of 200 ms, so the wait lasts about 2
            // seconds at most. The client id is read afterwards whether or not it became ready.
            while (true) {
                if (ClientIdHelper.isClientIdReady()) {
                    break;
                }
                if (count++ >= 10) {
                    break;
                }
                Thread.sleep(200);
            }
            this.userId = ClientIdHelper.getClientId();
            
            buildParams();
            requestUrl = baseUrl + "/api/adprofile/v1/add/";
            URL url = new URL(requestUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Connecting and reading may each take up to 5 seconds before an exception ends the
            // send.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            con.setRequestMethod("POST");
            con.connect();

            JSONObject jsonParams = new JSONObject();
            Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> e = i.next();
                String key = e.getKey();
                String value = e.getValue();
                Logger.getInstance().d(TAG, key + " : " + value);
                
                // The coordinates were stored as strings in params, so they are parsed back to go
                // out as JSON numbers; for example "25.03" becomes 25.03.
                if (key.equals("geoLat") || key.equals("geoLon")) {
                    jsonParams.put(key, Double.parseDouble(value));
                } else {
                    jsonParams.put(key, value);
                }
            }
            Logger.getInstance().d(TAG, jsonParams.toString());
            
            byte[] dataOut = jsonParams.toString().getBytes();

            OutputStream os = con.getOutputStream();
            os.write(dataOut);
            os.flush();
            os.close();
            
            int responseCode = con.getResponseCode();
            String responseMsg = con.getResponseMessage();

            // HttpURLConnection throws here for error status codes, so such responses go to the
            // catch block and the code and message logging below does not run.
            String responseResult = AdUtils.readStream(con.getInputStream());

            Logger.getInstance().d(TAG, "UserDataRequest ResponseCode:" + Integer.toString(responseCode));
            Logger.getInstance().d(TAG, "UserDataRequest ResponseMessage:" + responseMsg);
            Logger.getInstance().d(TAG, responseResult);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e(TAG, e.toString());
        }
    }

    /**
     * Latitude and longitude go in as strings through String.valueOf and are converted back in
     * send; the client id is sent under the key "id".
     */
    private void buildParams() {
        params = new HashMap<>();
        params.put("sdkProduct", sdkProduct);
        params.put("sdkVersion", sdkVersion);
        params.put("appId", appId);
        params.put("appPlatform", appPlatform);
        params.put("appVersion", appVersion);
        params.put("deviceManufacturer", deviceManufacturer);
        params.put("deviceProduct", deviceProduct);
        params.put("deviceOsVersion", deviceOsVersion);
        params.put("geoLat", String.valueOf(geoLat));
        params.put("geoLon", String.valueOf(geoLon));
        params.put("id", userId);
    }

}
