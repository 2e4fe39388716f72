package com.cynotro.tools.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.velnolio.push.GetPush;
import com.velnolio.service.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GetControlsTest {

    @Rule
    public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private Integer heard;
    private final WapsPushListener waps = new WapsPushListener() {
        public void onWapsPushRequired() {
        }
    };

    /**
     * A null reply leaves the registered routes alone, which is used after the server is stopped.
     * heard is reset first so waitFor cannot pick up a status from an earlier call.
     */
    private int controls(String reply) throws Exception {
        if (reply != null) {
            standIn.reply("/operate/push", reply);
        }
        heard = null;
        GetControls.getControls(app, new UpdateListener() {
            public void onUpdateReturned(int updateStatus) {
                heard = updateStatus;
            }
        }, waps);
        // The listener may fire after getControls returns, so the test polls until the status
        // arrives.
        StandIn.waitFor(() -> heard != null);
        return heard;
    }

    @Test
    public void listenerHearsWhatTheServerSaysAndControlPairsReachEnvInfo() throws Exception {
        assertEquals(GetControls.VALUE_FORCE, controls("{\"hasUpdate\":true,\"isForcedUpdate\":true,"
                + "\"controlString\":\"ads=on,level=3,broken\"}"));
        assertEquals("on", EnvInfo.getEnvInfo(app).getControlMap().get("ads"));
        assertEquals("3", EnvInfo.getEnvInfo(app).getControlMap().get("level"));
        // Control pairs are split on commas and on '='. A piece without '=' ("broken") never
        // reaches the control map.
        assertFalse(EnvInfo.getEnvInfo(app).getControlMap().containsKey("broken"));
        JSONObject param = new JSONObject(standIn.param("/operate/push"));
        assertEquals("all", param.getString("type"));
        assertEquals("com.torriria.font", param.getString("package"));
        assertEquals(1, param.getInt("version"));
        assertEquals("font_default", param.getString("channel"));
        assertEquals(android.os.Build.MODEL, param.getString("phoneType"));
        // clientId is itself a JSON string inside the param, so it is parsed a second time.
        assertEquals("imei", new JSONObject(param.getString("clientId")).getString("imei"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), param.getString("lang"));

        assertEquals(GetControls.VALUE_NO_FORCE, controls("{\"hasUpdate\":true,\"isForcedUpdate\":false}"));
        // A body that is not JSON counts as a failure, the same as an unreachable server.
        assertEquals(GetControls.VALUE_FAILED, controls("<html>Bad gateway</html>"));
        assertEquals(GetControls.VALUE_NO_UPDATE, controls("{\"hasUpdate\":false,\"isForcedUpdate\":false,"
                + "\"cIntervalTime\":60,\"cIsAutoReq\":true,\"cDelayShowTime\":0,\"cIsShowPush\":false}"));
        // the reply goes on to GetPush, which schedules the next request
        assertSame(waps, GetPush.wapsPushListener);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The no-update reply carries the c* scheduling fields, so GetPush sets an alarm whose
        // intent action is ACTION_AUTO_REQ.
        assertEquals(GetPush.ACTION_AUTO_REQ, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getAction());
        standIn.server.stop();
        assertEquals(GetControls.VALUE_FAILED, controls(null));
    }

    @Test
    public void forceUpdateDownloadsTheUpdateIntoExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn.reply("/files/update", "new version");
        controls("{\"hasUpdate\":true,\"isForcedUpdate\":true,"
                + "\"url\":\"http://push.example:9080/files/update.apk?v=2\"}");
        GetControls.forceUpdate(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // The ".apk" suffix is cut from the path and the query is kept: update.apk?v=2 becomes
        // update?v=2. That is why the reply is registered at /files/update.
        assertEquals("http://push.example:9080/files/update?v=2", intent.getStringExtra("url"));
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // The saved name is getMD5Pass of the stripped URL plus ".apk". The wait at 193 is for 11
        // bytes, the length of "new version".
        File saved = new File(Environment.getExternalStorageDirectory(), "download/"
                + service.getMD5Pass("http://push.example:9080/files/update?v=2") + ".apk");
        StandIn.waitFor(() -> saved.length() == 11);
        assertEquals("new version", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    /**
     * Only HEAD.* query pairs move to requestProperties, in their order, joined by '&' and still
     * percent-encoded. Other pairs stay in the URL, the suffix comes from the path, and a URL
     * without a query gives an empty string.
     */
    @Test
    public void downloadExtrasSplitUrlSuffixAndHeadProperties() {
        Bundle plain = new Bundle();
        GetControls.putDownloadBundleExtras(plain, "http://push.example:9080/files/app.apk");
        assertEquals("http://push.example:9080/files/app.apk", plain.getString("url"));
        assertEquals("apk", plain.getString("fileSuffix"));
        assertEquals("", plain.getString("requestProperties"));

        Bundle query = new Bundle();
        GetControls.putDownloadBundleExtras(query,
                "http://push.example:9080/files/app.apk?id=7&HEAD.Cookie=a%3Db&lang=en&HEAD.Referer=x");
        assertEquals("http://push.example:9080/files/app?id=7&lang=en", query.getString("url"));
        assertEquals("apk", query.getString("fileSuffix"));
        assertEquals("HEAD.Cookie=a%3Db&HEAD.Referer=x", query.getString("requestProperties"));
    }
}
