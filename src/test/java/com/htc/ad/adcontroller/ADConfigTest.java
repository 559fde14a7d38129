package com.htc.ad.adcontroller;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ADConfigTest extends AdTestBase {

    @Test
    public void configFromTheServerReplacesTheSettings() throws Exception {
        server.reply("/api/adconfig/v1/get/", 200, ("{'Ad_Config_TTL':600,'Ad_Place_Effect_Minisec':1500,"
                + "'Ad_Video_Effect_Percent':70,'MobileVR_2DPlace_VTrack_Angel':45,'MobileVR_2DPlace_VTrack_Ratio':0.25,"
                + "'MobileVR_2DVideo_VTrack_Angel':50,'MobileVR_2DVideo_VTrack_Ratio':0.5,'Mobile_Skip_Minisec':4000,"
                + "'MobileVR_360Video_Contro_Angel':40,'MobileVR_360Video_Contro_Second':3,'Mobile_Loading_Minisec':8000,"
                + "'3D_Model_EFT_View_Minisec':2500,'3D_Model_Skip_Minisec':1200}").replace('\'', '"'));
        ADController controller = start();
        server.take("GET /api/adconfig/v1/get/");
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
        assertEquals(600, context.getSharedPreferences("ADCONFIG", 0).getInt("adConfigTTL", 0));
    }
}
