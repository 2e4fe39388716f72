/*
 * Logs a message to logcat under the tag XM, optionally with a sub-tag appended, and, when file
 * logging is on, also appends the bare message as one line to a file in the external storage root.
 * Every level method checks the loggable switch, copied from Configs when the class loads, then
 * writes to logcat and calls record. record itself checks only Configs.IsLogInFile, and the file
 * line carries neither the tag nor the level.
 */
package com.cynotro.tools.client.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XMLog {
	
	private static final String tag = "XM";
	private static boolean loggable = Configs.IsLoggable;
	
	private static String logfilename = null;
	
	/**
	 * Opens, appends and closes the file on every call. When the storage root is not writable the
	 * message is dropped without notice, and an IOException is only reported to logcat.
	 */
	public static void record(String msg) {
		if (Configs.IsLogInFile) {
			try {
				if (logfilename == null) {
					logfilename = Consts.XMLogFile;
				}
				File root = Environment.getExternalStorageDirectory();
				if (root.canWrite()) {
					File logFile = new File(root, logfilename);
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
					FileWriter logWriter = new FileWriter(logFile, true);
					BufferedWriter out = new BufferedWriter(logWriter);
					try {
						out.write(msg + "\n");
					} finally {
						out.close();
					}
				}
			} catch (IOException e) {
				Log.e(tag, "Could not write file " + e.getMessage());
			}
		}
	}
	
	public static void i(String msg) {
		if (loggable) {
			Log.i(tag, msg);
			record(msg);
		}
	}
	
	public static void withTime(String msg) {
		// Appends whole minutes since the Unix epoch; the long divisions already truncate, so the
		// floor changes nothing.
		i(msg + " Time: " + (int) Math.floor(System.currentTimeMillis() / 1000 / 60));
	}
	
	public static void d(String msg) {
		if (loggable) {
			Log.d(tag, msg);
			record(msg);
		}
	}
	
	public static void e(String msg) {
		if (loggable) {
			Log.e(tag, msg);
			record(msg);
		}
	}
	
	public static void v(String msg) {
		if (loggable) {
			Log.v(tag, msg);
			record(msg);
		}
	}
	
	public static void w(String msg) {
		if (loggable) {
			Log.w(tag, msg);
			record(msg);
		}
	}
	
	public static void i(String subTag, String msg) {
		if (loggable) {
			Log.i(tag + subTag, msg);
			record(msg);
		}
	}
	
	public static void d(String subTag, String msg) {
		if (loggable) {
			Log.d(tag + subTag, msg);
			record(msg);
		}
	}
	
	public static void e(String subTag, String msg) {
		if (loggable) {
			Log.e(tag + subTag, msg);
			record(msg);
		}
	}
	
	public static void v(String subTag, String msg) {
		if (loggable) {
			Log.v(tag + subTag, msg);
			record(msg);
		}
	}
	
	public static void w(String subTag, String msg) {
		if (loggable) {
			Log.w(tag + subTag, msg);
			record(msg);
		}
	}
}
