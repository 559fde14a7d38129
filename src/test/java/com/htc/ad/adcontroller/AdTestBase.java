/*
 * Base for the adcontroller tests under Robolectric. Before each test it clears the singletons and
 * the client ID state by reflection, starts a TestServer and points the HOST preference at it, so
 * the library starts as in a new process. Helpers start the controller as a game would, pump
 * update until a response arrives, serve ad lists and build a sample ad from which each tested
 * part can be removed.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.fail;

/**
 * Each test starts the library as a new process would: no singletons, "HOST" naming a TestServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    Context context;
    TestServer server;
    /**
     * Types the listener received, in order; tests poll it.
     */
    final LinkedBlockingQueue<ADType> deliveredTypes = new LinkedBlockingQueue<>();

    @Before
    public void setUpLibrary() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Nulling the instances makes the next getInstance build new objects, so no state carries
        // over from a previous test.
        resetStatic(ADController.class, "instance", null);
        resetStatic(ADConfigManager.class, "instance", null);
        resetStatic(ADAssetManager.class, "instance", null);
        resetStatic(ClientIdHelper.class, "initStarted", false);
        // The client ID cache is cleared, so a value from an earlier test cannot reach a request.
        ClientIdHelper.clientIdReady = false;
        ClientIdHelper.clientId = "";
        server = new TestServer();
        // commit writes synchronously, so the host is in place before any getInstance reads it;
        // ADConfigTest shows that HOST wins over a stored adBaseUri.
        context.getSharedPreferences("HOST", Context.MODE_PRIVATE).edit().putString("host", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.server.stop(0);
    }

    static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // setAccessible lets private static fields be written; the target is null because the
        // field is static.
        field.set(null, value);
    }

    /** Starts the library as a Unity game does. */
    ADController start() {
        // Engine code 0 is Unity, so requests carry player=unity-2019.4.
        return start(0, "2019.4");
    }

    ADController start(int gameEngineType, String version) {
        ADController controller = ADController.getInstance(context);
        controller.setListener((adType, response) -> deliveredTypes.add(adType));
        // init takes the app ID GAME, the plugin, the SDK version 1.0 (sent as appid and sdk), the
        // engine code and the engine version.
        controller.init("GAME", "PLUGIN", "1.0", gameEngineType, version);
        return controller;
    }

    /** Calls update() once a frame until it hands the listener a response. */
    ADFetcherResponse deliver(ADController controller) throws InterruptedException {
        // A one-slot array, because the lambda may only capture effectively final locals.
        ADFetcherResponse[] got = new ADFetcherResponse[1];
        // Replaces any earlier listener while still recording the type.
        controller.setListener((adType, response) -> {
            deliveredTypes.add(adType);
            got[0] = response;
        });
        // Responses reach the listener only through update; this allows up to 1000 frames 10 ms
        // apart, about 10 s.
        for (int frame = 0; frame < 1000 && got[0] == null; frame++) {
            controller.update();
            Thread.sleep(10);
        }
        if (got[0] == null) {
            fail("no response delivered");
        }
        return got[0];
    }

    /** Serves an ad list for the placement pid. */
    void serveAds(String pid, JSONObject... ads) {
        StringBuilder items = new StringBuilder();
        for (JSONObject ad : ads) {
            // Puts a comma between ads; with no ads the list is empty, and an empty pid serves the
            // bare path.
            items.append(items.length() == 0 ? "" : ",").append(ad);
        }
        server.reply("/api/adservice/v1/ad/" + pid, 200, "{\"ad_items\":[" + items + "]}");
    }

    /**
     * An ad that holds every creative and tracker, so it is valid for each type that the
     * translator accepts; tests drop parts of it.
     */
    JSONObject ad(String id, String adType) throws Exception {
        // Single quotes become double quotes after the string is built, so IDs and types must not
        // contain a single quote. Tracker URLs carry placeholders such as {{CLIENT_ID}} and
        // {{WATCH_TIME}}, and trackers are ordered as the index edits in ADJsonTranslatorTest
        // expect.
        String h = server.url() + "/t/";
        return new JSONObject(("{'id':'" + id + "','ad_type':'" + adType + "','title':'Title " + id + "',"
                + "'creative':{'image':{'url':'" + h + "img.png'},'video':{'url':'" + h + "v.mp4'},"
                + "'3d_model':{'url':'" + h + "m.obj','on_click':'open','animations':[{'name':'spin'}],"
                + "'extra_events':[{'event_name':'tap'}]}},"
                + "'trackers':{'impression':[{'event':'start','urls':['" + h + "imp?os={{OS}}&mac={{MAC}}&cid={{CLIENT_ID}}']},"
                + "{'event':'end','urls':['" + h + "end']}],'click':{'urls':['" + h + "click?o={{OBJECT_NAME}}']},"
                + "'video':[{'event':'start','urls':['" + h + "vstart']},{'event':'complete','urls':['" + h + "vdone']},"
                + "{'event':'mute','urls':['" + h + "mute']},{'event':'firstQuartile','urls':['" + h + "q1']},"
                + "{'event':'duration','urls':['" + h + "vdur?w={{WATCH_TIME}}'],'start_time':0,'end_time':9,'repeat':false,'value':3}],"
                + "'3d_model':[{'event':'start','urls':['" + h + "mstart']},{'event':'complete','urls':['" + h + "mdone']},"
                + "{'event':'skip','urls':['" + h + "mskip']},{'event':'duration','urls':['" + h + "mdur?s={{EVENT_VALUE}}'],'value':4.5},"
                + "{'event':'engagement','urls':['" + h + "meng']},{'event':'focus','urls':['" + h + "mfocus']}]}}").replace('\'', '"'));
    }
}
