/*
 * Plays a game's part against an ad server under Robolectric and prints what comes back. It stores
 * the server address in the "HOST" preferences, sets a device id and a fresh last-known network
 * location, then makes five fetch calls and calls update() every frame until the listener has
 * counted five responses. The listener puts every delivered ad into the ads list, which later
 * steps use to fire each ad's trackers and pick a video ad. The run then reports user data, waits
 * for the stored config and prints it, and downloads the video's file through ADAssetManager. Each
 * wait is a bounded polling loop, and the final sleep gives requests sent on background threads
 * time to finish.
 */
package com.htc.ad.adcontroller;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example game, not a test: under Robolectric it does a game's part against the ad server that
 * the ad.host property names (the stand-in in stubs/ by default) and prints what it gets.
 * Run it with: mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Filled by the listener, then read after the frame loop.
     */
    private final ArrayList<AD> ads = new ArrayList<>();
    /**
     * Compared with 5 in the frame loop, one for each fetch call below.
     */
    private int responses = 0;

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without -Dad.host the library is pointed at port 8765 on the local machine.
        String host = System.getProperty("ad.host", "http://127.0.0.1:8765");
        // commit() writes synchronously, so the host is stored before ADController is created
        // below.
        app.getSharedPreferences("HOST", Context.MODE_PRIVATE).edit().putString("host", host).commit();
        // The device: an identifier, and a last-known location the app may read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-id");
        // UserDataTest shows that without this permission the reported location is 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(25.03);
        location.setLongitude(121.56);
        // Stamped now so the fix counts as fresh; UserDataTest shows that fixes older than eight
        // hours are not sent.
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        ADController controller = ADController.getInstance(app);
        // Each response is printed, then each of its ads is kept and printed together with its
        // nested children.
        controller.setListener((adType, response) -> {
            responses++;
            System.out.println("response " + adType + ": id " + response.getID() + ", " + response.getError());
            for (int i = 0; i < response.getADCount(); i++) {
                ads.add(response.getAD(i));
                print(response.getAD(i), "  ");
            }
        });
        controller.init("ExampleGame", "example-plugin", "1.0", 0, "2019.4");
        controller.fetchPlacement("example-placement", 1, 1024, 768);
        controller.fetchVideo("example-video", 1);
        controller.fetch3DModel("example-model", 1);
        controller.fetchEndGame("example-end", 1);
        controller.fetchBanner("example-banner", 0);
        // Calls update() about every 16 ms and gives up after 1000 frames, roughly 16 s, if fewer
        // than five responses arrive.
        for (int frame = 0; responses < 5 && frame < 1000; frame++) {
            controller.update();
            Thread.sleep(16);
        }

        AD video = null;
        for (AD ad : ads) {
            // Only ads that have both a click tracker and child ads: parameter code 2 is set on
            // the click tracker, and the image's onClick value is used as the key to look up the
            // child ad.
            if (ad.getClickTracker() != null && ad.getChildADCount() > 0) {
                // {{OBJECT_NAME}} in the click tracker's URL.
                ad.getClickTracker().setParameter(2, "sale-sign");
                String uri = ad.getImage().getOnClick();
                System.out.println("child ad at " + uri + ": " + ad.getChildAD(uri).getID() + " " + ad.getChildAD(uri).getTitle());
            }
            // If several video ads arrive, the last one in the list is used.
            if (ad.getADType() == ADType.AD_TYPE_VIDEO) {
                video = ad;
            }
            // Every tracker kind is fired on every ad whatever its type; TrackerTest shows that
            // trackers that were never set send nothing.
            ad.fireImpressionStartedTracking();
            ad.fireImpressionCompletedTracking();
            ad.fireClickTracking();
            ad.fireVideoStartedTracking();
            ad.fireVideoPercentageTracking(0);
            ad.fireVideoActionTracking(0);
            ad.fireVideoDurationTracking(0);
            ad.fireVideoCompletedTracking();
            ad.fire3DModelStartedTracking();
            ad.fire3DModelDurationTracking();
            ad.fire3DModelEngagementTracking();
            ad.fire3DModelFocusTracking();
            ad.fire3DModelSkipTracking();
            ad.fire3DModelCompletedTracking();
        }

        controller.reportUserData("android", "1.0", "ExampleMaker", "ExamplePhone", "15");

        // Polls for up to 500 × 10 ms, about 5 s, until the config's update time is stored, so the
        // values printed below are read after the config has been saved or after the wait runs
        // out.
        for (int i = 0; i < 500 && !app.getSharedPreferences("ADCONFIG", 0).contains("adConfigLastUpdate"); i++) {
            Thread.sleep(10);
        }
        System.out.println("language " + controller.getLanguage());
        System.out.println("config: placement effect " + controller.getPlacementEffectMillisecond() + " ms, video effect "
                + controller.getVideoEffectPercentage() + "%, placement track " + controller.getPlacementTrackAngle() + "° "
                + controller.getPlacementTrackRatio() + ", video track " + controller.getVideoTrackAngle() + "° "
                + controller.getVideoTrackRatio() + ", skip " + controller.getSkipMillisecond() + " ms, 360 control "
                + controller.getVideo360ControlAngle() + "° " + controller.getVideo360ControlMillisecond() + " ms, loading "
                + controller.getLoadingMillisecond() + " ms, 3D model effect " + controller.get3DModelEffectMillisecond()
                + " ms, 3D model skip " + controller.get3DModelSkipMillisecond() + " ms");

        // Skipped when no video ad was delivered.
        if (video != null) {
            ADAssetManager assets = ADAssetManager.getInstance(app);
            ArrayList<String> urls = new ArrayList<>();
            urls.add(video.getVideo().getURL());
            System.out.println("asset room " + assets.hasCapacity() + ", downloading " + urls.get(0));
            assets.enqueueDownloads(urls);
            // Polls for up to about 5 s for the download to finish.
            for (int i = 0; i < 500 && !assets.isAllReady(urls); i++) {
                Thread.sleep(10);
            }
            String fileUrl = assets.getFileUrl(urls.get(0));
            System.out.println("asset ready " + assets.isAllReady(urls) + ": " + fileUrl + ", "
                    + new File(fileUrl.substring("file://".length())).length() + " bytes");
            assets.markPlayed(urls);
        }
        // The trackers and the user data go out on threads of their own.
        Thread.sleep(2500);
    }

    /**
     * media is the first non-null URL among video, image and 3D model, else empty. Each level of
     * children adds "  child " to the indent, so a grandchild line starts with "    child   child
     * ".
     */
    private static void print(AD ad, String indent) {
        String media = ad.getVideo() != null ? ad.getVideo().getURL()
                : ad.getImage() != null ? ad.getImage().getURL() : ad.get3DModel() != null ? ad.get3DModel().getURL() : "";
        System.out.println(indent + ad.getADType() + " ad " + ad.getID() + " \"" + ad.getTitle() + "\" " + media);
        for (int i = 0; i < ad.getChildADCount(); i++) {
            print(ad.getChildAD(i), indent + "  child ");
        }
    }
}
