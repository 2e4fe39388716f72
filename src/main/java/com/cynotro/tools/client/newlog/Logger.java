/*
 * A static entry point that passes event pairs to the LogSaver singleton, creating it on first
 * use.
 */
package com.cynotro.tools.client.newlog;

import android.content.Context;

import org.apache.http.NameValuePair;

/**
 * 日志类
 */
public class Logger {
    /**
     * 写日志
     * @param nameValuePairs 日志项
     */
    public static void log(Context context,NameValuePair... nameValuePairs)
            throws RuntimeException {
        LogSaver.getInstance(context).log(nameValuePairs);
    }
}
