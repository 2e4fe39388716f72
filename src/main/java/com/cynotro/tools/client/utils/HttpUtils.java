package com.cynotro.tools.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * GET请求，返回内容，失败时返回null
	 */
	public static String getWebContentByGet(String url, int connectTimeout,
			int readTimeout) {
		return getWebContent(url, null, connectTimeout, readTimeout);
	}

	/**
	 * POST表单请求，返回内容，失败时返回null
	 */
	public static String getWebContentByPost(String url,
			Map<String, String> params, int connectTimeout, int readTimeout) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append("&");
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return getWebContent(url, form.toString(), connectTimeout, readTimeout);
	}

	private static String getWebContent(String url, String form,
			int connectTimeout, int readTimeout) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readSize;
			while ((readSize = is.read(buffer)) != -1) {
				content.write(buffer, 0, readSize);
			}
			is.close();
			return content.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
