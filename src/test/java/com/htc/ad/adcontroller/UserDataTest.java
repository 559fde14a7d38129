/*
 * Checks what reportUserData posts to /api/adprofile/v1/add/. One test checks every field of the
 * JSON body; the other checks which last-known location is chosen. lastKnown places a fix of a
 * given age with the shadow LocationManager, and postedBody takes the next POST from TestServer
 * and parses its body. The location rule tested is: the newest fix no older than eight hours, and
 * only while coarse location is granted; otherwise geoLat is 0.
 */
package com.htc.ad.adcontroller;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserDataTest extends AdTestBase {

    @Test
    public void reportUserDataPostsAppDeviceLocationAndClientId() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        lastKnown(LocationManager.NETWORK_PROVIDER, 25.5, 1);
        // The second test sets no reply, so the server answers 404, but the request is still
        // recorded and take() only needs that.
        server.reply("/api/adprofile/v1/add/", 200, "{}");
        ADController controller = start();

        controller.reportUserData("android", "2.0", "Maker", "Phone", "15");
        JSONObject body = postedBody();
        assertEquals("GAME", body.getString("appId"));
        assertEquals("PLUGIN", body.getString("sdkProduct"));
        assertEquals("1.0", body.getString("sdkVersion"));
        assertEquals("android", body.getString("appPlatform"));
        assertEquals("2.0", body.getString("appVersion"));
        assertEquals("Maker", body.getString("deviceManufacturer"));
        assertEquals("Phone", body.getString("deviceProduct"));
        assertEquals("15", body.getString("deviceOsVersion"));
        assertEquals(25.5, body.getDouble("geoLat"), 0);
        assertEquals(121.5, body.getDouble("geoLon"), 0);
        // The id depends on the ANDROID_ID set above; TrackerTest expects the same value as cid.
        assertEquals("d111f50a599b0a9fe3ef9e1c6b68ec88", body.getString("id"));
    }

    @Test
    public void theNewestFixNoOlderThanEightHoursIsSentWithPermissionOnly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        lastKnown(LocationManager.GPS_PROVIDER, 10, 1);
        // GPS fix 1 h old at latitude 10, network fix 2 h old at latitude 20: the newer GPS fix
        // wins.
        lastKnown(LocationManager.NETWORK_PROVIDER, 20, 2);
        ADController controller = start();
        // Null arguments are accepted; only the location is checked here.
        controller.reportUserData(null, null, null, null, null);
        assertEquals(10, postedBody().getDouble("geoLat"), 0);

        // The GPS fix is now past eight hours, so the network fix's 20 is sent.
        lastKnown(LocationManager.GPS_PROVIDER, 10, 9);
        controller.reportUserData(null, null, null, null, null);
        assertEquals(20, postedBody().getDouble("geoLat"), 0);

        // Both fixes are now too old, so no location is sent and geoLat reads 0.
        lastKnown(LocationManager.NETWORK_PROVIDER, 20, 9);
        controller.reportUserData(null, null, null, null, null);
        assertEquals(0, postedBody().getDouble("geoLat"), 0);

        lastKnown(LocationManager.NETWORK_PROVIDER, 20, 1);
        // A fresh fix still gives 0 once the permission is withdrawn.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.reportUserData(null, null, null, null, null);
        assertEquals(0, postedBody().getDouble("geoLat"), 0);
    }

    private void lastKnown(String provider, double latitude, int hoursOld) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(121.5);
        // One minute is added back, so a 9 h fix is 8 h 59 min old (still too old) and a 1 h fix
        // is 59 min old.
        location.setTime(System.currentTimeMillis() - hoursOld * 3600L * 1000L + 60000L);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).setLastKnownLocation(provider, location);
    }

    private JSONObject postedBody() throws Exception {
        String request = server.take("POST /api/adprofile/v1/add/ ");
        // The JSON body follows the "POST uri " prefix that TestServer records.
        return new JSONObject(request.substring("POST /api/adprofile/v1/add/ ".length()));
    }
}
