// Stand-in for the Airpush ad SDK (an ad service, not rebuilt): it only logs what it was asked.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {

    public Airpush(Context context, String appId, String apiKey, boolean test,
            boolean enablePush, boolean enableIcon) {
        Log.i("Airpush", "appId=" + appId + " push=" + enablePush + " icon=" + enableIcon);
    }
}
