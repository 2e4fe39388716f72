package com.cynotro.tools.client.utils;

/**
 * Compile-time switches. XMLog reads IsLoggable and IsLogInFile.
 */
public class Configs {
	// whether to log information
	public static final boolean IsLoggable = true;
	// if the log is open, then decide the log put in file or not
	public static final boolean IsLogInFile = true;
    public static final boolean IsRecordInExternalStorage = true;
}
