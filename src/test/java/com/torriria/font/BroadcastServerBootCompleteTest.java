package com.torriria.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BroadcastServerBootCompleteTest {

    @Test
    public void bootSetsAirpushUpAsThePrefSaysAndOtherActionsDoNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast through the registered receiver is only delivered once the main looper is
        // idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals("appId=YOUR_AIRPUSH_APP_ID push=true icon=true", MainActivityTest.lastLog("Airpush"));

        app.getSharedPreferences("push", 0).edit().putBoolean("isPushEnable", false).commit();
        // The pref is read on every boot. With push off, the icon is off too.
        new BroadcastServerBootComplete().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("appId=YOUR_AIRPUSH_APP_ID push=false icon=false", MainActivityTest.lastLog("Airpush"));

        // The reset clears earlier entries, so only output from the screen-on intent counts.
        ShadowLog.reset();
        new BroadcastServerBootComplete().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(ShadowLog.getLogsForTag("Airpush").isEmpty());
    }
}
