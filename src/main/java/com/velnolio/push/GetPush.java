package com.velnolio.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cynotro.tools.client.GetControls;
import com.cynotro.tools.client.WapsPushListener;
import com.cynotro.tools.client.utils.XMLog;

import org.json.JSONObject;

/**
 * 用来解析 push json串
 */
public class GetPush {
    /**
     * Guards against a second polling loop. Set when a fetch starts, and cleared only when a
     * parsed response turns auto-request off.
     */
    private static boolean isPushStart = false;
    private static AlarmManager am;
    private static PendingIntent reqIntent;
    public static final String ACTION_AUTO_REQ = "autoReq";// intent的动作
    public static final String ACTION_SHOW_CONTENT = "showContent";// intent的动作

    protected static final String APP = "app";
    protected static final String BROWSER = "browser";
    protected static final String DOWNLOAD = "download";
    protected static final String WAPS_PUSH = "waps";

    public static WapsPushListener wapsPushListener;

    private synchronized static boolean isPushStart() {
        return isPushStart;
    }

    private synchronized static void setPushStart(boolean isPushStart) {
        GetPush.isPushStart = isPushStart;
    }

    /**
     * 开线程获取推送
     * 
     * @param ct
     */
    public static void getPushInThread(final Context ct) {
        if (!isPushStart()) {
            am = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
            // The fetch runs on a new thread so the caller is not held up by it.
            new Thread(new Runnable() {
                public void run() {
                    String push = GetControls.getJsonString(ct, GetControls.TYPE_PUSH);
                    GetPush.getPushByJson(ct, push);
                }
            }).start();
            setPushStart(true);
        }
    }

    /**
     * 开线程获取推送
     * 
     * @param ct
     * @param wl
     */
    public static void getPushInThread(final Context ct, WapsPushListener wl) {
        if (!isPushStart()) {
            am = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
            // Only the first non-null listener is kept; later calls never replace it.
            if (wapsPushListener == null && wl != null) {
                wapsPushListener = wl;
            }
            new Thread(new Runnable() {
                public void run() {
                    String push = GetControls.getJsonString(ct, GetControls.TYPE_PUSH);
                    GetPush.getPushByJson(ct, push);
                }
            }).start();
            setPushStart(true);
        }
    }

    /**
     * Called by PushService on each auto-request alarm. It leaves isPushStart as it is, so the
     * loop keeps the flag set.
     */
    protected static void continueGetPush(final Context ct) {
        new Thread(new Runnable() {
            public void run() {
                String push = GetControls.getJsonString(ct, GetControls.TYPE_PUSH);
                GetPush.getPushByJson(ct, push);
            }
        }).start();
    }

    /**
     * Parses one push response, then schedules the show alarm and the next-request alarm. A null
     * or GET_FAILED response schedules nothing and leaves the start flag unchanged.
     */
    public static void getPushByJson(Context ctx, String retStr) {
        am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (retStr != null)
            XMLog.i(":push-retStr", retStr);
        if (retStr != null && !GetControls.GET_FAILED.equals(retStr)) {
            PushBean pm = new PushBean();
            try {
                JSONObject jb = new JSONObject(retStr);
                // 多久重新请求一次
                pm.setInterval(jb.getInt("cIntervalTime"));
                // The interval is in seconds with a floor of 20. A value of 5 becomes 20, so the
                // next request fires 20000 ms later.
                if (pm.getInterval() < 20) {
                    pm.setInterval(20);// 最短20秒
                }
                pm.setAutoReq(jb.getBoolean("cIsAutoReq"));
                pm.setDelayShowTime(jb.getInt("cDelayShowTime"));
                pm.setShow(jb.getBoolean("cIsShowPush"));
                // The p* keys are required only when showing. If any is missing, the whole push is
                // treated as not shown. pIcon is optional.
                if (pm.isShow()) {
                    pm.setPushType(jb.getString("pType"));
                    pm.setTitle(jb.getString("pTitle"));
                    pm.setDesc(jb.getString("pDesc"));
                    pm.setContent(jb.getString("pContent"));
                    if (jb.has("pIcon")) {
                        try {
                            String iconUrl = jb.getString("pIcon");
                            pm.setIconUrl(iconUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fields read before the failing key keep their values, so auto-request may still
                // be rescheduled.
                pm.setShow(false);
            }
            try {
                XMLog.i(":isShowPush", pm.isShow() + " ");
                if (pm.isShow()) {
                    Intent i = new Intent();
                    i.setAction(ACTION_SHOW_CONTENT);
                    i.setClass(ctx, PushService.class);
                    i.putExtra("push", pm);
                    // The request code comes from the description hash. Pushes with different
                    // descriptions get separate alarms, and an equal description replaces the
                    // earlier pending one.
                    int hashCode = pm.getDesc().hashCode();
                    PendingIntent pi = PendingIntent.getService(ctx, hashCode,
                            i, PendingIntent.FLAG_UPDATE_CURRENT);// 为不同的推送开启
                    // The delay is in seconds, so 30 becomes an alarm 30000 ms from now.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + pm.getDelayShowTime() * 1000, pi);
                }
                XMLog.i(":isAutoReqPush", pm.isAutoReq() + " ");
                if (pm.isAutoReq()) {
                    Intent i = new Intent();
                    i.setAction(ACTION_AUTO_REQ);
                    i.setClass(ctx, PushService.class);
                    i.putExtra("push", pm);
                    // Request code 0 is fixed, so each reschedule replaces the previous request
                    // alarm and at most one is pending.
                    reqIntent = PendingIntent.getService(ctx, 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + pm.getInterval() * 1000, reqIntent);
                } else {
                    // Clearing the flag lets the next getPushInThread call start polling again.
                    setPushStart(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
