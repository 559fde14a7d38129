/*
 * Drives ADController end to end against a TestServer: the fetch methods build GET queries under
 * /api/adservice/v1/ad/<placement>, responses are parsed into AD objects and queued, and each
 * update call hands one queued response to the listener on the caller's thread. Tests check query
 * parameters, the POST body of ADRequest, delivery order across ad types, the error kind for each
 * failure, deinit dropping queued responses, child ad lookup and the language tag. Fetch results
 * wait in responseQueues until update runs, so the helpers poll those queues or call update frame
 * by frame.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ADControllerTest extends AdTestBase {

    @Test
    public void fetchVideoHandsTheParsedAdToTheListener() throws Exception {
        serveAds("V1", ad("A1", "video"));
        ADController controller = start();

        // fetchVideo returns the request ID, 1 here, which comes back as the response's getID.
        assertEquals(1, controller.fetchVideo("V1", 1));
        String request = server.take("GET /api/adservice/v1/ad/V1?");
        // appid and sdk come from the first and third arguments of init, and player joins the
        // engine name with the version; video takes no size, yet res is 1024x768.
        for (String param : new String[] {"adtype=video", "appid=GAME", "os=android", "ua=console", "sdk=1.0",
                "res=1024x768", "count=1", "player=unity-2019.4", "client_id="}) {
            assertTrue(request, request.contains(param));
        }
        ADFetcherResponse response = deliver(controller);

        assertEquals(ADType.AD_TYPE_VIDEO, deliveredTypes.poll());
        assertEquals(1, response.getID());
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK, response.getError());
        assertEquals(1, response.getADCount());
        AD ad = response.getAD(0);
        assertEquals("A1", ad.getID());
        assertEquals("Title A1", ad.getTitle());
        assertEquals(ADType.AD_TYPE_VIDEO, ad.getADType());
        assertEquals(server.url() + "/t/v.mp4", ad.getVideo().getURL());
        assertEquals(server.url() + "/t/vstart", ad.getVideoADTracker().getStartedTracker().getURL(0));
        assertEquals(server.url() + "/t/vdone", ad.getVideoADTracker().getCompletedTracker().getURL(0));
        // The mute event becomes an action tracker, and firstQuartile becomes a 25 percent
        // tracker.
        assertEquals("mute", ad.getVideoADTracker().getActionTracker(0).getAction());
        assertEquals(25, ad.getVideoADTracker().getPercentageTracker(0).getPercentage());
    }

    @Test
    public void aPostFetchSendsItsParametersAsJson() throws Exception {
        serveAds("", ad("A1", "video"));
        // Built directly with HTTPS_POST; serveAds with an empty pid matches the bare
        // /api/adservice/v1/ad/ path.
        ADRequest request = new ADRequest(context, server.url(), HttpMethodType.HTTPS_POST);
        request.setAdType(ADType.AD_TYPE_VIDEO);
        request.setPlacementId("V1");
        ADFetcherResponse[] got = new ADFetcherResponse[1];
        request.setListener((adType, response) -> got[0] = response);
        // The listener has already fired when send returns, since the result is checked right
        // away.
        request.send();

        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK, got[0].getError());
        String post = server.take("POST /api/adservice/v1/ad/ ");
        // The captured request text ends with the JSON body, which starts at the first brace.
        JSONObject body = new JSONObject(post.substring(post.indexOf('{')));
        assertEquals("V1", body.getString("pid"));
        assertEquals("video", body.getString("adtype"));
    }

    @Test
    public void fetchQueryCarriesSizeCountAndEnginePlayer() throws Exception {
        // Engine code 1 is Unreal, so the player parameter reads unreal-4.27.
        ADController controller = start(1, "4.27");
        controller.fetchPlacement("P1", 2, 1024, 768);
        controller.fetch3DPlacement("P2", 3, 640, 480);
        controller.fetchExpandADInScene("P3", 4, 320, 240);
        controller.fetchExpandADInApp("P4", 5, 800, 600);
        // Each entry is placement, width x height and count, checked against res and count in its
        // request.
        String[] expected = {"P1 1024x768 2", "P2 640x480 3", "P3 320x240 4", "P4 800x600 5"};
        for (String line : expected) {
            String[] parts = line.split(" ");
            String request = server.take("GET /api/adservice/v1/ad/" + parts[0] + "?");
            assertTrue(request, request.contains("res=" + parts[1]));
            assertTrue(request, request.contains("count=" + parts[2]));
            assertTrue(request, request.contains("player=unreal-4.27"));
        }
        controller.fetchBanner("B1", 1);
        // The banner call takes no size and still reports 1024x768.
        assertTrue(server.take("GET /api/adservice/v1/ad/B1?").contains("res=1024x768"));

        // Re-init with nulls, the unknown engine code 7 and version 3.1: player is the bare
        // version, and appid keeps GAME from the first init.
        controller.init(null, null, null, 7, "3.1");
        controller.fetchVideo("V1", 1);
        String request = server.take("GET /api/adservice/v1/ad/V1?");
        assertTrue(request, request.contains("player=3.1") && request.contains("appid=GAME"));
    }

    @Test
    public void startReadsTheHostAndFetchesTheClientIdAndTheConfig() throws Exception {
        // Set before start; the banner request must then carry the client_id the test expects for
        // this device ID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ADController controller = start();
        // start sends the config request to the HOST server.
        server.take("GET /api/adconfig/v1/get/");

        controller.fetchBanner("B1", 1);
        String request = server.take("GET /api/adservice/v1/ad/B1?");
        assertTrue(request, request.contains("client_id=d111f50a599b0a9fe3ef9e1c6b68ec88"));
    }

    @Test
    public void everyTypeIsFetchedAndDeliveredOnePerUpdateInADTypeOrder() throws Exception {
        // Every ADType but the first; each placement ID is the type's string, so one served list
        // answers each type.
        List<ADType> types = Arrays.asList(ADType.values()).subList(1, ADType.values().length);
        for (ADType type : types) {
            serveAds(type.toString(), ad("A" + type.getValue(), type.toString()));
        }
        ADController controller = start();
        // Fetches go out in reverse ADType order, yet delivery below follows ADType order.
        controller.fetchExpandADInApp("expand_ad_in_app", 1, 64, 64);
        controller.fetchExpandADInScene("expand_ad_in_scene", 1, 64, 64);
        controller.fetchMixed("multiple", 1);
        controller.fetch3DPlacement("3d_placement", 1, 64, 64);
        controller.fetch3DModel("3d_model", 1);
        controller.fetchEndGame("end_game", 1);
        controller.fetch360Video("360video", 1);
        controller.fetchVideo("video", 1);
        controller.fetchPlacement("2d_placement", 1, 64, 64);
        controller.fetchBanner("banner", 1);
        for (ADType type : types) {
            String request = server.take("GET /api/adservice/v1/ad/" + type + "?");
            assertTrue(request, request.contains("adtype=" + type));
        }
        // Waits until every response is queued, so update has one for each type.
        waitQueued(controller, types.size());

        List<ADType> delivered = new ArrayList<>();
        List<ADType> parsed = new ArrayList<>();
        controller.setListener((adType, response) -> {
            delivered.add(adType);
            if (response.getError() == ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK) {
                parsed.add(response.getAD(0).getADType());
            }
        });
        // Each update delivers exactly one response, and the extra call after the loop delivers
        // none.
        for (int i = 1; i <= types.size(); i++) {
            controller.update();
            assertEquals(i, delivered.size());
        }
        controller.update();
        assertEquals(types, delivered);
        // Only these six types parse to OK; the other four reach the listener with another error.
        assertEquals(Arrays.asList(ADType.AD_TYPE_PLACEMENT, ADType.AD_TYPE_VIDEO, ADType.AD_TYPE_360VIDEO,
                ADType.AD_TYPE_ENDGAME, ADType.AD_TYPE_3DMODEL, ADType.AD_TYPE_3DPLACEMENT), parsed);
    }

    @Test
    public void fetchErrorsReachTheListener() throws Exception {
        // getInstance without init: the fetch fails with ERRORPARAMETERS.
        ADController controller = ADController.getInstance(context);
        controller.fetchVideo("V1", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS, deliver(controller).getError());

        // start re-inits the same singleton; a count of 0 is rejected as a parameter error.
        start();
        controller.fetchVideo("V1", 0);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_ERRORPARAMETERS, deliver(controller).getError());
        // A 500 reply gives FAILED, and an empty ad_items list gives NOAD.
        server.reply("/api/adservice/v1/ad/V1", 500, "{}");
        controller.fetchVideo("V1", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED, deliver(controller).getError());
        serveAds("V1");
        controller.fetchVideo("V1", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOAD, deliver(controller).getError());

        // With no active network, the fetch reports NOINTERNET.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.fetchVideo("V1", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOINTERNET, deliver(controller).getError());
    }

    @Test
    public void deinitDropsQueuedResponses() throws Exception {
        serveAds("V1", ad("A1", "video"));
        ADController controller = start();
        controller.fetchVideo("V1", 1);
        // A count of 0 queues an error response, so two responses wait.
        controller.fetchBanner("B1", 0);
        waitQueued(controller, 2);

        // After deinit, update delivers nothing, yet a new fetch still succeeds without another
        // init.
        controller.deinit();
        controller.update();
        assertNull(deliveredTypes.poll());
        controller.fetchVideo("V1", 1);
        assertEquals(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK, deliver(controller).getError());
    }

    @Test
    public void childAdsAreFoundByIndexAndByExtadUri() throws Exception {
        JSONObject parent = ad("P", "2d_placement");
        // Children are listed in child_ads.
        parent.put("child_ads", new JSONArray().put(ad("C1", "2d_placement")).put(ad("C2", "video")));
        serveAds("P1", parent);
        ADController controller = start();
        controller.fetchPlacement("P1", 1, 1024, 768);
        AD ad = deliver(controller).getAD(0);

        assertEquals(2, ad.getChildADCount());
        assertEquals("C1", ad.getChildAD(0).getID());
        assertEquals("C2", ad.getChildAD(1).getID());
        assertNull(ad.getChildAD(2));
        assertEquals("C2", ad.getChildAD("extad://aid/C2").getID());
        assertEquals(ADType.AD_TYPE_VIDEO, ad.getChildAD("extad://aid/C2").getADType());
        assertNull(ad.getChildAD("extad://aid/C3"));
        assertNull(ad.getChildAD("C1"));
    }

    @Test
    public void languageIsTheDevicesLanguageTag() {
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally for later tests.
        Locale.setDefault(Locale.forLanguageTag("fr-CA"));
        try {
            assertEquals("fr-CA", start().getLanguage());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void waitQueued(ADController controller, int count) throws InterruptedException {
        // Polls for up to about 10 s; on timeout it returns quietly, and the later asserts report
        // the failure.
        for (int i = 0; i < 1000; i++) {
            int queued = 0;
            // Sums the queued responses over every queue in responseQueues.
            for (ConcurrentLinkedQueue<ADFetcherResponse> queue : controller.responseQueues.values()) {
                queued += queue.size();
            }
            if (queued == count) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
