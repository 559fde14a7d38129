/*
 * Starts ad fetches and user-data reports against the ad server. initialize must run first: it
 * sets the app, SDK and engine fields and reads the host from the shared HOST preferences. Each
 * fetch method increments requestId, sends an ADRequest on a new thread through FetchRunnable, and
 * returns that ID. Bad parameters instead produce an error response sent to the listener at once
 * on the calling thread.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.ad.common.Logger;

class ADFetcher {
    private final static String TAG = "htcAD.ADFetcher";
    private Context context = null;

    private ADFetcherListener listener = null;
    /**
     * Incremented before each fetch, so IDs start at 1 and the value returned matches the ID on
     * that fetch's request or error response.
     */
    private int requestId = 0;

    private String host = "";
    private String placementId = "";
    private String appId = "";
    private String sdkProduct = "";
    private String sdkVersion = "";
    private GameEngineType gameEngineType = GameEngineType.GAME_ENGINE_TYPE_UNITY;
    private String engineVersion = "";

    public ADFetcher(Context context) {
        Logger.getInstance().i(TAG, "ADFetcher");

        this.context = context;

        ClientIdHelper.init(this.context);
    }

    /**
     * Null strings keep the previous value, empty at first; the engine type is replaced on every
     * call.
     */
    void initialize(String appId, String sdkProduct, String sdkVersion, GameEngineType gameEngineType, String engineVersion){
        if(appId != null){
            this.appId = appId;
        }
        if(sdkProduct != null){
            this.sdkProduct = sdkProduct;
        }
        if(sdkVersion != null){
            this.sdkVersion = sdkVersion;
        }
        this.gameEngineType = gameEngineType;
        if(engineVersion != null){
            this.engineVersion = engineVersion;
        }
        SharedPreferences hostPrefs = context.getSharedPreferences("HOST", Context.MODE_PRIVATE);
        // Reads the same preferences and default as ADConfigManager's host override, but not the
        // base URI fetched from the server.
        String hostStr = hostPrefs.getString("host", "https://adserver.example");
        Logger.getInstance().d(TAG, "init host = " + hostStr);
        this.host = hostStr;
    }

    /**
     * A null listener is ignored, so once set a listener can be replaced but never cleared.
     */
    void setListener(ADFetcherListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Banner, video, end-game, 3D model and mixed fetches use a fixed 1024x768 resolution; the 360
     * video fetch uses 1920x960; the others pass the caller's size.
     */
    int fetchBanner(String placementName, int count) {
        Logger.getInstance().i(TAG, "fetchBanner");
        requestId++;
        fetchAD(ADType.AD_TYPE_BANNER, placementName, 1024, 768, count);

        return requestId;
    }

    int fetchPlacement(String placementName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchPlacement");
        requestId++;
        fetchAD(ADType.AD_TYPE_PLACEMENT, placementName, width, height, count);

        return requestId;
    }

    int fetchVideo(String placementName, int count) {
        Logger.getInstance().i(TAG, "fetchVideo");
        requestId++;
        fetchAD(ADType.AD_TYPE_VIDEO, placementName, 1024, 768, count);

        return requestId;
    }

    int fetch360Video(String placementName, int count) {
        Logger.getInstance().i(TAG, "fetch360Video");
        requestId++;
        fetchAD(ADType.AD_TYPE_360VIDEO, placementName, 1920, 960, count);

        return requestId;
    }

    int fetchEndGame(String placementName, int count) {
        Logger.getInstance().i(TAG, "fetchEndGame");
        requestId++;
        fetchAD(ADType.AD_TYPE_ENDGAME, placementName, 1024, 768, count);

        return requestId;
    }

    int fetch3DModel(String placementName, int count) {
        Logger.getInstance().i(TAG, "fetch3DModel");
        requestId++;
        fetchAD(ADType.AD_TYPE_3DMODEL, placementName, 1024, 768, count);

        return requestId;
    }

    int fetch3DPlacement(String placementName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetch3DPlacement");
        requestId++;
        fetchAD(ADType.AD_TYPE_3DPLACEMENT, placementName, width, height, count);

        return requestId;
    }

    int fetchMixed(String placementName, int count) {
        Logger.getInstance().i(TAG, "fetchMixed");
        requestId++;
        fetchAD(ADType.AD_TYPE_MIXED, placementName, 1024, 768, count);

        return requestId;
    }

    int fetchExpandADInScene(String placementName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchExpandADInScene");
        requestId++;
        fetchAD(ADType.AD_TYPE_EXPANDADINSCENE, placementName, width, height, count);

        return requestId;
    }

    int fetchExpandADInApp(String placementName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchExpandADInApp");
        requestId++;
        fetchAD(ADType.AD_TYPE_EXPANDADINAPP, placementName, width, height, count);

        return requestId;
    }

    /**
     * Sent on its own thread. The host and the fields from initialize are read now, so call
     * initialize first.
     */
    void reportUserData(String appPlatform, String appVersion, String deviceManufacturer, String deviceProduct, String deviceOsVersion) {
        Logger.getInstance().i(TAG, "reportUserData");
        UserDataRequest request = new UserDataRequest(this.context, this.host);
        request.setSdkProduct(sdkProduct);
        request.setSdkVersion(sdkVersion);
        request.setAppId(appId);
        request.setAppPlatform(appPlatform);
        request.setAppVersion(appVersion);
        request.setDeviceManufacturer(deviceManufacturer);
        request.setDeviceProduct(deviceProduct);
        request.setDeviceOsVersion(deviceOsVersion);
        Thread thread = new Thread(new ReportUserDataRunnable(this, request));
        thread.start();
    }

    /**
     * Runs on the caller's thread; only the network send moves to a new thread.
     */
    private void fetchAD(ADType adType, String placementName, int width, int height, int count) {
        Logger.getInstance().i(TAG, "fetchAD adType = " + adType
                + ", width = " + width + ", height = " + height
                + ", mRequestID = " + requestId + ", count = " + count);
        // A null placementName reuses the one from the previous fetch, which is kept across calls.
        if (placementName != null) {
            this.placementId = placementName;
        }
        // A count below 1 is rejected before the placement check; the listener receives the error
        // with the current ID before the fetch method returns that ID.
        if (count < 1) {
            ADFetcherResponse response = new ADFetcherResponse();
            response.setID(requestId);
            response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS);
            notifyListener(response, adType);
            return;
        }
        // Both the placement ID and the appId from initialize are required. Without initialize,
        // appId stays empty and every fetch fails here.
        if (this.placementId != null && !this.placementId.isEmpty() && appId != null && !appId.isEmpty()) {
            ADRequest request = new ADRequest(context, host, HttpMethodType.HTTPS_GET);
            request.setListener(listener);
            request.setRequestId(requestId);
            request.setAdType(adType);
            request.setPlacementId(this.placementId);
            request.setAppId(appId);
            request.setSdkVersion(sdkVersion);
            // Example: width 1920 and height 960 give the string 1920x960.
            request.setResolution(width + "x" + height);
            request.setAdCount(count);
            request.setPlayer(getEngineTypeAndVersion());
            // The thread is not kept, so a fetch cannot be joined or cancelled from here.
            Thread thread = new Thread(new FetchRunnable(this, request));
            thread.start();
        } else {
            Logger.getInstance().w(TAG, "parameter is empty!");
            ADFetcherResponse response = new ADFetcherResponse();
            response.setID(requestId);
            response.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS);
            notifyListener(response, adType);
        }
    }

    /**
     * Without a listener, error responses built here are dropped.
     */
    private void notifyListener(ADFetcherResponse response, ADType adType)
    {
        if (listener != null) {
            listener.onFetchADCompleted(adType, response);
        }
    }

    /**
     * Example: Unity with engine version V gives unity-V; an engine type with no case gives the
     * bare version, and an empty version leaves just the prefix.
     */
    private String getEngineTypeAndVersion() {
        String prefix = "";
        switch (gameEngineType){
            case GAME_ENGINE_TYPE_UNITY:
                prefix = "unity-";
                break;
            case GAME_ENGINE_TYPE_UNREAL:
                prefix = "unreal-";
                break;
        }
        return prefix + engineVersion;
    }
}
