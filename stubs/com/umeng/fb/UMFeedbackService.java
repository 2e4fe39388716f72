// Stand-in for the Umeng feedback SDK (an analytics service, not rebuilt): it only logs what it was asked.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i("UMFeedbackService", "enableNewReplyNotification " + type);
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.i("UMFeedbackService", "openUmengFeedbackSDK");
    }
}
