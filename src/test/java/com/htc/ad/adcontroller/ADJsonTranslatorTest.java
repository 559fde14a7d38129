/*
 * Feeds hand-built ad lists to ADJsonTranslator.parseAdResponse to pin down which ads it keeps.
 * The sample ad from AdTestBase is valid for six types, and each edit removes or blanks one part
 * to show whether that type needs it. A second test covers dropping invalid ads and child ads, and
 * the error kind for lists with nothing usable.
 */
package com.htc.ad.adcontroller;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ADJsonTranslatorTest extends AdTestBase {

    /**
     * One change to the sample ad; it may throw the JSON library's checked exceptions.
     */
    interface Edit {
        void apply(JSONObject ad) throws Exception;
    }

    @Test
    public void eachTypeNeedsItsCreativesAndTrackers() throws Exception {
        // The full sample passes for each of these six types, while banner and multiple are
        // rejected even whole.
        for (String type : new String[] {"2d_placement", "3d_placement", "video", "360video", "end_game", "3d_model"}) {
            assertValid(true, type, ad -> { });
        }
        assertValid(false, "banner", ad -> { });
        assertValid(false, "multiple", ad -> { });
        // Video trackers are start, complete, mute, firstQuartile and duration, so remove(1) drops
        // complete and remove(2) drops mute; impression index 1 is end.
        assertValid(false, "2d_placement", ad -> creative(ad).remove("image"));
        assertValid(false, "3d_placement", ad -> creative(ad).getJSONObject("image").put("url", ""));
        assertValid(false, "2d_placement", ad -> creative(ad).getJSONObject("image").put("extra_events", new JSONArray("[{}]")));
        assertValid(false, "3d_placement", ad -> trackers(ad, "impression").remove(1));
        assertValid(false, "video", ad -> creative(ad).remove("video"));
        assertValid(false, "360video", ad -> trackers(ad, "video").remove(1));
        assertValid(false, "video", ad -> trackers(ad, "video").remove(2));
        // A URL list holding an empty string makes the firstQuartile tracker invalid.
        assertValid(false, "video", ad -> trackers(ad, "video").getJSONObject(3).put("urls", new JSONArray("['']")));
        // end_game does without the mute tracker but needs the image, the video and the start
        // tracker.
        assertValid(true, "end_game", ad -> trackers(ad, "video").remove(2));
        assertValid(false, "end_game", ad -> creative(ad).remove("image"));
        assertValid(false, "end_game", ad -> creative(ad).remove("video"));
        assertValid(false, "end_game", ad -> trackers(ad, "video").remove(0));
        // 3d_model trackers are start, complete, skip, duration, engagement and focus: skip is
        // needed and focus is not; extra assets need a url.
        assertValid(false, "3d_model", ad -> model(ad).remove("on_click"));
        assertValid(false, "3d_model", ad -> model(ad).put("animations", new JSONArray()));
        assertValid(false, "3d_model", ad -> model(ad).remove("extra_events"));
        assertValid(false, "3d_model", ad -> model(ad).put("extra_assets", new JSONArray("[{'name':'paint'}]")));
        assertValid(true, "3d_model", ad -> model(ad).put("extra_assets", new JSONArray("[{'name':'paint','url':'u'}]")));
        assertValid(false, "3d_model", ad -> trackers(ad, "3d_model").remove(2));
        assertValid(true, "3d_model", ad -> trackers(ad, "3d_model").remove(5));
    }

    @Test
    public void invalidAdsAndChildAdsAreDroppedAndAListWithoutAValidAdFails() throws Exception {
        JSONObject parent = ad("P", "2d_placement");
        JSONObject badChild = ad("C2", "video");
        creative(badChild).remove("video");
        parent.put("child_ads", new JSONArray().put(ad("C1", "video")).put(badChild));
        JSONObject badAd = ad("B", "video");
        creative(badAd).remove("video");
        // The bad top-level ad and the bad child are dropped; the parent survives with one child,
        // and the result is still OK.
        ADJsonTranslateResult result = parse("{\"ad_items\":[" + badAd + "," + parent + "]}");
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK, result.getErrorType());
        assertEquals(1, result.getAdCount());
        AD ad = result.getAds().get(0);
        assertEquals("P", ad.getID());
        assertEquals(1, ad.getChildADCount());
        assertEquals("C1", ad.getChildAD(0).getID());

        // A list whose only ad is invalid is FAILED and an empty list is NOAD; a missing ad_items
        // key, non-JSON text or a duration tracker without repeat are FAILED.
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED, parse("{\"ad_items\":[" + badAd + "]}").getErrorType());
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOAD, parse("{\"ad_items\":[]}").getErrorType());
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED, parse("{\"ads\":[]}").getErrorType());
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED, parse("<html>").getErrorType());
        JSONObject noRepeat = ad("D", "video");
        trackers(noRepeat, "video").getJSONObject(4).remove("repeat");
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED, parse("{\"ad_items\":[" + noRepeat + "]}").getErrorType());
    }

    private void assertValid(boolean valid, String type, Edit edit) throws Exception {
        JSONObject ad = ad("A", type);
        edit.apply(ad);
        ADJsonTranslateResult result = parse("{\"ad_items\":[" + ad + "]}");
        // The message carries the type and the JSON, so a failure shows which edit broke.
        assertEquals(type + " " + ad, valid ? 1 : 0, result.getAdCount());
    }

    private ADJsonTranslateResult parse(String text) {
        // A new translator for each parse.
        return new ADJsonTranslator(context).parseAdResponse(text);
    }

    private static JSONObject creative(JSONObject ad) throws Exception {
        return ad.getJSONObject("creative");
    }

    private static JSONObject model(JSONObject ad) throws Exception {
        return creative(ad).getJSONObject("3d_model");
    }

    private static JSONArray trackers(JSONObject ad, String name) throws Exception {
        return ad.getJSONObject("trackers").getJSONArray(name);
    }
}
