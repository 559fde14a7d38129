/*
 * Checks that firing an ad's trackers sends GET requests to their URLs. Each test uses the
 * AdTestBase helpers serveAds, start and deliver to fetch ads from TestServer, fires trackers, and
 * claims the expected "/t/…" requests with server.take(). The tests cover macros and parameters
 * filled into the URLs, trackers that were never set sending nothing, and the 3D model duration
 * value. One test plays the server over a raw socket to check that ADTrackingRequest closes its
 * connection after either a success or an error reply.
 */
package com.htc.ad.adcontroller;

import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TrackerTest extends AdTestBase {

    @Test
    public void firedTrackersSendTheirUrlsWithMacrosAndParametersFilled() throws Exception {
        // A fixed ANDROID_ID keeps the cid value in the impression URL the same from run to run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        serveAds("V1", ad("A1", "video"));
        ADController controller = start();
        controller.fetchVideo("V1", 1);
        AD ad = deliver(controller).getAD(0);
        // Click parameter code 2 fills "o", and code 0 on the first duration tracker fills "w",
        // giving "click?o=sign" and "vdur?w=7".
        ad.getClickTracker().setParameter(2, "sign");
        ad.getVideoADTracker().getDurationTracker(0).setParameter(0, "7");

        ad.fireImpressionStartedTracking();
        ad.fireImpressionCompletedTracking();
        ad.fireClickTracking();
        ad.fireVideoStartedTracking();
        ad.fireVideoPercentageTracking(0);
        ad.fireVideoActionTracking(0);
        ad.fireVideoDurationTracking(0);
        ad.fireVideoCompletedTracking();
        ad.fire3DModelStartedTracking();
        ad.fire3DModelCompletedTracking();
        ad.fire3DModelSkipTracking();
        ad.fire3DModelEngagementTracking();
        ad.fire3DModelFocusTracking();
        // The mac value is read from AdUtils at test time. take() scans every recorded request, so
        // the order in which they arrive is not checked.
        String[] expected = {"imp?os=0&mac=" + AdUtils.getMacAddress() + "&cid=d111f50a599b0a9fe3ef9e1c6b68ec88",
                "end", "click?o=sign", "vstart", "q1", "mute", "vdur?w=7", "vdone", "mstart", "mdone", "mskip", "meng", "mfocus"};
        for (String url : expected) {
            server.take("GET /t/" + url + " ");
        }
    }

    @Test
    public void aTrackingRequestClosesItsConnectionWhateverTheReply() throws Exception {
        // Run once with a success reply and once with an error reply.
        for (String status : new String[] {"200 OK", "404 Not Found"}) {
            try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                String url = "http://127.0.0.1:" + listener.getLocalPort() + "/t/imp";
                // send() runs on its own thread because accept() below blocks the test thread.
                new Thread(() -> new ADTrackingRequest(context, url).send()).start();
                try (Socket socket = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Reads header lines up to the blank line that ends the request head.
                    while (!in.readLine().isEmpty()) {
                        // request headers
                    }
                    socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 4\r\n\r\nbody").getBytes("UTF-8"));
                    socket.setSoTimeout(3000);
                    // read() returns -1 only when the client has closed the connection; the 3 s
                    // timeout makes a connection left open fail with a timeout instead of hanging.
                    assertEquals(status, -1, in.read());
                }
            }
        }
    }

    @Test
    public void trackersThatWereNeverSetFireNothing() throws Exception {
        JSONObject bare = ad("A1", "video");
        // The removed entries leave those trackers unset on the delivered ad.
        bare.getJSONObject("trackers").remove("impression");
        bare.getJSONObject("trackers").remove("click");
        bare.getJSONObject("trackers").remove("3d_model");
        serveAds("V1", bare);
        ADController controller = start();
        controller.fetchVideo("V1", 1);
        AD ad = deliver(controller).getAD(0);
        // An unknown parameter code is ignored.
        ad.getVideoADTracker().getStartedTracker().setParameter(99, "x");

        ad.fireImpressionStartedTracking();
        ad.fireClickTracking();
        ad.fire3DModelStartedTracking();
        ad.fireVideoPercentageTracking(5);
        ad.fireVideoStartedTracking();
        // vstart is fired last; once it has been claimed, plus 300 ms, any remaining "/t/" request
        // can only have come from a tracker that should have stayed silent.
        server.take("GET /t/vstart ");
        Thread.sleep(300);
        assertFalse(String.valueOf(server.requests), String.valueOf(server.requests).contains("/t/"));
    }

    @Test
    public void threeDModelDurationTrackerSendsTheDurationAsEventValue() throws Exception {
        JSONObject withoutValue = ad("M2", "3d_model");
        // Removing "value" from the fourth 3D model tracker entry makes the second ad fall back to
        // the config time.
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
        // The 3000 ms default goes out in seconds, as s=3.0.
        server.take("GET /t/mdur?s=3.0 ");
    }
}
