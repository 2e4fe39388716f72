package com.cynotro.tools.client.utils;

import android.os.Environment;

public class MemoryStatus {

	// 是否有可用的存储卡
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
