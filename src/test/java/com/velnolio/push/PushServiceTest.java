package com.velnolio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cynotro.tools.client.R;
import com.cynotro.tools.client.WapsPushListener;
import com.velnolio.service.DownloadService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Rule
    public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private boolean wapsCalled;

    /**
     * cDelayShowTime is always 5 here, which show() relies on. pIcon is left out entirely when
     * icon is null.
     */
    private static String push(String type, String content, String icon, boolean autoReq, int interval) {
        return "{\"cIntervalTime\":" + interval + ",\"cIsAutoReq\":" + autoReq + ",\"cDelayShowTime\":5,"
                + "\"cIsShowPush\":true,\"pType\":\"" + type + "\",\"pTitle\":\"Title " + type
                + "\",\"pDesc\":\"Desc " + type + "\",\"pContent\":\"" + content + "\""
                + (icon == null ? "" : ",\"pIcon\":\"" + icon + "\"") + "}";
    }

    /** Hands the reply to GetPush and runs the alarm it sets through PushService; returns the notification. */
    private Notification show(String reply) throws Exception {
        GetPush.getPushByJson(app, reply);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A cDelayShowTime of 5 puts the alarm about 5000 ms ahead, so the delay is in seconds.
        // One second of slack covers the test's own running time.
        assertEquals(5000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GetPush.ACTION_SHOW_CONTENT, intent.getAction());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        // The notification id is the hash of pTitle, so each push here has its own title and its
        // own notification.
        return shadowOf(nm).getNotification(new JSONObject(reply).getString("pTitle").hashCode());
    }

    @Test
    public void pushesPostTheirNotificationAndWapsCallsTheListener() throws Exception {
        Notification browser = show(push("browser", "http://example.org/news", null, false, 60));
        assertEquals("Title browser", browser.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("http://example.org/news", shadowOf(browser.contentIntent).getSavedIntent().getDataString());

        Notification app = show(push("app", "com.example.sms.MainActivity", null, false, 60));
        assertEquals("com.example.sms", shadowOf(app.contentIntent).getSavedIntent().getComponent().getPackageName());

        // The icon reply must exist before show(), because the download push fetches the icon
        // while it is shown. It is the first request the server sees.
        standIn.reply("/icons/sms.png", new byte[] { 1, 2, 3 });
        Notification download = show(push("download", "http://push.example:9080/files/sms.apk",
                "http://push.example:9080/icons/sms.png", false, 60));
        Intent service = shadowOf(download.contentIntent).getSavedIntent();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("Title download", service.getStringExtra(DownloadService.DOWN_TITLE));
        assertEquals("push", service.getStringExtra(DownloadService.SAVE_FOLDER));
        assertEquals(R.layout.client_notification_content_view, download.contentView.getLayoutId());
        assertEquals("/icons/sms.png", standIn.server.requests.get(0).path);

        GetPush.wapsPushListener = new WapsPushListener() {
            public void onWapsPushRequired() {
                wapsCalled = true;
            }
        };
        // A waps push posts no notification and only calls the listener, so show() gives null. The
        // listener must be set before this call.
        assertNull(show(push("waps", "", null, false, 60)));
        assertTrue(wapsCalled);
    }

    @Test
    public void autoRequestWaitsAtLeastTwentySecondsThenAsksAgain() throws Exception {
        // cIsShowPush false leaves only the auto-request alarm. The interval of 5 seconds is
        // raised to 20 seconds, as the next checks show.
        GetPush.getPushByJson(app, "{\"cIntervalTime\":5,\"cIsAutoReq\":true,\"cDelayShowTime\":0,\"cIsShowPush\":false}");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(20000, scheduled.get(0).triggerAtTime - System.currentTimeMillis(), 1000);
        Intent intent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(GetPush.ACTION_AUTO_REQ, intent.getAction());

        // The reply must be in place before the service runs. The request is sent off the main
        // thread, so waitFor polls until it arrives.
        standIn.reply("/operate/push", "{\"cIntervalTime\":60,\"cIsAutoReq\":false,\"cDelayShowTime\":0,\"cIsShowPush\":false}");
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        StandIn.waitFor(() -> standIn.server.requests.size() == 1);
        // The request body is a form whose "param" field holds JSON, and its type is "push".
        assertEquals("push", new JSONObject(standIn.param("/operate/push")).getString("type"));
    }

    @Test
    public void getPushInThreadFetchesThePushAndSchedulesIt() throws Exception {
        standIn.reply("/operate/push", push("browser", "http://example.org/", null, false, 60));
        // The fetch runs off the main thread, so the alarm only shows up after waitFor has polled.
        GetPush.getPushInThread(app, null);
        StandIn.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(GetPush.ACTION_SHOW_CONTENT,
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
