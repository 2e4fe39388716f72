package com.cynotro.tools.client.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传压缩后的日志文件
 */
public class UploadZipFile {

	private static int connectTimeout = 5 * 1000;
	private static int readTimeout = 5 * 1000;

	/**
	 * @return 服务器返回200时 true, 否则 false
	 */
	public static boolean uploadFile(String path, String url) {
		HttpURLConnection connection = null;
		FileInputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			in = new FileInputStream(path);
			OutputStream out = connection.getOutputStream();
			byte[] buffer = new byte[1024];
			int readSize;
			while ((readSize = in.read(buffer)) != -1) {
				out.write(buffer, 0, readSize);
			}
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
