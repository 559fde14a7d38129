/*
 * Single entry point for requesting ads and reading ad display settings. Each fetch method
 * forwards to an ADFetcher, stores the request start time under the returned id in fetchTimes, and
 * returns that id. update takes finished responses from per-type queues and hands at most one per
 * call to the registered ADControllerListener, so the caller's own loop decides when callbacks
 * run. init passes app, SDK and engine details to the fetcher, deinit empties the queues, and the
 * timing and angle getters read straight from ADConfigManager.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;
import com.htc.ad.common.LocaleProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ADController {
    private static final String logTag = "htcAD.ADController";
    /**
     * volatile makes a fully built instance visible to other threads in the double-checked
     * getInstance.
     */
    private static volatile ADController instance = null;
    private ADFetcher fetcher = null;
    private ADConfigManager settings = null;
    private ADControllerListener listener = null;
    /**
     * Maps a request id to the time in milliseconds when the fetch that returned it was issued.
     */
    ConcurrentHashMap<Integer, Long> fetchTimes = new ConcurrentHashMap<>();
    /**
     * Holds waiting responses per ADType; the concurrent types let other threads add while update
     * polls.
     */
    ConcurrentHashMap<ADType, ConcurrentLinkedQueue<ADFetcherResponse>> responseQueues = new ConcurrentHashMap<>();

    /**
     * The unsynchronized check keeps later calls cheap, and the synchronized recheck stops two
     * threads from both creating an instance. Only the first call's context is used; later context
     * arguments are ignored.
     */
    public static ADController getInstance(Context context) {
        if (instance == null) {
            synchronized (ADController.class) {
                if (instance == null) {
                    instance = new ADController(context);
                }
            }
        }
        return instance;
    }

    protected ADController(Context context) {
        this.fetcher = new ADFetcher(context);
        // The listener is given this controller so fetch results can reach it.
        this.fetcher.setListener(new ADControllerFetchListener(this));


        this.settings = ADConfigManager.getInstance(context);


        // Because every queue is created here, responseQueues.get never returns null in update or
        // deinit for any ADType, including AD_TYPE_UNKNOWN.
        for (ADType adType : ADType.values()) {
            this.responseQueues.put(adType, new ConcurrentLinkedQueue<>());
        }
    }

    public void init(String appId, String sdkProduct, String sdkVersion, int gameEngineType, String gameEngineVersion) {
        // The engine type arrives as an int and is converted before it is logged and forwarded.
        GameEngineType engineType = GameEngineType.fromValue(gameEngineType);
        Logger.getInstance().i(logTag,"init(" + appId + ", " + sdkProduct + ", " + sdkVersion + ", " + engineType + ", " + gameEngineVersion + ")");
        if (this.fetcher != null) {
            this.fetcher.initialize(appId, sdkProduct, sdkVersion, engineType, gameEngineVersion);
        }
    }

    /**
     * Only queued responses are dropped; the fetcher, listener and fetchTimes are kept, so fetches
     * and update still work afterwards.
     */
    public void deinit() {
        Logger.getInstance().i(logTag,"deinit");

        for (ADType adType : ADType.values()) {
            this.responseQueues.get(adType).clear();
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops callbacks.
     */
    public void setListener(ADControllerListener value) {
        this.listener = value;
    }

    /**
     * With no fetcher this returns -1 and records nothing; otherwise it returns the fetcher's id
     * and stores its start time, replacing any earlier entry with the same id.
     */
    public int fetchBanner(String placementName, int adCount) {
        Logger.getInstance().i(logTag,"fetchBanner");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchBanner(placementName, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    /**
     * Callers pass adCount before width and height, but the fetcher takes width, height, then
     * adCount; fetch3DPlacement, fetchExpandADInScene and fetchExpandADInApp reorder the arguments
     * the same way.
     */
    public int fetchPlacement(String placementName, int adCount, int width, int height) {
        Logger.getInstance().i(logTag,"fetchPlacement");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchPlacement(placementName, width, height, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetchVideo(String placementName, int adCount) {
        Logger.getInstance().i(logTag, "fetchVideo");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchVideo(placementName, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetch360Video(String placementName, int adCount) {
        Logger.getInstance().i(logTag, "fetch360Video");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetch360Video(placementName, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetchEndGame(String placementName, int adCount) {
        Logger.getInstance().i(logTag, "fetchEndGame");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchEndGame(placementName, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetch3DModel(String placementName, int adCount) {
        Logger.getInstance().i(logTag, "fetch3DModel");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetch3DModel(placementName, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetch3DPlacement(String placementName, int adCount, int width, int height) {
        Logger.getInstance().i(logTag, "fetch3DPlacement");

        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetch3DPlacement(placementName, width, height, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetchMixed(String placementName, int adCount) {
        Logger.getInstance().i(logTag,"fetchMixed");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchMixed(placementName, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetchExpandADInScene(String placementName, int adCount, int width, int height) {
        Logger.getInstance().i(logTag,"fetchExpandADInScene");
        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchExpandADInScene(placementName, width, height, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    public int fetchExpandADInApp(String placementName, int adCount, int width, int height) {
        Logger.getInstance().i(logTag,"fetchExpandADInApp");

        int id = -1;

        if (this.fetcher != null) {
            id = this.fetcher.fetchExpandADInApp(placementName, width, height, adCount);

            this.fetchTimes.put(id, System.currentTimeMillis());
        }

        return id;
    }

    /**
     * Walks the types in declaration order (AD_TYPE_UNKNOWN, then banner, placement and so on),
     * delivers only the first response found, then stops. With one banner and one video response
     * waiting, the first call delivers the banner and the second the video, so update has to be
     * called repeatedly to drain the queues.
     */
    public void update() {
        for (ADType adType : ADType.values()) {
            ADFetcherResponse response = this.responseQueues.get(adType).poll();
            if (response != null) {
                notifyFetchCompleted(adType, response);

                break;
            }
        }
    }

    public void reportUserData(String appPlatform, String appVersion, String deviceManufacturer, String deviceProduct, String deviceOsVersion) {
        Logger.getInstance().i(logTag,"reportUserData(" + appPlatform + ", " + appVersion + ", " + deviceManufacturer + ", " + deviceProduct + ", " + deviceOsVersion + ")");
        if (this.fetcher != null) {
            this.fetcher.reportUserData(appPlatform, appVersion, deviceManufacturer, deviceProduct, deviceOsVersion);
        }
    }

    /**
     * Comes from the shared LocaleProvider, not from the fetcher or the config manager.
     */
    public String getLanguage() {
        return LocaleProvider.getInstance().getLanguage();
    }

    /**
     * This and the following getters read ADConfigManager on every call rather than caching, so
     * they return whatever the config manager holds at that moment.
     */
    public int getPlacementEffectMillisecond() {
        return this.settings.getPlacementEffectMillisecond();
    }

    public int getVideoEffectPercentage() {
        return this.settings.getVideoEffectPercentage();
    }

    public int getPlacementTrackAngle() {
        return this.settings.getPlacementTrackAngle();
    }

    public float getPlacementTrackRatio() {
        return this.settings.getPlacementTrackRatio();
    }

    public int getVideoTrackAngle() {
        return this.settings.getVideoTrackAngle();
    }

    public float getVideoTrackRatio() {
        return this.settings.getVideoTrackRatio();
    }

    public int getSkipMillisecond() {
        return this.settings.getSkipMillisecond();
    }

    public int getVideo360ControlAngle() {
        return this.settings.getVideo360ControlAngle();
    }

    public int getVideo360ControlMillisecond() {
        return this.settings.getVideo360ControlMillisecond();
    }

    public int getLoadingMillisecond() {
        return this.settings.getLoadingMillisecond();
    }

    public int get3DModelEffectMillisecond() {
        return this.settings.get3DModelEffectMillisecond();
    }

    public int get3DModelSkipMillisecond() {
        return this.settings.get3DModelSkipMillisecond();
    }

    /**
     * Runs on the thread that called update, so the listener code runs there too.
     */
    private void notifyFetchCompleted(ADType adType, ADFetcherResponse response) {
        if (this.listener != null) {
            this.listener.OnFetchADCompleted(adType, response);
        }
    }
}
