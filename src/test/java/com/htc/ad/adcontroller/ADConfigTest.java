/*
 * Checks how ADConfigManager settings reach the ADController getters: values fetched from
 * /api/adconfig/v1/get/ replace stored ones, a fetch happens only once the stored TTL has run out,
 * and the HOST preference decides which server is asked. Each test starts from cleared singletons,
 * so resetting ADController and ADConfigManager mid-test makes the next start read the preferences
 * anew.
 */
package com.htc.ad.adcontroller;

import android.content.SharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ADConfigTest extends AdTestBase {

    @Test
    public void configFromTheServerReplacesTheSettings() throws Exception {
        // Single quotes are swapped for double quotes to give valid JSON; each key feeds one
        // getter, and the 360-video control value arrives in seconds, so 3 comes back as 3000 ms.
        server.reply("/api/adconfig/v1/get/", 200, ("{'Ad_Config_TTL':600,'Ad_Place_Effect_Minisec':1500,"
                + "'Ad_Video_Effect_Percent':70,'MobileVR_2DPlace_VTrack_Angel':45,'MobileVR_2DPlace_VTrack_Ratio':0.25,"
                + "'MobileVR_2DVideo_VTrack_Angel':50,'MobileVR_2DVideo_VTrack_Ratio':0.5,'Mobile_Skip_Minisec':4000,"
                + "'MobileVR_360Video_Contro_Angel':40,'MobileVR_360Video_Contro_Second':3,'Mobile_Loading_Minisec':8000,"
                + "'3D_Model_EFT_View_Minisec':2500,'3D_Model_Skip_Minisec':1200}").replace('\'', '"'));
        ADController controller = start();
        server.take("GET /api/adconfig/v1/get/");
        // The config is applied after the request is seen, so this waits up to about 5 s for the
        // last field.
        for (int i = 0; i < 500 && controller.get3DModelSkipMillisecond() != 1200; i++) {
            Thread.sleep(10);
        }

        assertEquals(1500, controller.getPlacementEffectMillisecond());
        assertEquals(70, controller.getVideoEffectPercentage());
        assertEquals(45, controller.getPlacementTrackAngle());
        assertEquals(0.25f, controller.getPlacementTrackRatio(), 0);
        assertEquals(50, controller.getVideoTrackAngle());
        assertEquals(0.5f, controller.getVideoTrackRatio(), 0);
        assertEquals(4000, controller.getSkipMillisecond());
        assertEquals(40, controller.getVideo360ControlAngle());
        assertEquals(3000, controller.getVideo360ControlMillisecond());
        assertEquals(8000, controller.getLoadingMillisecond());
        assertEquals(2500, controller.get3DModelEffectMillisecond());
        assertEquals(1200, controller.get3DModelSkipMillisecond());
        // Ad_Config_TTL is stored as adConfigTTL in the ADCONFIG preferences.
        assertEquals(600, context.getSharedPreferences("ADCONFIG", 0).getInt("adConfigTTL", 0));
    }

    @Test
    public void configIsRefreshedOnlyOnceItsTtlHasPassedAndKeepsWhatTheServerLeavesOut() throws Exception {
        SharedPreferences config = context.getSharedPreferences("ADCONFIG", 0);
        // The stored update time is in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // Updated 100 s ago with a TTL of 3600 s, the config is still fresh: no request goes out
        // within 300 ms, and the stored 4200 is used.
        config.edit().putLong("adConfigLastUpdate", now - 100).putInt("adConfigTTL", 3600)
                .putInt("skipMillisecond", 4200).putInt("loadingMillisecond", 9000).commit();
        server.reply("/api/adconfig/v1/get/", 200, "{\"Mobile_Skip_Minisec\":1234}");
        ADController controller = start();
        Thread.sleep(300);
        assertFalse(String.valueOf(server.requests).contains("/api/adconfig/"));
        assertEquals(4200, controller.getSkipMillisecond());

        // Now 3600 s old, equal to the TTL, the config is fetched again.
        config.edit().putLong("adConfigLastUpdate", now - 3600).commit();
        resetStatic(ADController.class, "instance", null);
        resetStatic(ADConfigManager.class, "instance", null);
        controller = start();
        server.take("GET /api/adconfig/v1/get/");
        for (int i = 0; i < 500 && controller.getSkipMillisecond() != 1234; i++) {
            Thread.sleep(10);
        }
        // Only the skip time is in the reply: the stored loading time 9000 stays, the placement
        // effect keeps its default of 1000, and the TTL stays 3600.
        assertEquals(1234, controller.getSkipMillisecond());
        assertEquals(9000, controller.getLoadingMillisecond());
        assertEquals(1000, controller.getPlacementEffectMillisecond());
        assertEquals(3600, config.getInt("adConfigTTL", 0));
    }

    @Test
    public void hostPreferenceWinsOverTheStoredBaseUriAndDefaultsStandWithoutAConfig() throws Exception {
        TestServer stored = new TestServer();
        try {
            // A stored adBaseUri naming a second server is ignored while HOST is set: the config
            // request goes to the HOST server, which serves no config, so all the defaults stand.
            context.getSharedPreferences("ADCONFIG", 0).edit().putString("adBaseUri", stored.url()).commit();
            ADController controller = start();
            server.take("GET /api/adconfig/v1/get/");
            assertEquals(1000, controller.getPlacementEffectMillisecond());
            assertEquals(80, controller.getVideoEffectPercentage());
            assertEquals(60, controller.getPlacementTrackAngle());
            assertEquals(0.1f, controller.getPlacementTrackRatio(), 0);
            assertEquals(60, controller.getVideoTrackAngle());
            assertEquals(0.1f, controller.getVideoTrackRatio(), 0);
            assertEquals(5000, controller.getSkipMillisecond());
            assertEquals(30, controller.getVideo360ControlAngle());
            assertEquals(0, controller.getVideo360ControlMillisecond());
            assertEquals(10000, controller.getLoadingMillisecond());
            assertEquals(3000, controller.get3DModelEffectMillisecond());
            assertEquals(0, controller.get3DModelSkipMillisecond());

            // With HOST cleared, a fresh ADConfigManager asks the server from adBaseUri instead.
            context.getSharedPreferences("HOST", 0).edit().clear().commit();
            resetStatic(ADConfigManager.class, "instance", null);
            ADConfigManager.getInstance(context);
            stored.take("GET /api/adconfig/v1/get/");
        } finally {
            stored.server.stop(0);
        }
    }
}
