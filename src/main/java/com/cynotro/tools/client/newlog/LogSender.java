/*
 * Uploads the saved event log, and an install-info record that is sent once, to a log receiver by
 * HTTP POST with zip-compressed bodies. send checks the file and the active network on the calling
 * thread. It then starts a new thread that posts the event file at most once successfully per
 * calendar day, and posts the install info until one post succeeds. Both outcomes are recorded in
 * the "log_pref" SharedPreferences. Every upload goes through post, which compresses the text with
 * zipBytes and counts only HTTP 200 as success; the event file is deleted after its own successful
 * upload.
 */
package com.cynotro.tools.client.newlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynotro.tools.client.EnvInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志发送器
 */
public class LogSender {

    private static LogSender ourInstance = null;
    private static String logReceiverUrl = "http://log.example/ocean/logreceiver";
    /**
     * Connect and socket-read timeouts in milliseconds, 5 seconds each, applied to every post.
     */
    private static int connectTimeOut = 5 * 1000;
    private static int readTimeOut = 5 * 1000;

    private Context context;
    private EnvInfo envInfo;

    /**
     * Assigned inside the worker thread on each send, then read and edited there.
     */
    SharedPreferences sp;

    public static synchronized LogSender getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new LogSender(context);
        }
        return ourInstance;
    }

    private LogSender(Context context) {
        this.context = context;
        envInfo = EnvInfo.getEnvInfo(context);
    }

    /**
     * 发送事件日志
     * 
     * @param eventLogFile
     *            日志文件
     */
    public void send(final File eventLogFile) {
        // With no readable file, send returns at once, so the install-info upload, which is only
        // tried from here, is skipped too.
        if (!eventLogFile.exists() || !eventLogFile.canRead()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo net = cm.getActiveNetworkInfo();

        // Without an active network that is both connected and available, send returns before
        // starting a thread, so nothing is recorded and the next send tries again.
        if (net == null || !net.isConnected() || !net.isAvailable()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The yyyyMMdd day key is compared with the day of the last successful event
                // upload; a failed upload leaves the stored key unchanged, so a later send on the
                // same day retries.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String todayDate = sdf.format(new Date());
                
                sp = context.getSharedPreferences("log_pref", Context.MODE_PRIVATE);
                String eventLogSendDate = sp.getString("eventLogSendDate", "");

                // 检查当天事件日志是否已经上传成功
                if (!todayDate.equals(eventLogSendDate)) { // 没有上传成功
                    // 尝试上传
                    if (sendEventLog(eventLogFile)) {
                        // 记录上传成功时间
                        sp.edit().putString("eventLogSendDate", todayDate)
                                .commit();
                    }
                }

                // 检查安装信息是否已经上传成功
                boolean hasSendInfo = sp.getBoolean("hasSendInfo", false);
                // The flag is set only after sendInfoLog succeeds, so a failed post is retried on
                // every later send that passes the file and network checks.
                if (!hasSendInfo) {// 没有上传成功
                    // 尝试上传
                    if (sendInfoLog()) {
                        sp.edit().putBoolean("hasSendInfo", true).commit();
                    }
                }
            }
        }).start();
    }

    /**
     * 发送安装信息
     * 
     * @return true 成功 false 失败
     */
    private boolean sendInfoLog() {
        // The body is a one-element array holding the info object, posted under the database name
        // "info".
        JSONObject info = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            info.put("time", System.currentTimeMillis());
            info.put("usr", envInfo.getJsonUserId());
            info.put("dev", envInfo.getDeviceInfo());
            info.put("app", envInfo.getAppInfo());
            array.put(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, array.put is skipped and the empty array "[]" is still posted.
        return post(array.toString(), "info");
    }

    /**
     * 发送事件日志
     * 
     * @param eventLogFile
     *            日志文件
     * @return true 成功 false 失败
     */
    private boolean sendEventLog(File eventLogFile) {
        String logData = readEventLog(eventLogFile);
        if (logData == null) {
            return false;
        }
        // The database name is the package name with its dots removed; for example com.a.b becomes
        // comab.
        boolean isSend = post(logData, envInfo.getPkgName()
                .replaceAll("\\.", ""));

        if (isSend) {
            try {
                // Once the file is deleted, LogSaver creates a new one on its next write, and its
                // size cap starts again from zero.
                eventLogFile.delete();
            } catch (Exception e) {
            }
        }
        return isSend;
    }

    /**
     * 读取事件日志文件
     * 
     * @param eventLogFile
     *            日志文件
     * @return JSONArray格式日志
     */
    private String readEventLog(File eventLogFile) {
        // Every line must parse as a JSON object. Any parse or read error returns null, so nothing
        // is posted and the file is kept for a later try.
        JSONArray jsonArray = new JSONArray();
        try {
            FileInputStream fileIS = new FileInputStream(eventLogFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fileIS));
            String line;
            while ((line = br.readLine()) != null) {
                JSONObject jsonObject = new JSONObject(line);
                jsonArray.put(jsonObject);
            }
            br.close();
            fileIS.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonArray.toString();
    }

    /**
     * 发送请求
     * 
     * @param data
     *            请求内容
     * @param dbName
     *            请求逻辑库名
     * @return 服务器返回200时 true, 否则 false
     */
    private boolean post(String data, String dbName) {
        // getBytes() encodes with the platform default charset before compression.
        byte[] byteArray = zipBytes(data.getBytes());

        if (byteArray != null) {
            ByteArrayEntity entity = new ByteArrayEntity(byteArray);
            entity.setContentType("application/octet-stream");
            HttpPost httpPost = new HttpPost(logReceiverUrl
                    + "?databaseName=" + dbName);
            httpPost.setEntity(entity);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectTimeOut);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), readTimeOut);
            try {
                // Only status 200 counts as success; any other status, or any exception during
                // execute, returns false.
                if (httpClient.execute(httpPost).getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 压缩
     * 
     * @param data
     *            原始数据
     * @return 压缩后的数据
     */
    private static byte[] zipBytes(byte[] data) {
        ByteArrayOutputStream out = null;
        BufferedOutputStream bfout = null;
        ZipOutputStream zipout = null;
        byte[] backdata = null;
        try {
            out = new ByteArrayOutputStream(data.length);
            bfout = new BufferedOutputStream(out);

            zipout = new ZipOutputStream(bfout);
            // A single DEFLATED entry named after the uncompressed byte count; for example, 512
            // bytes of input gives an entry named "512" with its size set to 512.
            ZipEntry zipe = new ZipEntry(String.valueOf(data.length));
            zipe.setMethod(ZipEntry.DEFLATED);

            zipe.setSize(data.length);
            zipout.putNextEntry(zipe);
            zipout.write(data, 0, data.length);
            zipout.flush();
            bfout.flush();
            out.flush();
            // Closing zipout finishes the entry and writes the archive's central directory, so
            // toByteArray must come after this close to get a complete archive.
            zipout.close();

            backdata = out.toByteArray();
            out.close();
            bfout.close();
        } catch (IOException e) {
        }
        // backdata stays null if an IOException happens before toByteArray, and post then returns
        // false.
        return backdata;
    }
}
