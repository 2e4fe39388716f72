/*
 * Appends JSON event records, one per line, to a file in the app's private files directory, and
 * stops appending once the file reaches a size cap. The first getInstance call builds the only
 * instance. On creation it hands any existing file to the LogSender singleton for upload. log then
 * builds a JSON object from the given pairs plus fixed time, user and version fields, and appends
 * it as one line.
 */
package com.cynotro.tools.client.newlog;

import android.content.Context;

import com.cynotro.tools.client.EnvInfo;

import org.apache.http.NameValuePair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志保存类,单例
 */
public class LogSaver {

    /**
     * Created lazily by getInstance and kept for the life of the process, so the Context passed on
     * the first call is the one every later call uses.
     */
    private static LogSaver instance = null;

    /**
     * 日志件最大100k
     */
    private static long eventLogFileMaxLength = 100 * 1024;// 100k

    /**
     * 日志文件名
     */
    private static String eventLogFileName = "event.txt";

    private Context context;
    private EnvInfo envInfo;

    /**
     * Resolves to the same path that writeEventLog opens by name through openFileOutput, because
     * both point into getFilesDir(); length() on it returns 0 while the file is missing.
     */
    protected File eventLogFile;

    /**
     * 获取单例
     */
    public static synchronized LogSaver getInstance(Context context) {
        if (instance == null) {
            instance = new LogSaver(context);
        }
        return instance;
    }

    /**
     * 私有构造方法
     */
    private LogSaver(Context context) {
        this.context = context;
        // init must finish before log is usable, since log and writeEventLog both use
        // eventLogFile.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        envInfo = EnvInfo.getEnvInfo(context);
        eventLogFile = new File(context.getFilesDir().getAbsolutePath()
                + File.separator + eventLogFileName);
        if (eventLogFile.exists()) {
            // An existing file holds entries from an earlier run, so an upload is tried at
            // startup; LogSender deletes the file only after a successful post.
            LogSender.getInstance(context).send(eventLogFile);
        }
    }

    /**
     * 写日志
     * 
     * @param nameValuePairs
     */
    public void log(NameValuePair... nameValuePairs) {
        long length = eventLogFile.length();
        // The size is checked before writing, so the file can pass the cap by one record: at
        // 102399 bytes a 300-byte record is still appended, giving 102699, and every later call is
        // dropped silently until the file is deleted.
        if (length < eventLogFileMaxLength) {
            writeEventLog(getEventLog(nameValuePairs).toString());
        }
    }

    /**
     * 获取json格式的log
     * 
     * @param nameValuePairs
     *            log项
     */
    private JSONObject getEventLog(NameValuePair... nameValuePairs) {
        JSONObject data = new JSONObject();
        try {
            data.put("t", System.currentTimeMillis() + "");
            data.put("u", envInfo.getJsonUserId());
            data.put("v", envInfo.getVersionCode());
            for (NameValuePair nameValuePair : nameValuePairs) {
                // Caller pairs named t, u or v are skipped so they cannot overwrite the reserved
                // fields; for any other repeated name the later pair wins, because put replaces
                // the earlier value.
                if (!"t".equals(nameValuePair.getName())
                        && !"u".equals(nameValuePair.getName())
                        && !"v".equals(nameValuePair.getName())) {
                    data.put(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
        } catch (JSONException e) {
            // On JSONException the partly filled object is still returned and written.
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 写到文件中
     * 
     * @param content
     *            普通文本
     */
    private void writeEventLog(String content) {
        BufferedWriter writer = null;
        try {
            if (!eventLogFile.exists()) {
                eventLogFile.createNewFile();
            }
            writer = new BufferedWriter(new OutputStreamWriter(context
                    .openFileOutput(eventLogFileName, Context.MODE_APPEND)));
            writer.write(content + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

}
