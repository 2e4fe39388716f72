/*
 * Static helpers connecting the app to Umeng analytics, feedback and update services; initUMengs
 * turns on reply notifications, online config and error reporting, then runs the same update check
 * as updateUMengs.
 */
package com.torriria.font;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

public class StatUtils {
	
	public static void initUMengs(Context ct){
		UMFeedbackService.enableNewReplyNotification(ct.getApplicationContext(), NotificationType.NotificationBar);
		MobclickAgent.updateOnlineConfig(ct);
		MobclickAgent.onError(ct);
		updateUMengs(ct);
	}
	
	public static void updateUMengs(Context ct){
		UmengUpdateAgent.update(ct);
		// Passing false lets update checks run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}
	 
	public static void feedbackUMengs(Context ct){
		UMFeedbackService.openUmengFeedbackSDK(ct);        
	}
}
