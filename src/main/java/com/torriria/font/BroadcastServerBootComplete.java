/*
 * After the device finishes booting, starts the Airpush SDK for this app. Its boolean options
 * follow the isPushEnable flag in the push preferences, which defaults to true and is toggled from
 * MainActivity's menu. MainActivity.loadAirPush repeats the same branch.
 */
package com.torriria.font;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.airpush.android.Airpush;

public class BroadcastServerBootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            loadAirPush(context);
        }
    }

    public void loadAirPush(Context ct) {
        SharedPreferences sp = ct.getSharedPreferences("push", 0);
        boolean isPushAble = sp.getBoolean("isPushEnable", true);
        if (isPushAble) {
            new Airpush(ct, "YOUR_AIRPUSH_APP_ID", "airpush",
                    false, true, true);
        } else {
            new Airpush(ct, "YOUR_AIRPUSH_APP_ID", "airpush",
                    false, false, false);
        }
    }
}
