/*
 * Fetches a cross-promotion recommendation from a web service and, if warranted, opens
 * RecommendActivity after a delay. loadRecommend checks connectivity, then on a worker thread
 * calls getRecommendPackage for the HTTP GET and JSON parse and isPackInstalled to check the
 * target package. The launch is posted back through a Handler made on the calling thread. The
 * static recommend field is written by the worker and read by the posted task.
 */
package net.renmerex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.cynotro.tools.client.utils.HttpUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RenmeRex {

    /**
     * Milliseconds, so both the connect and read limits are ten seconds.
     */
    private static int connectTimeout = 10 * 1000;
    private static int readTimeout = 10 * 1000;
    private static Recommend recommend;

    public static void loadRecommend(final Context ct, long delayShowTime) {
        // Negative delays are clamped so postDelayed runs the task at once instead.
        if (delayShowTime < 0) {
            delayShowTime = 0;
        }

        if (isNetworkConnected(ct)) {
            // Created on the calling thread so the activity launch runs back on that thread's
            // looper, which that thread must have.
            final Handler handler = new Handler();
            final long delay = delayShowTime;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = ct.getSharedPreferences(
                            "recommend", 0);
                    // The default of -1 means nothing was dismissed; with a stored 3, version 4 is
                    // shown but version 3 is not.
                    int neverCode = prefs.getInt("neverCode", -1);
                    recommend = getRecommendPackage(ct);

                    boolean installed = recommend == null ? false
                            : isPackInstalled(ct, recommend.getPackName());
                    // Show only if not installed and the user has not dismissed this version
                    if ((recommend != null && !installed) && neverCode < recommend.getVersion()) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(ct, RecommendActivity.class);
                                intent.putExtra("obj", recommend);
                                ct.startActivity(intent);
                            }
                        };
                        // The delay counts from when the network work finishes, not from when
                        // loadRecommend was called.
                        handler.postDelayed(task, delay);
                    }
                }
            }).start();
        }
    }

    static Recommend getRecommendPackage(Context ct) {
        Recommend recommend = null;

        // The app's own package name and the device language pick which recommendation the server
        // returns.
        String url = "http://cross.example/renmerex/cross?id="
                + ct.getPackageName() + "&lang="
                + Locale.getDefault().getLanguage();
        String retStr = HttpUtils.getWebContentByGet(url, connectTimeout,
                readTimeout);
        // Any response containing "error" anywhere, or no response at all, yields null.
        if (retStr != null && !retStr.contains("error")) {
            try {
                JSONObject obj = new JSONObject(retStr);
                recommend = new Recommend();
                recommend.setTitle(obj.getString("title"));
                recommend.setContent(obj.getString("content"));
                recommend.setPackName(obj.getString("package_name"));
                recommend.setVersion(obj.getInt("version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recommend;
    }

    static boolean isPackInstalled(Context ct, String packName) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra details; a missing package throws and leaves packageInfo
            // null.
            packageInfo = ct.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below treats as offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable() && ni.isConnected();
    }
}
