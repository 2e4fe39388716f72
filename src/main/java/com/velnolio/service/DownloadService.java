package com.velnolio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cynotro.tools.client.R;
import com.cynotro.tools.client.update.CheckUpdate;
import com.cynotro.tools.client.utils.MemoryStatus;
import com.cynotro.tools.client.utils.XMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Downloads files to external storage, resuming from any partial file. It runs one task per URL,
 * shows a progress notification, and opens the installer for apk files.
 */
public class DownloadService extends Service {
    private NotificationManager manager;

    public static final String DOWN_URL = "url";// 需要下载的地址
    public static final String SAVE_FOLDER = "folder";// 存储的文件夹
                                                      // 默认为download
    public static final String FILE_SUFFIX = "fileSuffix";// 设置你要保存的文件的后缀
                                                          // 不包括.
    public static final String DOWN_TITLE = "title";// 下载通知的标题
    public static final String REQUEST_PROPERTIES = "requestProperties";// 下载请求附加的请求头参数

    private static int connectionTimeout = 20000;
    private static int readTimeout = 20000;
    /**
     * Keyed by URL. A start for a URL already here is ignored until its task finishes.
     */
    private Map<String, DownloadTask> downLoadingMap;// 记录正在下载的任务,防止重复

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        downLoadingMap = new HashMap<String, DownloadTask>();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String url = bundle.getString(DOWN_URL);
                String saveFolder = bundle.getString(SAVE_FOLDER);
                String fileSuffix = bundle.getString(FILE_SUFFIX);
                String downTitle = bundle.getString(DOWN_TITLE);
                String requestProperties = bundle
                        .getString(REQUEST_PROPERTIES);
                XMLog.i("download-params:" + url + " " + fileSuffix + " "
                        + requestProperties);
                // A request with no URL or no external storage is dropped without notice.
                if (url != null && MemoryStatus.externalMemoryAvailable()) {// 检查是否有下载地址和是否有存储卡
                    if (saveFolder == null) {
                        saveFolder = "download";
                    }
                    saveFolder = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + File.separator
                            + saveFolder
                            + "/";
                    if (!new File(saveFolder).exists()) {
                        new File(saveFolder).mkdirs();
                    }
                    // The name is the MD5 of the URL, so the same URL always maps to the same file
                    // and its existing length can be resumed. The suffix is given without the dot.
                    String fileName = saveFolder + getMD5Pass(url);
                    if (fileSuffix != null) {// 如果有后缀
                        fileName += "." + fileSuffix;
                    }
                    // This is 0 when no file exists, and it becomes the resume offset.
                    long size = new File(fileName).length();
                    if (downLoadingMap.get(url) == null) {
                        Notification nf = new Notification(
                                android.R.drawable.stat_sys_download, "",
                                System.currentTimeMillis());
                        RemoteViews rv = new RemoteViews(getPackageName(),
                                R.layout.client_notifpd);
                        rv.setProgressBar(R.id.client_pb, 100, 0, false);
                        if (downTitle != null)
                            rv.setTextViewText(R.id.client_download_title,
                                    downTitle);
                        rv.setTextViewText(R.id.client_have_download, 0 + "%");
                        nf.contentView = rv;
                        PendingIntent contentIntent = PendingIntent.getActivity(
                                DownloadService.this, 0, new Intent(), 0);
                        nf.contentIntent = contentIntent;
                        // The +1 keeps this id apart from a push notification with the same title,
                        // which uses the bare title hash. A null title gives id 1.
                        int notifyId = (downTitle != null ? downTitle.hashCode() : 0) + 1;
                        manager.notify(notifyId, nf);
                        DownloadTask task = new DownloadTask(size, url,
                                fileName, nf, notifyId);
                        task.execute(requestProperties);
                        // Registering after execute still works, because onPostExecute also runs
                        // on the main thread and cannot run before this line.
                        downLoadingMap.put(url, task);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        CheckUpdate.isDownloading = false;
        super.onDestroy();
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {
        long startBytes;
        long totalBytes;
        long downloadedBytes;
        String urlStr;
        String fileName;
        Timer timer;
        Notification nf;
        int notifyId;

        public DownloadTask(long downloadedBytes, String urlStr,
                String fileName, Notification nf, int notifyId) {
            this.startBytes = downloadedBytes;
            this.urlStr = urlStr;
            this.fileName = fileName;
            this.downloadedBytes = downloadedBytes;
            timer = new Timer();
            this.nf = nf;
            this.notifyId = notifyId;
        }

        @Override
        protected String doInBackground(String... args) {
            String downloadState;
            try {
                totalBytes = getTotalFileBytes(args[0]);// 下载总字节数
                // A total of 0 with nothing on disk counts as failure. getTotalFileBytes also
                // returns 0 on any error.
                if (startBytes == 0 && totalBytes == startBytes) {
                    downloadState = "failed";// 下载文件失败
                } else {
                    // Fetches only when the local file is shorter than the reported size, or the
                    // size is unknown (-1). A complete file succeeds without downloading.
                    if (startBytes < totalBytes || totalBytes < 0) {
                        URL url = new URL(urlStr);
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setConnectTimeout(connectionTimeout);
                        connection.setReadTimeout(readTimeout);
                        connection.setRequestProperty("User-Agent", "NetFox");
                        // Resumes from the existing length. For example, 4096 bytes on disk sends
                        // "bytes=4096-".
                        connection.setRequestProperty("Range", "bytes="
                                + startBytes + "-");
                        setProperties(args[0], connection);
                        connection.setDoOutput(true);
                        connection.connect();
                        // Any status other than 206 means the whole body follows, so writing
                        // restarts at offset 0.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            startBytes = 0;
                            downloadedBytes = 0;
                        }

                        BufferedInputStream in = new BufferedInputStream(
                                connection.getInputStream());
                        RandomAccessFile os = new RandomAccessFile(fileName, "rw");
                        os.seek(startBytes);

                        byte buffer[] = new byte[10 * 1024];
                        // Runs on the Timer thread every 2 s starting now; publishProgress hands
                        // the value to the main thread. For example, 512000 of 1024000 bytes gives
                        // 50.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                int value = (int) (downloadedBytes * 1.0 / totalBytes * 100);
                                publishProgress(value);
                            }
                        }, new Date(), 2000);

                        int readSize = 0;
                        while ((readSize = in.read(buffer)) != -1) {
                            // An interrupt stops the copy; the data written so far stays on disk
                            // for a later resume.
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            os.write(buffer, 0, readSize);
                            downloadedBytes += readSize;
                        }
                        timer.cancel();
                        in.close();
                        os.close();
                        connection.disconnect();
                    }
                    downloadState = "success";
                }
            } catch (Exception e) {
                if (timer != null) {
                    timer.cancel();
                }
                e.printStackTrace();
                downloadState = "failed";// 下载文件失败
            }
            return downloadState;
        }

        /**
         * Uses a separate connection only to read Content-Length, which is -1 when the header is
         * absent. Returns 0 on any exception.
         */
        private long getTotalFileBytes(String requestProperties) {
            long totalBytes = 0;
            try {
                URL url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                setProperties(requestProperties, connection);
                connection.setDoOutput(true);
                connection.connect();
                totalBytes = connection.getContentLength();
                connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return totalBytes;
        }

        /**
         * The format is "prefix.key=value&...". The key is the text after its first dot, and the
         * value is URL-decoded as UTF-8. Parts without exactly one '=' are skipped. For example,
         * "h.Accept=text%2Fplain" sets Accept to text/plain.
         */
        private void setProperties(String requestProperties,
                HttpURLConnection connection) {
            if (requestProperties != null
                    && requestProperties.trim().length() > 0) {
                String[] parts = requestProperties.split("&");
                for (String part : parts) {
                    try {
                        String[] keyValues = part.split("=");
                        if (keyValues.length == 2) {
                            String key = keyValues[0].substring(keyValues[0]
                                    .indexOf(".") + 1);// 去除前缀
                            String value = URLDecoder.decode(keyValues[1],
                                    "UTF-8");
                            connection.setRequestProperty(key, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            nf.contentView.setProgressBar(R.id.client_pb, 100, values[0], false);
            nf.contentView.setTextViewText(R.id.client_have_download, values[0]
                    + "%");
            manager.notify(notifyId, nf);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            XMLog.i(result);
            if ("success".equals(result)) {
                // Any name containing "apk", in any case, opens the package installer.
                if (fileName.toLowerCase().contains("apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + fileName),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Stops the service when this task is the only entry left; its entry is removed
                // below.
                if (downLoadingMap == null || downLoadingMap.isEmpty()
                        || (downLoadingMap.size() == 1 && downLoadingMap.containsKey(urlStr))) {
                    DownloadService.this.stopSelf();// 所有下载任务已经完成
                }
                Toast.makeText(DownloadService.this,
                        getString(R.string.client_down_over),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DownloadService.this,
                        getString(R.string.client_download_failed),
                        Toast.LENGTH_SHORT).show();
            }
            CheckUpdate.isDownloading = false;
            // The progress notification is removed on both success and failure.
            manager.cancel(notifyId);
            downLoadingMap.remove(urlStr);
            super.onPostExecute(result);
        }

    };

    /*** MD5加码 生成32位md5码 */
    public String getMD5Pass(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        byte[] byteArray = inStr.getBytes();
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
