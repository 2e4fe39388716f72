// Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): it only logs what it was asked.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
        Log.i("MobclickAgent", "updateOnlineConfig");
    }

    public static void onError(Context context) {
        Log.i("MobclickAgent", "onError");
    }

    public static void onResume(Context context) {
        Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }
}
