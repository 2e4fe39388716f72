package com.velnolio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cynotro.tools.client.GetControls;
import com.cynotro.tools.client.R;
import com.velnolio.service.DownloadService;

import java.io.InputStream;
import java.net.URL;

/**
 * Receives the alarms set by GetPush. It either posts the push notification or runs the next
 * fetch, then stops itself.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent.getAction().equals(GetPush.ACTION_SHOW_CONTENT)) {
            PushBean p = (PushBean) intent
                    .getSerializableExtra("push");
            if (p != null) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification nf = new Notification(
                        R.drawable.client_notification, p.getTitle(),
                        System.currentTimeMillis());
                nf.flags |= Notification.FLAG_AUTO_CANCEL;
                PendingIntent pendingIntent = null;
                // A repeated title replaces the earlier notification. The same number is the
                // request code of the click intent.
                int notifyId = p.getTitle().hashCode();
                // pType picks the click action. Any other type goes to the listener, and no
                // notification is posted because pendingIntent stays null.
                if (GetPush.BROWSER.equals(p.getPushType())) {
                    pendingIntent = openUrl(notifyId, p.getContent());
                } else if (GetPush.APP.equals(p.getPushType())) {
                    pendingIntent = openActivity(notifyId, p.getContent());
                } else if (GetPush.DOWNLOAD.equals(p.getPushType())) {
                    pendingIntent = startDownService(notifyId, p.getTitle(),
                            p.getContent());
                } else {
                    if (GetPush.wapsPushListener != null) {
                        try {
                            GetPush.wapsPushListener.onWapsPushRequired();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (pendingIntent != null) {
                    // A blank icon URL gets the standard layout. Otherwise a custom view shows the
                    // fetched icon.
                    if (p.getIconUrl() == null
                            || p.getIconUrl().trim().length() == 0) {
                        nf.setLatestEventInfo(this, p.getTitle(), p.getDesc(),
                                pendingIntent);
                    } else {
                        RemoteViews contentView = new RemoteViews(
                                getPackageName(),
                                R.layout.client_notification_content_view);
                        contentView.setTextViewText(R.id.title, p.getTitle());
                        contentView.setTextViewText(R.id.text, p.getDesc());
                        Bitmap icon = null;
                        try {
                            // Any failure opening or decoding the icon leaves it null, and the
                            // default app icon is shown instead.
                            InputStream iconStream = new URL(p.getIconUrl()).openStream();
                            icon = BitmapFactory.decodeStream(iconStream);
                            iconStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (icon != null) {
                            contentView.setImageViewBitmap(R.id.icon, icon);
                        } else {
                            contentView.setImageViewResource(R.id.icon,
                                    android.R.drawable.sym_def_app_icon);
                        }
                        contentView.setLong(R.id.time, "setTime", nf.when);
                        nf.contentView = contentView;
                        nf.contentIntent = pendingIntent;
                    }
                    nm.notify(notifyId, nf);
                }
            }
        } else if (intent.getAction().equals(GetPush.ACTION_AUTO_REQ)) {
            GetPush.continueGetPush(PushService.this);
        }
        // The service stops after every command; the posted notification and the alarms outlive
        // it.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The content is a URI handed to whichever app handles ACTION_VIEW.
     */
    private PendingIntent openUrl(int requestCode, String content) {
        Uri uri = Uri.parse(content);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                requestCode, it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    private PendingIntent openActivity(int requestCode, String content) {
        Intent it = new Intent();
        // The content must be a fully qualified class name, and the package is the text before the
        // last dot. For example, "a.b.Main" gives package "a.b". Content without a dot throws
        // here.
        String pack = content.substring(0, content.lastIndexOf("."));
        it.setComponent(new ComponentName(pack, content));
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                requestCode, it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Clicking starts DownloadService with the save folder "push". The other extras come from
     * putDownloadBundleExtras using the content.
     */
    private PendingIntent startDownService(int requestCode, String title,
            String content) {
        Intent it = new Intent();
        it.setClass(PushService.this, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putString(DownloadService.DOWN_TITLE, title);
        bundle.putString(DownloadService.SAVE_FOLDER, "push");
        GetControls.putDownloadBundleExtras(bundle, content);
        it.putExtras(bundle);
        PendingIntent contentIntent = PendingIntent.getService(this,
                requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
