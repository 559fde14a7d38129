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
}
