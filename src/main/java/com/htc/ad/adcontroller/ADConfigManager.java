/*
 * Keeps the ad settings the rest of the package reads, such as timings, tracking angles and
 * ratios, and the server base URI. Building the shared instance loads each setting from private
 * preferences, falling back to built-in defaults, and starts a background ADConfigRequest if the
 * saved timestamp is older than the TTL. That request reads the current values through the getters
 * and overlays the server's JSON. It then returns the result through updateADConfig, which
 * replaces the in-memory fields and saves them with a new timestamp. A host stored in the separate
 * HOST preferences wins over the saved base URI on load.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.ad.common.Logger;

class ADConfigManager {
    private final static String TAG = "htcAD.ADConfigManager";
    private Context context;

    /**
     * Volatile, so a thread that passes the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile ADConfigManager instance;

    /**
     * ADFetcher.initialize reads the same HOST file and host key under the same literal names, so
     * renaming them here breaks that link; this class only reads them.
     */
    private final String HOST_PREFS = "HOST";
    private final String HOST_KEY = "host";

    /**
     * Fetched settings and the update timestamp live in this file; its keys differ from the JSON
     * keys the server sends, which ADConfigRequest maps.
     */
    private final String CONFIG_PREFS = "ADCONFIG";
    private final String BASE_URI_KEY = "adBaseUri";
    /**
     * Stored as seconds since the epoch, matching the seconds TTL it is compared against in
     * loadConfig.
     */
    private final String LAST_UPDATE_KEY = "adConfigLastUpdate";
    private final String TTL_KEY = "adConfigTTL";
    private final String PLACEMENT_EFFECT_KEY = "placementEffectMillisecond";
    private final String VIDEO_EFFECT_PERCENT_KEY = "videoEffectPercentage";
    private final String PLACEMENT_TRACK_ANGLE_KEY = "placementTrackAngle";
    private final String PLACEMENT_TRACK_RATIO_KEY = "placementTrackRatio";
    private final String VIDEO_TRACK_ANGLE_KEY = "videoTrackAngle";
    private final String VIDEO_TRACK_RATIO_KEY = "videoTrackRatio";
    private final String SKIP_MS_KEY = "skipMillisecond";
    private final String VIDEO_360_ANGLE_KEY = "video360controlangle";
    private final String VIDEO_360_MS_KEY = "video360controlmillisecond";
    private final String LOADING_MS_KEY = "loadingMillisecond";
    private final String MODEL_3D_EFFECT_MS_KEY = "3DModelEffectMillisecond";
    private final String MODEL_3D_SKIP_MS_KEY = "3DModelSkipMillisecond";

    private String DEFAULT_HOST = "https://adserver.example";
    /**
     * 86400 seconds is one day, so with no saved TTL a fetch becomes due once a day has passed
     * since the last saved update.
     */
    private final int DEFAULT_TTL = 86400; // seconds,
    private final int DEFAULT_EFFECT_MS = 1000; // ms,
    private final int DEFAULT_VIDEO_EFFECT_PERCENT = 80; // %,
    private final int DEFAULT_PLACEMENT_TRACK_ANGLE = 60;
    private final float DEFAULT_PLACEMENT_TRACK_RATIO = 0.1f;
    private final int DEFAULT_VIDEO_TRACK_ANGLE = 60;
    private final float DEFAULT_VIDEO_TRACK_RATIO = 0.1f;
    private final int DEFAULT_SKIP_MS = 5000; // ms,
    private final int DEFAULT_360_ANGLE = 30;
    private final int DEFAULT_360_MS = 0; // ms,
    private final int DEFAULT_LOADING_MS = 10 * 1000; // ms,
    private final int DEFAULT_3D_EFFECT_MS = 3 * 1000; // ms,
    private final int DEFAULT_3D_SKIP_MS = 0; // ms,

    /**
     * Fields start at the defaults above; loadConfig overwrites each one that has a saved value,
     * and updateADConfig overwrites all of them.
     */
    private String baseUri = DEFAULT_HOST;
    private int ttl = DEFAULT_TTL; // seconds,
    private int placementEffectMillisecond = DEFAULT_EFFECT_MS; // ms,
    private int videoEffectPercentage = DEFAULT_VIDEO_EFFECT_PERCENT; // %,
    private int placementTrackAngle = DEFAULT_PLACEMENT_TRACK_ANGLE;
    private float placementTrackRatio = DEFAULT_PLACEMENT_TRACK_RATIO;
    private int videoTrackAngle = DEFAULT_VIDEO_TRACK_ANGLE;
    private float videoTrackRatio = DEFAULT_VIDEO_TRACK_RATIO;
    private int skipMillisecond = DEFAULT_SKIP_MS;
    private int video360ControlAngle = DEFAULT_360_ANGLE;
    private int video360ControlMillisecond = DEFAULT_360_MS;
    private int loadingMillisecond = DEFAULT_LOADING_MS;
    private int model3DEffectMillisecond = DEFAULT_3D_EFFECT_MS;
    private int model3DSkipMillisecond = DEFAULT_3D_SKIP_MS;

    /**
     * Only the first caller's context is kept; later contexts are ignored once the instance
     * exists. The inner check stops two threads that both saw null from building two managers.
     */
    public static ADConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ADConfigManager.class) {
                if (instance == null) {
                    instance = new ADConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loading runs inside construction, so stored settings are in place before any getter runs,
     * and a stale config starts the network thread from here.
     */
    public ADConfigManager(Context context) {
        Logger.getInstance().i(TAG, "ADConfigManager()");

        this.context = context;

        this.loadConfig();
    }

    /**
     * Replaces every setting at once, with no range or null checks, and saves them with the
     * current time as the new last update, which restarts the TTL window checked by loadConfig.
     */
    public void updateADConfig(String baseUri, int ttl, int placementEffectMillisecond, int videoEffectPercentage,
                               int placementTrackAngle, float placementTrackRatio, int videoTrackAngle,
                               float videoTrackRatio, int skipMillisecond,
                               int video360ControlAngle, int video360ControlMillisecond, int loadingMillisecond, int model3DEffectMillisecond, int model3DSkipMillisecond) {
        Logger.getInstance().i(TAG, "UpdateADConfig");

        this.baseUri = baseUri;
        this.ttl = ttl;
        this.placementEffectMillisecond = placementEffectMillisecond;
        this.videoEffectPercentage = videoEffectPercentage;
        this.placementTrackAngle = placementTrackAngle;
        this.placementTrackRatio = placementTrackRatio;
        this.videoTrackAngle = videoTrackAngle;
        this.videoTrackRatio = videoTrackRatio;
        this.skipMillisecond = skipMillisecond;
        this.video360ControlAngle = video360ControlAngle;
        this.video360ControlMillisecond = video360ControlMillisecond;
        this.loadingMillisecond = loadingMillisecond;
        this.model3DEffectMillisecond = model3DEffectMillisecond;
        this.model3DSkipMillisecond = model3DSkipMillisecond;

        long currentTimeInSecond = System.currentTimeMillis() / 1000;

        SharedPreferences config = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putLong(LAST_UPDATE_KEY, currentTimeInSecond);
        editor.putString(BASE_URI_KEY, baseUri);
        editor.putInt(TTL_KEY, ttl);
        editor.putInt(PLACEMENT_EFFECT_KEY, placementEffectMillisecond);
        editor.putInt(VIDEO_EFFECT_PERCENT_KEY, videoEffectPercentage);
        editor.putInt(PLACEMENT_TRACK_ANGLE_KEY, placementTrackAngle);
        editor.putFloat(PLACEMENT_TRACK_RATIO_KEY, placementTrackRatio);
        editor.putInt(VIDEO_TRACK_ANGLE_KEY, videoTrackAngle);
        editor.putFloat(VIDEO_TRACK_RATIO_KEY, videoTrackRatio);
        editor.putInt(SKIP_MS_KEY, skipMillisecond);
        editor.putInt(VIDEO_360_ANGLE_KEY, video360ControlAngle);
        editor.putInt(VIDEO_360_MS_KEY, video360ControlMillisecond);
        editor.putInt(LOADING_MS_KEY, loadingMillisecond);
        editor.putInt(MODEL_3D_EFFECT_MS_KEY, model3DEffectMillisecond);
        editor.putInt(MODEL_3D_SKIP_MS_KEY, model3DSkipMillisecond);
        // commit writes synchronously on the caller's thread; ADConfigRequest calls this from its
        // background thread.
        editor.commit();
    }

    /**
     * Getters return the in-memory values: defaults, then saved values after loadConfig, then
     * fetched ones once updateADConfig has run.
     */
    public String getBaseUri(){
        return this.baseUri;
    }

    public int getTtl(){
        return this.ttl;
    }

    public int getPlacementEffectMillisecond(){
        return this.placementEffectMillisecond;
    }

    public int getVideoEffectPercentage(){
        return this.videoEffectPercentage;
    }

    public int getPlacementTrackAngle(){
        return this.placementTrackAngle;
    }

    public float getPlacementTrackRatio() {
        return this.placementTrackRatio;
    }

    public int getVideoTrackAngle(){
        return this.videoTrackAngle;
    }

    public float getVideoTrackRatio() {
        return this.videoTrackRatio;
    }

    public int getSkipMillisecond(){
        return this.skipMillisecond;
    }

    public int getVideo360ControlAngle(){ return this.video360ControlAngle; }

    public int getVideo360ControlMillisecond(){ return this.video360ControlMillisecond; }

    public int getLoadingMillisecond(){ return this.loadingMillisecond; }

    public int get3DModelEffectMillisecond(){ return this.model3DEffectMillisecond; }

    public int get3DModelSkipMillisecond(){ return this.model3DSkipMillisecond; }

    private void loadConfig(){
        String host = DEFAULT_HOST;
        boolean isHostExist = false;

        // A host in the HOST preferences overrides the saved base URI; because the test is
        // contains, even an empty stored string counts as present.
        SharedPreferences hostPrefs = context.getSharedPreferences(HOST_PREFS, Context.MODE_PRIVATE);
        if(hostPrefs.contains(HOST_KEY)) {
            host = hostPrefs.getString(HOST_KEY, host);
            isHostExist = true;
        }

        SharedPreferences config = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        if(isHostExist){
            baseUri = host;
        }else{
            // With no saved base URI, baseUri keeps its initial DEFAULT_HOST value.
            baseUri = config.getString(BASE_URI_KEY, baseUri);
        }
        // A missing timestamp reads as 0, so on first run the elapsed time is the whole epoch
        // count and the default TTL is exceeded.
        long lastUpdateInSecond = config.getLong(LAST_UPDATE_KEY, 0L);
        // Each read falls back to the field's current value, which here is its default, so a
        // missing key keeps the default; the saved TTL read here is the one tested below.
        ttl = config.getInt(TTL_KEY, ttl);
        placementEffectMillisecond = config.getInt(PLACEMENT_EFFECT_KEY, placementEffectMillisecond);
        videoEffectPercentage = config.getInt(VIDEO_EFFECT_PERCENT_KEY, videoEffectPercentage);
        placementTrackAngle = config.getInt(PLACEMENT_TRACK_ANGLE_KEY, placementTrackAngle);
        placementTrackRatio = config.getFloat(PLACEMENT_TRACK_RATIO_KEY, placementTrackRatio);
        videoTrackAngle = config.getInt(VIDEO_TRACK_ANGLE_KEY, videoTrackAngle);
        videoTrackRatio = config.getFloat(VIDEO_TRACK_RATIO_KEY, videoTrackRatio);
        skipMillisecond = config.getInt(SKIP_MS_KEY, skipMillisecond);
        video360ControlAngle = config.getInt(VIDEO_360_ANGLE_KEY, video360ControlAngle);
        video360ControlMillisecond = config.getInt(VIDEO_360_MS_KEY, video360ControlMillisecond);
        loadingMillisecond = config.getInt(LOADING_MS_KEY, loadingMillisecond);
        model3DEffectMillisecond = config.getInt(MODEL_3D_EFFECT_MS_KEY, model3DEffectMillisecond);
        model3DSkipMillisecond = config.getInt(MODEL_3D_SKIP_MS_KEY, model3DSkipMillisecond);

        boolean isNeedRequestConfig = false;

        long currentTimeInSecond = System.currentTimeMillis() / 1000;

        // Example: a saved update at 1000 s with a TTL of 86400 s requests a fetch once the clock
        // reaches 87400 s, not at 87399 s. A clock earlier than the saved time gives a negative
        // difference and no fetch.
        if((currentTimeInSecond - lastUpdateInSecond) >= ttl){
            isNeedRequestConfig = true;
            Logger.getInstance().i(TAG, "Out of TTL and update AD config");
        }

        Logger.getInstance().i(TAG, "requestADConfig: " + isNeedRequestConfig);
        if(isNeedRequestConfig){
            // The URL is built from the base URI just resolved, so a host override also redirects
            // the config request.
            ADConfigRequest request = new ADConfigRequest(this.context, this.baseUri);
            // The network call runs on a new thread so construction returns at once; until
            // updateADConfig runs, the getters return saved or default values.
            Thread thread = new Thread(new ConfigRequestRunnable(this, request));
            thread.start();
        }
    }
}
