/*
 * Fetches the ad settings from the server once and feeds them into ADConfigManager. The URL is
 * fixed at construction from the base URI. fetchConfig does a JSON GET, starts from the manager's
 * current values, replaces each one whose server key is present, and passes the full set to
 * updateADConfig. Any failure before that call leaves the stored settings and timestamp unchanged,
 * so the next manager load still sees the TTL expired and tries again.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ADConfigRequest {
    private final static String TAG = "htcAD.ADConfigRequest";
    private final Context context;
    private final String requestUrl;
    /**
     * Server JSON key names; they must match the response keys exactly as spelled and differ from
     * the preference keys in ADConfigManager.
     */
    private static final String AD_BASEURI_KEY = "Ad_Baseuri";
    private static final String TTL_KEY = "Ad_Config_TTL";
    private static final String PLACE_EFFECT_KEY = "Ad_Place_Effect_Minisec";
    private static final String VIDEO_EFFECT_PERCENT_KEY = "Ad_Video_Effect_Percent";
    private static final String PLACE_TRACK_ANGLE_KEY = "MobileVR_2DPlace_VTrack_Angel";
    private static final String PLACE_TRACK_RATIO_KEY = "MobileVR_2DPlace_VTrack_Ratio";
    private static final String VIDEO_TRACK_ANGLE_KEY = "MobileVR_2DVideo_VTrack_Angel";
    private static final String VIDEO_TRACK_RATIO_KEY = "MobileVR_2DVideo_VTrack_Ratio";
    private static final String SKIP_MS_KEY = "Mobile_Skip_Minisec";
    private static final String VIDEO_360_ANGLE_KEY = "MobileVR_360Video_Contro_Angel";
    private static final String VIDEO_360_SECOND_KEY = "MobileVR_360Video_Contro_Second";
    private static final String LOADING_MS_KEY = "Mobile_Loading_Minisec";
    private static final String MODEL_3D_EFFECT_MS_KEY = "3D_Model_EFT_View_Minisec";
    private static final String MODEL_3D_SKIP_MS_KEY = "3D_Model_Skip_Minisec";

    public ADConfigRequest(Context context, String baseUri) {
        Logger.getInstance().i(TAG, "ADConfigRequest()");

        this.context = context;
        requestUrl = baseUri + "/api/adconfig/v1/get/";
        Logger.getInstance().d(TAG, "ADConfigRequest " + requestUrl);
    }

    /**
     * Blocks on network I/O, so ConfigRequestRunnable runs it on its own thread.
     */
    public void fetchConfig() {
        HttpURLConnection httpUrlConnection = null;
        try {
            // Without a network it returns before connecting; nothing is saved, so a later manager
            // load tries again.
            if(!AdUtils.isNetworkAvailable(this.context)){
                Logger.getInstance().i(TAG, "connection is not available");
                return;
            }

            URL url = new URL(requestUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            httpUrlConnection.setRequestProperty("Accept", "application/json");
            httpUrlConnection.setRequestProperty("X-HTC-VAD-Device-Platform", "and");
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setAllowUserInteraction(false);
            // Connect and read each time out after 5000 ms; a timeout surfaces as an IOException
            // and ends the fetch with no update.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setReadTimeout(5000);
            httpUrlConnection.connect();

            int responseCode = httpUrlConnection.getResponseCode();
            String responseMessage = httpUrlConnection.getResponseMessage();
            // For a status of 400 or above, getInputStream throws IOException, so error responses
            // never reach the parsing below.
            String response = AdUtils.readStream(httpUrlConnection.getInputStream());

            Logger.getInstance().d(TAG, "ResponseCode:" + Integer.toString(responseCode));
            Logger.getInstance().d(TAG, "ResponseMessage:" + responseMessage);
            Logger.getInstance().d(TAG, "Response:" + response);

            String baseUri;
            int configTtl;
            int placeEffectMs;
            int videoEffectPercent;

            int placeAngle;
            float placeRatio;
            int videoAngle;
            float videoRatio;
            int skipMs;

            int controlAngle;
            int controlMillisecond;
            int loadingMillisecond;

            int model3DEffectMillisecond;
            int model3DSkipMillisecond;
            // Starting from the manager's current values means a key the server omits keeps its
            // present setting instead of reverting to a default.
            ADConfigManager adConfigManager = ADConfigManager.getInstance(this.context);
            baseUri = adConfigManager.getBaseUri();
            configTtl = adConfigManager.getTtl();
            placeEffectMs = adConfigManager.getPlacementEffectMillisecond();
            videoEffectPercent = adConfigManager.getVideoEffectPercentage();
            placeAngle = adConfigManager.getPlacementTrackAngle();
            placeRatio = adConfigManager.getPlacementTrackRatio();
            videoAngle = adConfigManager.getVideoTrackAngle();
            videoRatio = adConfigManager.getVideoTrackRatio();
            skipMs = adConfigManager.getSkipMillisecond();
            controlAngle = adConfigManager.getVideo360ControlAngle();
            controlMillisecond = adConfigManager.getVideo360ControlMillisecond();
            loadingMillisecond = adConfigManager.getLoadingMillisecond();
            model3DEffectMillisecond = adConfigManager.get3DModelEffectMillisecond();
            model3DSkipMillisecond = adConfigManager.get3DModelSkipMillisecond();

            // A body that is not a JSON object, or any key whose value has the wrong type, throws
            // JSONException and discards the whole update, not just that key.
            JSONObject jsonObject = new JSONObject(response);

            if(jsonObject.has(AD_BASEURI_KEY)){
                baseUri = jsonObject.getString(AD_BASEURI_KEY);
            }

            if(jsonObject.has(TTL_KEY)){
                configTtl = jsonObject.getInt(TTL_KEY);
            }

            if(jsonObject.has(PLACE_EFFECT_KEY)){
                placeEffectMs = jsonObject.getInt(PLACE_EFFECT_KEY);
            }

            if(jsonObject.has(VIDEO_EFFECT_PERCENT_KEY)){
                videoEffectPercent = jsonObject.getInt(VIDEO_EFFECT_PERCENT_KEY);
            }

            if(jsonObject.has(PLACE_TRACK_ANGLE_KEY)){
                placeAngle = jsonObject.getInt(PLACE_TRACK_ANGLE_KEY);
            }

            if(jsonObject.has(PLACE_TRACK_RATIO_KEY)){
                // JSON numbers are read as double and narrowed to float to match the stored ratio.
                placeRatio = (float)jsonObject.getDouble(PLACE_TRACK_RATIO_KEY);
            }

            if(jsonObject.has(VIDEO_TRACK_ANGLE_KEY)){
                videoAngle = jsonObject.getInt(VIDEO_TRACK_ANGLE_KEY);
            }

            if(jsonObject.has(VIDEO_TRACK_RATIO_KEY)){
                videoRatio = (float)jsonObject.getDouble(VIDEO_TRACK_RATIO_KEY);
            }

            if(jsonObject.has(SKIP_MS_KEY)){
                skipMs = jsonObject.getInt(SKIP_MS_KEY);
            }

            if(jsonObject.has(VIDEO_360_ANGLE_KEY)){
                controlAngle = jsonObject.getInt(VIDEO_360_ANGLE_KEY);
            }

            // Example: a value of 3 is saved as 3000.
            if(jsonObject.has(VIDEO_360_SECOND_KEY)){
                // The server gives seconds; the setting is in milliseconds.
                controlMillisecond = jsonObject.getInt(VIDEO_360_SECOND_KEY) * 1000;
            }

            if(jsonObject.has(LOADING_MS_KEY)){
                loadingMillisecond = jsonObject.getInt(LOADING_MS_KEY);
            }

            if(jsonObject.has(MODEL_3D_EFFECT_MS_KEY)){
                model3DEffectMillisecond = jsonObject.getInt(MODEL_3D_EFFECT_MS_KEY);
            }

            if(jsonObject.has(MODEL_3D_SKIP_MS_KEY)){
                model3DSkipMillisecond = jsonObject.getInt(MODEL_3D_SKIP_MS_KEY);
            }

            // All fourteen values are written together, so one call replaces the whole saved
            // config and resets its timestamp.
            adConfigManager.updateADConfig(baseUri, configTtl, placeEffectMs, videoEffectPercent,
                    placeAngle, placeRatio, videoAngle, videoRatio, skipMs,
                    controlAngle, controlMillisecond,loadingMillisecond,model3DEffectMillisecond,model3DSkipMillisecond);

        } catch (MalformedURLException e) {
            Logger.getInstance().e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.getInstance().e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (JSONException e){
            Logger.getInstance().e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path once a connection was opened, including after exceptions; before
            // openConnection the reference is still null.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }
}
