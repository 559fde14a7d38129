package com.htc.ad.adcontroller;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TrackerTest extends AdTestBase {

    @Test
    public void threeDModelDurationTrackerSendsTheDurationAsEventValue() throws Exception {
        JSONObject withoutValue = ad("M2", "3d_model");
        withoutValue.getJSONObject("trackers").getJSONArray("3d_model").getJSONObject(3).remove("value");
        serveAds("M1", ad("M1", "3d_model"), withoutValue);
        ADController controller = start();
        controller.fetch3DModel("M1", 2);
        ADFetcherResponse response = deliver(controller);
        assertEquals(2, response.getADCount());

        response.getAD(0).fire3DModelDurationTracking();
        server.take("GET /t/mdur?s=4.5 ");
        // Without a value the config's 3D model effect time, 3000 ms by default, is used.
        response.getAD(1).fire3DModelDurationTracking();
        server.take("GET /t/mdur?s=3.0 ");
    }
}
