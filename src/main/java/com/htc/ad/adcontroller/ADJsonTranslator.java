/*
 * Turns an ad-server JSON response into AD objects and keeps only those that pass type-specific
 * checks. parseAdResponse walks the ad_items array, and parseAd fills each AD and recurses into
 * child_ads. Helper parsers build the images, videos, 3D models and tracker groups. Every tracker
 * URL passes through addUrls, which fills the {{OS}}, {{MAC}} and {{CLIENT_ID}} placeholders from
 * the mac and clientId fields, so setMac and setClientId must run before parsing for their values
 * to appear. The isValid* methods then decide, per ad type, which parsed ads reach the result.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between parseAdResponse calls the only state kept is the context and the two placeholder values,
 * so one instance can translate several responses in turn.
 */
class ADJsonTranslator {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "htcAD.ADJsonTranslator";
    /**
     * Used only to construct each AD and to look up the default 3D model effect time in
     * ADConfigManager.
     */
    private Context context = null;
    /**
     * Substituted for {{MAC}} in tracker URLs at the moment they are parsed, not later.
     */
    private String mac = "";
    private String clientId = "";

    /**
     * Only stores the context; mac and clientId keep their initial values until the setters are
     * called.
     */
    public ADJsonTranslator(Context context) {
        Logger.getInstance().i(TAG, "ADJsonTranslator");
        this.context = context;
    }

    /**
     * A null argument is ignored and the previous value stays. A new value affects only responses
     * parsed after the call, because the substitution happens inside addUrls during parsing.
     */
    public void setMac(String mac) {
        if (null != mac) {
            this.mac = mac;
        }
    }

    /**
     * Same rules as setMac: null is ignored, and only URLs parsed after the call see the new
     * value.
     */
    public void setClientId(String clientId) {
        if (null != clientId) {
            this.clientId = clientId;
        }
    }

