package com.htc.ad.adcontroller;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ADControllerTest extends AdTestBase {

    @Test
    public void fetchVideoHandsTheParsedAdToTheListener() throws Exception {
        serveAds("V1", ad("A1", "video"));
        ADController controller = start();

        assertEquals(1, controller.fetchVideo("V1", 1));
        String request = server.take("GET /api/adservice/v1/ad/V1?");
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
        assertEquals("mute", ad.getVideoADTracker().getActionTracker(0).getAction());
        assertEquals(25, ad.getVideoADTracker().getPercentageTracker(0).getPercentage());
    }

    @Test
    public void fetchQueryCarriesSizeCountAndEnginePlayer() throws Exception {
        ADController controller = start(1, "4.27");
        controller.fetchPlacement("P1", 2, 1024, 768);
        controller.fetch3DPlacement("P2", 3, 640, 480);
        controller.fetchExpandADInScene("P3", 4, 320, 240);
        controller.fetchExpandADInApp("P4", 5, 800, 600);
        String[] expected = {"P1 1024x768 2", "P2 640x480 3", "P3 320x240 4", "P4 800x600 5"};
        for (String line : expected) {
            String[] parts = line.split(" ");
            String request = server.take("GET /api/adservice/v1/ad/" + parts[0] + "?");
            assertTrue(request, request.contains("res=" + parts[1]));
            assertTrue(request, request.contains("count=" + parts[2]));
            assertTrue(request, request.contains("player=unreal-4.27"));
        }
        controller.fetchBanner("B1", 1);
        assertTrue(server.take("GET /api/adservice/v1/ad/B1?").contains("res=1024x768"));

        controller.init(null, null, null, 7, "3.1");
        controller.fetchVideo("V1", 1);
        String request = server.take("GET /api/adservice/v1/ad/V1?");
        assertTrue(request, request.contains("player=3.1") && request.contains("appid=GAME"));
    }
}
