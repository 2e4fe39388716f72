// Stand-in for the Umeng update SDK (an analytics service, not rebuilt): it only logs what it was asked.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update");
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.i("UmengUpdateAgent", "setUpdateOnlyWifi " + onlyWifi);
    }
}