    /**
     * Produces one of three outcomes. NOAD means ad_items exists but is empty. OK means at least
     * one item passed isValidAd. FAILED means the key is missing, every item was rejected, or any
     * JSONException occurred anywhere in the tree. For example, three items with one rejected give
     * two ads and OK.
     */
    public ADJsonTranslateResult parseAdResponse(String text) {
        ADJsonTranslateResult result = new ADJsonTranslateResult();

        try {
            // Text that is not a JSON object throws JSONException here and ends up as FAILED.
            JSONObject adRoot = new JSONObject(text);

            if (adRoot.has("ad_items")) {
                JSONArray jAdItems = adRoot.getJSONArray("ad_items");

                // An empty array is reported separately from an array whose items were all
                // rejected, which gives FAILED below.
                if (0 == jAdItems.length()) {
                    Logger.getInstance().e(TAG, "no ad!");
                    result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOAD);
                    return result;
                }

                // Items are added in array order. An entry that is not an object, or that throws
                // while being parsed, aborts the loop, and the catch below marks the response
                // FAILED.
                for (int i = 0; i < jAdItems.length(); ++i) {
                    AD ad = parseAd(jAdItems.getJSONObject(i));
                    if (isValidAd(ad)) {
                        result.addAd(ad);
                    }
                }

                // The count reflects only ads that survived isValidAd, so a non-empty array can
                // still end as FAILED.
                if (result.getAdCount() > 0) {
                    result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK);
                } else {
                    result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
                }
            } else {
                Logger.getInstance().e(TAG, "no ads object!");
                result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
            }
        } catch (JSONException e) {
            // A JSONException from any nested parser lands here, so one malformed item (such as a
            // click object without urls) makes the whole response FAILED. Ads already added before
            // the exception remain in the result.
            e.printStackTrace();
            result.setErrorType(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
        }
        return result;
    }

    /**
     * Every key is optional, and an absent key leaves the AD's own default for that field. A key
     * that is present but holds the wrong JSON type throws, which fails the whole response rather
     * than just this ad.
     */
    private AD parseAd(JSONObject jAd) throws JSONException {
        AD ad = new AD(this.context);

        if (jAd.has("id")){
            ad.setID(jAd.getString("id"));
        }
        if (jAd.has("cid")){
            ad.setCID(jAd.getString("cid"));
        }
        if (jAd.has("pid")){
            ad.setPID(jAd.getString("pid"));
        }
        if (jAd.has("ad_type")) {
            // The label is mapped through ADType.fromLabel. isValidAd later accepts only the five
            // types it names, so any other resulting type drops the ad.
            ad.setADType(ADType.fromLabel(jAd.getString("ad_type")));
        }
        if (jAd.has("title")) {
            ad.setTitle(jAd.getString("title"));
        }
        if (jAd.has("sub_title")) {
            ad.setSubtitle(jAd.getString("sub_title"));
        }
        if (jAd.has("cta")){
            ad.setCTA(jAd.getString("cta"));
        }
        if (jAd.has("body")){
            ad.setBody(jAd.getString("body"));
        }
        if (jAd.has("rating")){
            // The JSON number is read as a double and narrowed to float.
            ad.setRating((float)jAd.getDouble("rating"));
        }

        // icon and image share parseImage; video and 3d_model use their own parsers.
        if (jAd.has("creative")) {
            JSONObject jCreative = jAd.getJSONObject("creative");
            if (jCreative.has("icon")) {
                ad.setIcon(parseImage(jCreative.getJSONObject("icon")));
            }
            if (jCreative.has("image")) {
                ad.setImage(parseImage(jCreative.getJSONObject("image")));
            }
            if (jCreative.has("video")) {
                ad.setVideo(parseVideo(jCreative.getJSONObject("video")));
            }
            if (jCreative.has("3d_model")) {
                ad.set3DModel(parse3DModel(jCreative.getJSONObject("3d_model")));
            }
        }

        // impression, video and 3d_model are arrays of event objects, while click is a single
        // object holding one urls array.
        if (jAd.has("trackers")) {
            JSONObject jTrackers = jAd.getJSONObject("trackers");
            if (jTrackers.has("impression")) {
                ad.setImpressionTracker(parseImpressionTracker(jTrackers.getJSONArray("impression")));
            }

            if (jTrackers.has("click")) {
                // Once a click object exists its urls array is mandatory; getJSONArray throws
                // without it.
                JSONObject jClickTracker = jTrackers.getJSONObject("click");
                ADTracker clickTracker = new ADTracker();
                addUrls(clickTracker, jClickTracker.getJSONArray("urls"));
                ad.setClickTracker(clickTracker);
            }

            if (jTrackers.has("video")) {
                ad.setVideoADTracker(parseVideoADTracker(jTrackers.getJSONArray("video")));
            }

            if (jTrackers.has("3d_model")){
                ad.set3DModelADTracker(parseThreeDModelADTracker(jTrackers.getJSONArray("3d_model")));
            }
        }

        // Each child goes through the same parseAd recursion and its own isValidAd check. An
        // invalid child is skipped while the parent is kept, and isValidAd never looks at child
        // ads again.
        if (jAd.has("child_ads")) {
            JSONArray jChildAds = jAd.getJSONArray("child_ads");

            for (int i = 0; i < jChildAds.length(); ++i) {
                AD childAd = parseAd(jChildAds.getJSONObject(i));
                if (isValidAd(childAd)) {
                    ad.addChildAD(childAd);
                }
            }
        }

        return ad;
    }

    /**
     * Used for the creative icon, the creative image and a video's cover. Extra events are added
     * even without a name; isValidImage is what later rejects such an image.
     */
    private ADImage parseImage(JSONObject jImage) throws JSONException {
        ADImage image = new ADImage();
        if (jImage.has("url")) {
            image.setURL(jImage.getString("url"));
        }
        if (jImage.has("w")) {
            image.setWidth(jImage.getInt("w"));
        }
        if (jImage.has("h")) {
            image.setHeight(jImage.getInt("h"));
        }
        if (jImage.has("on_click")){
            image.setOnClick(jImage.getString("on_click"));
        }
        // Each array entry must be an object, and a fresh ADExtraEvent is appended for every
        // entry, even an empty one.
        if (jImage.has("extra_events")) {
            JSONArray jEvents = jImage.getJSONArray("extra_events");
            for (int i=0; i < jEvents.length(); ++i) {
                JSONObject jEvent = jEvents.getJSONObject(i);
                ADExtraEvent event = new ADExtraEvent();
                if (jEvent.has("event_name")) {
                    event.setName(jEvent.getString("event_name"));
                }
                if (jEvent.has("action")) {
                    event.setAction(jEvent.getString("action"));
                }
                image.addExtraEvent(event);
            }
        }
        return image;
    }

    /**
     * Only the url is checked later by isValidVideo. Width, height, type, size and the rest are
     * stored without validation.
     */
    private ADVideo parseVideo(JSONObject jVideo) throws JSONException {
        ADVideo video = new ADVideo();
        if (jVideo.has("url")) {
            video.setURL(jVideo.getString("url"));
        }
        if (jVideo.has("w")) {
            video.setWidth(jVideo.getInt("w"));
        }
        if (jVideo.has("h")) {
            video.setHeight(jVideo.getInt("h"));
        }
        if (jVideo.has("v_type")) {
            video.setType(jVideo.getString("v_type"));
        }
        if (jVideo.has("size")) {
            // getLong requires a value that converts to a whole number; otherwise it throws and
            // the response fails.
            video.setSize(jVideo.getLong("size"));
        }
        if (jVideo.has("time")) {
            // Unlike getDouble, optDouble returns NaN for a value that is not numeric, so a bad
            // time or skip yields NaN instead of failing the response.
            video.setTime((float) jVideo.optDouble("time"));
        }
        if (jVideo.has("skip")) {
            video.setSkip((float)jVideo.optDouble("skip"));
        }
        if (jVideo.has("skip_rate")) {
            video.setSkipRate(jVideo.getString("skip_rate"));
        }
        if (jVideo.has("on_click")){
            video.setOnClick(jVideo.getString("on_click"));
        }
        if (jVideo.has("cover")) {
            video.setCover(parseImage(jVideo.getJSONObject("cover")));
        }
        return video;
    }

    /**
     * Animations, extra events and extra assets are appended even when their fields are missing.
     * isValidModel enforces url, on_click, at least one named animation and at least one named
     * event.
     */
    private AD3DModel parse3DModel(JSONObject jModel) throws JSONException {
        AD3DModel model = new AD3DModel();
        if (jModel.has("url")) {
            model.setURL(jModel.getString("url"));
        }
        if (jModel.has("on_click")) {
            model.setOnClick(jModel.getString("on_click"));
        }
        // Each animation carries only a name; an entry without one is still added.
        if (jModel.has("animations")) {
            JSONArray jAnimations = jModel.getJSONArray("animations");
            for (int i=0; i<jAnimations.length(); ++i) {
                JSONObject jAnimation = jAnimations.getJSONObject(i);
                AD3DModelAnimation animation = new AD3DModelAnimation();
                if (jAnimation.has("name")) {
                    animation.setName(jAnimation.getString("name"));
                }
                model.addAnimation(animation);
            }
        }
        if (jModel.has("extra_events")) {
            JSONArray jEvents = jModel.getJSONArray("extra_events");
            for (int i=0; i < jEvents.length(); ++i) {
                JSONObject jEvent = jEvents.getJSONObject(i);
                ADExtraEvent event = new ADExtraEvent();
                if (jEvent.has("event_name")) {
                    event.setName(jEvent.getString("event_name"));
                }
                if (jEvent.has("action")) {
                    event.setAction(jEvent.getString("action"));
                }
                model.addExtraEvent(event);
            }
        }
        // Each asset needs both a name and a url to pass isExtraAsset validation, but is added
        // here regardless.
        if (jModel.has("extra_assets")) {
            JSONArray jAssets = jModel.getJSONArray("extra_assets");
            for (int i=0; i < jAssets.length(); ++i) {
                JSONObject jAsset = jAssets.getJSONObject(i);
                ADExtraAsset asset = new ADExtraAsset();
                if (jAsset.has("name")) {
                    asset.setName(jAsset.getString("name"));
                }
                if (jAsset.has("url")) {
                    asset.setURL(jAsset.getString("url"));
                }
                model.addExtraAsset(asset);
            }
        }

        return model;
    }

    /**
     * Only the start and end events are recognised, and any other event name is ignored. Every
     * entry must have an event string and, when recognised, a urls array. A repeated start or end
     * builds a fresh tracker and calls the setter again with it.
     */
    private ADImpressionTracker parseImpressionTracker(JSONArray jImpressionTrackers) throws JSONException {
        ADImpressionTracker tracker = new ADImpressionTracker();

        for (int i = 0; i < jImpressionTrackers.length(); ++i) {
            JSONObject jEvent = jImpressionTrackers.getJSONObject(i);
            // getString throws if the event key is absent, failing the whole response.
            String eventName = jEvent.getString("event");
            if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_START))) {
                ADTracker startedTracker = new ADTracker();
                addUrls(startedTracker, jEvent.getJSONArray("urls"));
                tracker.setStartedTracker(startedTracker);
            } else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_END))) {
                ADTracker completedTracker = new ADTracker();
                addUrls(completedTracker, jEvent.getJSONArray("urls"));
                tracker.setCompletedTracker(completedTracker);
            }
        }

        return tracker;

    }

    /**
     * Maps each entry's event name to a tracker. Quartile events become percentage trackers at
     * fixed 25, 50 and 75. The seven action names become action trackers tagged with that name.
     * Duration and custom percentage events read extra numeric fields. Unrecognised names are
     * skipped. Percentage, action and duration trackers accumulate through add calls, while start
     * and complete go through setters.
     */
    private VideoADTracker parseVideoADTracker(JSONArray jVideoADTrackers) throws JSONException {
        VideoADTracker tracker = new VideoADTracker();

        for (int i = 0; i < jVideoADTrackers.length(); ++i) {
            JSONObject jEvent = jVideoADTrackers.getJSONObject(i);
            String eventName = jEvent.getString("event");

            if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_START))) {
                ADTracker startedTracker = new ADTracker();
                addUrls(startedTracker, jEvent.getJSONArray("urls"));

                tracker.setStartedTracker(startedTracker);
            } else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_FIRST))) {
                // firstQuartile is stored as a plain 25 percent tracker, so it sits in the same
                // list as the custom percentage events below.
                VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
                addUrls(percentageTracker, jEvent.getJSONArray("urls"));
                percentageTracker.setPercentage(25);
                tracker.addPercentageTracker(percentageTracker);
            } else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_MID))) {
                VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
                addUrls(percentageTracker, jEvent.getJSONArray("urls"));
                percentageTracker.setPercentage(50);
                tracker.addPercentageTracker(percentageTracker);
            } else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_THIRD))) {
                VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
                addUrls(percentageTracker, jEvent.getJSONArray("urls"));
                percentageTracker.setPercentage(75);
                tracker.addPercentageTracker(percentageTracker);
            } else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_COMPLETE))) {
                ADTracker completedTracker = new ADTracker();
                addUrls(completedTracker, jEvent.getJSONArray("urls"));

                tracker.setCompletedTracker(completedTracker);
            } else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_MUTE))) {
                // The stored action string is the same name that was matched, so consumers can
                // look trackers up by that wire name.
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_MUTE));
                tracker.addActionTracker(actionTracker);

            } else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_UNMUTE))) {
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_UNMUTE));
                tracker.addActionTracker(actionTracker);

            }  else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR))) {
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR));
                tracker.addActionTracker(actionTracker);
            }  else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_PAUSE))) {
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_PAUSE));

                tracker.addActionTracker(actionTracker);
            }  else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_RESUME))) {
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_RESUME));

                tracker.addActionTracker(actionTracker);
            }  else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_REWIND))) {
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_REWIND));

                tracker.addActionTracker(actionTracker);
            } else if (eventName.equals(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_SKIP))) {
                VideoADActionTracker actionTracker = new VideoADActionTracker();
                addUrls(actionTracker, jEvent.getJSONArray("urls"));
                actionTracker.setAction(getActionName(VideoADActionType.VIDEO_AD_ACTION_TYPE_SKIP));

                tracker.addActionTracker(actionTracker);
            }  else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_DURATION))) {
                VideoADDurationTracker durationTracker = new VideoADDurationTracker();
                addUrls(durationTracker, jEvent.getJSONArray("urls"));

                durationTracker.setStartTime((float)jEvent.getDouble("start_time"));
                durationTracker.setEndTime((float)jEvent.getDouble("end_time"));
                durationTracker.setRepeated(jEvent.getBoolean("repeat"));
                // The value field is read as the repeat interval, while start_time and end_time
                // bound the window.
                durationTracker.setInterval((float)jEvent.getDouble("value"));

                tracker.addDurationTracker(durationTracker);
            } else if (eventName.equals(getEventName(ADEventType.AD_EVENT_TYPE_PERCENTAGE))) {
                VideoADPercentageTracker percentageTracker = new VideoADPercentageTracker();
                addUrls(percentageTracker, jEvent.getJSONArray("urls"));
                // The value is truncated, not rounded: 33.9 becomes 33, and 99.99 becomes 99.
                percentageTracker.setPercentage((int)jEvent.getDouble("value"));
                tracker.addPercentageTracker(percentageTracker);
            }
        }

        return tracker;
    }

    /**
     * Matches literal event names, unlike the other tracker parsers, which go through getEventName
     * and getActionName. Engagement and focus are stored when present, but
     * isValidThreeDModelADTracker requires only start, complete, skip and duration.
     */
    private ThreeDModelADTracker parseThreeDModelADTracker(JSONArray jThreeDModelADTrackers) throws JSONException {
        ThreeDModelADTracker tracker = new ThreeDModelADTracker();

        for (int i = 0; i < jThreeDModelADTrackers.length(); ++i) {
            JSONObject jEvent = jThreeDModelADTrackers.getJSONObject(i);
            String eventName = jEvent.getString("event");
            if (eventName.equals("start")) {
                ADTracker startedTracker = new ADTracker();
                addUrls(startedTracker, jEvent.getJSONArray("urls"));
                tracker.setStartedTracker(startedTracker);
            } else if (eventName.equals("complete")) {
                ADTracker completedTracker = new ADTracker();
                addUrls(completedTracker, jEvent.getJSONArray("urls"));
                tracker.setCompletedTracker(completedTracker);
            } else if (eventName.equals("skip")) {
                ADTracker skipTracker = new ADTracker();
                addUrls(skipTracker, jEvent.getJSONArray("urls"));
                tracker.setSkipTracker(skipTracker);
            } else if (eventName.equals("duration")) {
                ThreeDModelADDurationTracker durationTracker = new ThreeDModelADDurationTracker();
                addUrls(durationTracker, jEvent.getJSONArray("urls"));
                // Without a value field the duration falls back to the configured effect time in
                // milliseconds converted to seconds: 2500 ms gives 2.5f.
                if (jEvent.has("value")) {
                    durationTracker.setDuration((float) jEvent.getDouble("value"));
                } else {
                    float sec = ADConfigManager.getInstance(context).get3DModelEffectMillisecond() / 1000.0f;
                    durationTracker.setDuration(sec);
                }
                // The duration is also stored as the {{EVENT_VALUE}} parameter, because
                // replaceMacros does not handle that macro.
                durationTracker.putParameter("{{EVENT_VALUE}}", Float.toString(durationTracker.getDuration()));
                // The last duration entry in the array is the one stored, since each match calls
                // the setter again.
                tracker.setDurationTracker(durationTracker);
            } else if (eventName.equals("engagement")) {
                ADTracker engagementTracker = new ADTracker();
                addUrls(engagementTracker, jEvent.getJSONArray("urls"));
                tracker.setEngagementTracker(engagementTracker);
            } else if (eventName.equals("focus")) {
                ADTracker focusTracker = new ADTracker();
                addUrls(focusTracker, jEvent.getJSONArray("urls"));
                tracker.setFocusTracker(focusTracker);
            }
        }

        return tracker;
    }

    /**
     * Applies a fixed checklist per type. Placement and 3D placement need a valid image and
     * impression tracker. Video and 360 video need a valid video and full video tracker. Endgame
     * needs an image, a video and a basic video tracker. A 3D model ad needs a valid model and
     * model tracker. Any other type is rejected. The first failing check logs a reason and returns
     * false.
     */
    private boolean isValidAd(AD ad) {
        if (null == ad) {
            Logger.getInstance().e(TAG, "invalid ad!");
            return false;
        }
        ADType eType = ad.getADType();
        // Placement and 3D placement below are checked identically.
        if (eType == ADType.AD_TYPE_PLACEMENT) {
            if (!isValidImage(ad.getImage())) {
                Logger.getInstance().e(TAG, "invalid image for placement ad!");
                return false;
            }
            if (!isValidImpressionTracker(ad.getImpressionTracker())) {
                Logger.getInstance().e(TAG, "invalid tracker for placement ad!");
                return false;
            }
        } else if (eType == ADType.AD_TYPE_VIDEO||
                eType == ADType.AD_TYPE_360VIDEO) {
            if (!isValidVideo(ad.getVideo())) {
                Logger.getInstance().e(TAG, "invalid video for video ad!");
                return false;
            }
            if (!isValidVideoADTracker(ad.getVideoADTracker())) {
                Logger.getInstance().e(TAG, "invalid tracker for video ad!");
                return false;
            }
        } else if (eType == ADType.AD_TYPE_ENDGAME) {
            if (!isValidImage(ad.getImage())) {
                Logger.getInstance().e(TAG, "invalid image for end game ad!");
                return false;
            }
            if (!isValidVideo(ad.getVideo())) {
                Logger.getInstance().e(TAG, "invalid video for end game ad!");
                return false;
            }
            if (!isValidBasicVideoADTracker(ad.getVideoADTracker())) {
                Logger.getInstance().e(TAG, "invalid tracker for end game ad!");
                return false;
            }
        } else if (eType == ADType.AD_TYPE_3DMODEL) {
            if (!isValidModel(ad.get3DModel())) {
                Logger.getInstance().e(TAG, "invalid 3D model for 3D model ad!");
                return false;
            }
            if (!isValidThreeDModelADTracker(ad.get3DModelADTracker())) {
                Logger.getInstance().e(TAG, "invalid 3D model tracker for 3D model ad!");
                return false;
            }
        }
        else if (eType == ADType.AD_TYPE_3DPLACEMENT) {
            if (!isValidImage(ad.getImage())) {
                Logger.getInstance().e(TAG, "invalid image for 3d placement ad!");
                return false;
            }
            if (!isValidImpressionTracker(ad.getImpressionTracker())) {
                Logger.getInstance().e(TAG, "invalid tracker for 3d placement ad!");
                return false;
            }
        } else {
            // Reached for any type outside the five handled above; the type itself is appended to
            // the log message.
            Logger.getInstance().e(TAG, "invalid ad type! " + eType);
            return false;
        }

        return true;
    }

    /**
     * A non-empty URL is required. Every extra event must have a name, though an image with zero
     * extra events passes. Width, height and on_click are not checked.
     */
    private boolean isValidImage(ADImage image) {
        if (null == image) {
            return false;
        }
        if (!isNonEmpty(image.getURL())){
            return false;
        }
        for (int i = 0; i < image.getExtraEventCount(); ++i) {
            if (!isValidExtraEvent(image.getExtraEvent(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the URL matters; a video with NaN time or no cover still passes.
     */
    private boolean isValidVideo(ADVideo video) {
        return video != null && isNonEmpty(video.getURL());
    }

    /**
     * Requires url and on_click, at least one animation and at least one extra event, each of them
     * named. Extra assets may be absent, but every one present needs both name and URL.
     */
    private boolean isValidModel(AD3DModel model) {
        if (null == model) {
            return false;
        }
        if (!isNonEmpty(model.getURL())) {
            return false;
        }
        if (!isNonEmpty(model.getOnClick())) {
            return false;
        }
        // Zero animations is a failure here, unlike extra events on an image, which may be zero.
        int nAnimation = model.getAnimationCount();
        if (nAnimation <= 0) {
            return false;
        }
        for (int i = 0; i < nAnimation; ++i) {
            if (!isValidAnimation(model.getAnimation(i))) {
                return false;
            }
        }
        int nEvent = model.getExtraEventCount();
        if (nEvent <= 0) {
            return false;
        }
        for (int i = 0; i < nEvent; ++i) {
            if (!isValidExtraEvent(model.getExtraEvent(i))) {
                return false;
            }
        }
        // No minimum count applies to assets, so the loop simply passes when there are none.
        int nAsset = model.getExtraAssetCount();
        for (int i = 0; i < nAsset; ++i) {
            if (!isValidExtraAsset(model.getExtraAsset(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidAnimation(AD3DModelAnimation animation) {
        return animation != null && isNonEmpty(animation.getName());
    }

    private boolean isValidExtraEvent(ADExtraEvent event) {
        return event != null && isNonEmpty(event.getName());
    }

    private boolean isValidExtraAsset(ADExtraAsset asset) {
        return asset != null && isNonEmpty(asset.getName()) && isNonEmpty(asset.getURL());
    }

    /**
     * Both the start and end events must have been present in the impression array, each with at
     * least one non-empty URL.
     */
    private boolean isValidImpressionTracker(ADImpressionTracker tracker) {
        if (null == tracker) {
            return false;
        }

        if (!isValidTracker(tracker.getStartedTracker())){
            return false;
        }
        if (!isValidTracker(tracker.getCompletedTracker())) {
            return false;
        }

        return true;
    }

    /**
     * Start and complete are required, and so is at least one action tracker. Percentage and
     * duration trackers are optional, since a zero count passes their loops, but every one present
     * must be valid.
     */
    private boolean isValidVideoADTracker(VideoADTracker tracker) {
        if (null == tracker) {
            return false;
        }

        if (!isValidTracker(tracker.getStartedTracker())) {
            return false;
        }
        if (!isValidTracker(tracker.getCompletedTracker())) {
            return false;
        }

        if (0 == tracker.getActionTrackerCount()) {
            return false;
        }
        for (int i=0; i<tracker.getActionTrackerCount(); ++i) {
            if (!isValidTracker(tracker.getActionTracker(i))) {
                return false;
            }
        }

        for (int i = 0; i < tracker.getPercentageTrackerCount(); ++i) {
            if (!isValidTracker(tracker.getPercentageTracker(i))) {
                return false;
            }
        }
        for (int i = 0; i < tracker.getDurationTrackerCount(); ++i) {
            if (!isValidTracker(tracker.getDurationTracker(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the start and complete trackers are required; actions, percentages and durations are
     * ignored.
     */
    private boolean isValidBasicVideoADTracker(VideoADTracker tracker) {
        if (null == tracker) {
            return false;
        }

        if (!isValidTracker(tracker.getStartedTracker())) {
            return false;
        }
        if (!isValidTracker(tracker.getCompletedTracker())) {
            return false;
        }

        return true;
    }

    /**
     * Start, complete, skip and duration are required. Engagement and focus trackers are parsed
     * but never checked here.
     */
    private boolean isValidThreeDModelADTracker(ThreeDModelADTracker tracker) {
        if (null == tracker) {
            return false;
        }

        if (!isValidTracker(tracker.getStartedTracker())) {
            return false;
        }
        if (!isValidTracker(tracker.getCompletedTracker())) {
            return false;
        }
        if (!isValidTracker(tracker.getSkipTracker())) {
            return false;
        }
        if (!isValidTracker(tracker.getDurationTracker())) {
            return false;
        }

        return true;
    }

    /**
     * Covers ADTracker and its subclasses. It needs at least one URL, and every URL must be
     * non-empty after placeholder substitution, so an empty urls array fails the ad.
     */
    private boolean isValidTracker(ADTracker tracker) {
        if (null == tracker || 0 == tracker.getURLCount()) {
            return false;
        }

        for (int i = 0; i<tracker.getURLCount(); ++i) {
            if (!isNonEmpty(tracker.getURL(i))){
                return false;
            }
        }

        return true;
    }

    /**
     * Shared by every validator above, so null and "" are treated alike everywhere.
     */
    private boolean isNonEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Gives the wire name matched against each tracker entry's event field. Every constant used by
     * the parsers above has a case, so the fallback is not reached by them.
     */
    private String getEventName(ADEventType type) {
        switch (type) {
            case AD_EVENT_TYPE_START:
                return "start";
            case AD_EVENT_TYPE_FIRST:
                return "firstQuartile";
            case AD_EVENT_TYPE_MID:
                return "midpoint";
            case AD_EVENT_TYPE_THIRD:
                return "thirdQuartile";
            case AD_EVENT_TYPE_COMPLETE:
                return "complete";
            case AD_EVENT_TYPE_DURATION:
                return "duration";
            case AD_EVENT_TYPE_PERCENTAGE:
                return "percentage";
            case AD_EVENT_TYPE_END:
                return "end";
        }

        return "unknown";
    }

    /**
     * Wire names for the video action events. The same string is both matched and stored as the
     * tracker's action.
     */
    private String getActionName(VideoADActionType type) {
        switch (type) {
            case VIDEO_AD_ACTION_TYPE_MUTE:
                return "mute";
            case VIDEO_AD_ACTION_TYPE_UNMUTE:
                return "unmute";
            case VIDEO_AD_ACTION_TYPE_PAUSE:
                return "pause";
            case VIDEO_AD_ACTION_TYPE_REWIND:
                return "rewind";
            case VIDEO_AD_ACTION_TYPE_RESUME:
                return "resume";
            case VIDEO_AD_ACTION_TYPE_SKIP:
                return "skip";
            case VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR:
                return "acceptInvitationLinear";
        }
        return "unknown";
    }

    /**
     * Replaces every occurrence of each placeholder, in the order OS, MAC, CLIENT_ID. {{OS}}
     * always becomes "0", and the other two take the current field values.
     */
    private String replaceMacros(String url) {
        return url.replace("{{OS}}", "0").replace("{{MAC}}", mac).replace("{{CLIENT_ID}}", clientId);
    }

    /**
     * URLs are added in array order, each after placeholder substitution. An empty array adds
     * nothing, which later makes isValidTracker reject that tracker.
     */
    private void addUrls(ADTracker tracker, JSONArray jURLs) throws JSONException {
        for (int i = 0; i < jURLs.length(); ++i) {
            tracker.addURL(replaceMacros(jURLs.getString(i)));
        }
    }
}
