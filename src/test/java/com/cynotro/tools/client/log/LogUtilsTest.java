package com.cynotro.tools.client.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    private static final String RECEIVER = "/AlLlogReceive/logreceive";

    @Rule
    public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The LogBook that a request carried, unzipped. */
    static byte[] unzip(StandInServer.Request request, String entry) throws Exception {
        // Checks the name of the first zip entry, then returns that entry's bytes.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.body));
        assertEquals(entry, zip.getNextEntry().getName());
        return zip.readAllBytes();
    }

    private void write(String name, String content) throws Exception {
        Files.write(new File(app.getFilesDir(), name).toPath(), content.getBytes("UTF-8"));
    }

    @Test
    public void startSendsThePreviousLogsAndInfoThenEventsAndStepsAreRecorded() throws Exception {
        // what the previous run left
        write("event.txt", "1,1700000000,share,sms;");
        // Event records are "acc,date,eventId,label;" and step records are "step,date,activity;",
        // as the assertions below read them.
        write("step.txt", "onCreate,1700000001,.MainActivity;");
        standIn.reply(RECEIVER, "");
        SharedPreferences sp = app.getSharedPreferences("log_pref", 0);
        sp.edit().putBoolean("isStepFileFull", true).putBoolean("isEventFileFull", true).commit();

        LogUtils log = LogUtils.getInstance(app);
        // The info post goes last (see 353), so its flag marks the point where both send dates are
        // written and the logs deleted.
        StandIn.waitFor(() -> sp.getBoolean("hasSendInfo", false));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today, sp.getString("stepLogSendDate", ""));
        assertEquals(today, sp.getString("eventLogSendDate", ""));
        assertFalse(new File(app.getFilesDir(), "event.txt").exists());
        assertFalse(new File(app.getFilesDir(), "step.txt").exists());
        List<StandInServer.Request> sent = standIn.server.requests;
        // The order is step log, event log, then info, and the first carries the package and IMEI
        // query.
        assertEquals(3, sent.size());
        assertEquals("productpackage=com.torriria.font&appimei=imei", sent.get(0).query);

        AddLogToProtobuf.UserLog steps = AddLogToProtobuf.LogBook.parseFrom(unzip(sent.get(0), "step.dat")).getUserLog(0);
        assertEquals("font_default", steps.getUserId().getAppKey());
        assertEquals("onCreate", steps.getUserTime(0).getStep());
        assertEquals(1700000001L, steps.getUserTime(0).getDate());
        assertEquals(".MainActivity", steps.getUserTime(0).getActivity());
        AddLogToProtobuf.UserLog events = AddLogToProtobuf.LogBook.parseFrom(unzip(sent.get(1), "event.dat")).getUserLog(0);
        assertEquals("share", events.getUserEvent(0).getEventId());
        assertEquals("sms", events.getUserEvent(0).getLabel());
        assertEquals("1", events.getUserEvent(0).getAcc());
        assertEquals(1700000000L, events.getUserEvent(0).getDate());
        // An event's step is always "onEvent"; it is not taken from the file.
        assertEquals("onEvent", events.getUserEvent(0).getStep());
        AddLogToProtobuf.UserLog info = AddLogToProtobuf.LogBook.parseFrom(unzip(sent.get(2), "info.dat")).getUserLog(0);
        assertEquals("1", info.getUserInfo().getVersionName());
        assertEquals("imei", info.getUserId().getImei());

        // this run's records, read back as the next send reads them
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top activity is recorded with the package prefix cut:
        // com.torriria.font.GuideActivity becomes ".GuideActivity".
        task.topActivity = new ComponentName(app, "com.torriria.font.GuideActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        log.logEvent("open", "guide");
        log.logEvent("share", "sms");
        log.logUserStep("onResume");
        List<LogUtils.Event> recorded = log.loadEventFrom(app.openFileInput("event.txt"));
        assertEquals(2, recorded.size());
        assertEquals("open", recorded.get(0).id);
        assertEquals("sms", recorded.get(1).label);
        List<StoreId> stepsRecorded = StoreIdManager.loadFrom(app.openFileInput("step.txt"));
        assertEquals("onResume", stepsRecorded.get(0).getStep());
        assertEquals(".GuideActivity", stepsRecorded.get(0).getActivity());
        // The recorded date is read with Long.parseLong and must be later than the fixture's.
        assertTrue(Long.parseLong(stepsRecorded.get(0).getDate()) > 1700000000L);

        // a failed post keeps the log
        standIn.server.stop();
        // With the server down the send returns false and event.txt stays for the next attempt.
        assertFalse(log.sendUserEventLog());
        assertTrue(new File(app.getFilesDir(), "event.txt").exists());

        // past the size cap the record is marked and the file takes no more
        write("event.txt", new String(new char[50 * 1024 + 1]).replace('\0', 'x') + ";");
        log.logEvent("open", "cap");
        log.logEvent("open", "after");
        String content = new String(Files.readAllBytes(new File(app.getFilesDir(), "event.txt").toPath()), "UTF-8");
        assertTrue(content.endsWith(",open,cap_exceedMaxSize;"));
        assertTrue(sp.getBoolean("isEventFileFull", false));
    }
}
