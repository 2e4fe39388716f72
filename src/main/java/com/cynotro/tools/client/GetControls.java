package com.cynotro.tools.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cynotro.tools.client.utils.HttpUtils;
import com.velnolio.push.GetPush;
import com.velnolio.service.DownloadService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetControls {

	public static final String GET_FAILED = "failed"; // 获取更新信息失败

	public static final String TYPE_ALL = "all"; // 全部类型

	public static final String TYPE_UPDATE = "update"; // 只获取更新状态

	public static final String TYPE_PUSH = "push"; // 只获取推送信息

	public static final int VALUE_FORCE = 0; // 强制更新

	public static final int VALUE_NO_FORCE = 1; // 不强制更新

	public static final int VALUE_NO_UPDATE = 2; // 没有更新

	public static final int VALUE_FAILED = 3; // 与服务器连接失败

	public static String requestControlUrl = "http://push.example:9080/operate/push";

	private static boolean hasUpdate = false;

	private static boolean isForcedUpdate = false;

	private static String url = null;

	public static String desc = null;

	/**
	 * 请求更新
	 * 参数说明：@param context
	 * 参数说明：@param updateListener
	 */
	public static void getControls(Context context,
			UpdateListener updateListener) {
		CheckTask ct = new CheckTask(context, updateListener, null);
		ct.execute("");
	}

	/**
	 * 获取更新信号，同时处理推送相关接口
	 * 参数说明：@param context
	 * 参数说明：@param updateListener
	 * 参数说明：@param wapsPushListener
	 */
	public static void getControls(Context context,
			UpdateListener updateListener, WapsPushListener wapsPushListener) {
		CheckTask ct = new CheckTask(context, updateListener, wapsPushListener);
		ct.execute("");
	}

	public static void forceUpdate(Context context) {
		if (url != null && url.trim().length() > 0) {
			Intent it = new Intent(context, DownloadService.class);
			Bundle b = new Bundle();
			putDownloadBundleExtras(b, url);
			it.putExtras(b);
			context.startService(it);
		}
	}
	

	public static void putDownloadBundleExtras(Bundle b, String u) {
		StringBuilder uBuilder = new StringBuilder();
		StringBuilder hBuilder = new StringBuilder();
		String[] ustr = u.split("\\?");
		if (ustr.length == 2) {
			if (ustr[0].contains(".")) {
				uBuilder.append(ustr[0].substring(0, ustr[0].lastIndexOf(".")));
				b.putString("fileSuffix", ustr[0].substring(
						ustr[0].lastIndexOf(".") + 1, ustr[0].length()));
			} else {
				uBuilder.append(ustr[0]);
			}

			for (String str : ustr[1].split("&")) {
				if (str.contains("HEAD")) {
					hBuilder.append(str).append("&");
				} else {
					if (uBuilder.indexOf("?") == -1) {
						uBuilder.append("?");
					}
					uBuilder.append(str).append("&");
				}
			}
			if (uBuilder.indexOf("&") != -1) {
				uBuilder.deleteCharAt(uBuilder.lastIndexOf("&"));
			}
			if (hBuilder.indexOf("&") != -1) {
				hBuilder.deleteCharAt(hBuilder.lastIndexOf("&"));
			}
		} else {
			uBuilder.append(u);
			b.putString("fileSuffix", u.substring(u.lastIndexOf(".") + 1,
					u.length()));
		}
		b.putString("url", uBuilder.toString());
		b.putString("requestProperties", hBuilder.toString());
	}
	

	/**
	 * 背后的主要方法，请求更新信息
	 * 
	 * @param context
	 * @param type
	 *            类型
	 * @return
	 */
	public static String getJsonString(Context context, String type) {
		String retStr = null;
		EnvInfo envInfo = EnvInfo.getEnvInfo(context);
		if (envInfo != null) {
			JSONObject p = new JSONObject();
			try {
				p.put("type", type);
				p.put("package", envInfo.getPkgName());
				p.put("version", envInfo.getVersionCode());
				p.put("channel", envInfo.getAppKey());
				p.put("phoneType", envInfo.getPhoneType());
				if (envInfo.getUserId() != null) {
					p.put("clientId", envInfo.getUserId());
				} else {
					p.put("clientId", "");
				}
				p.put("lang", envInfo.getLang());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Map<String, String> contentMap = new HashMap<String, String>();
			contentMap.put("param", p.toString());
			retStr = HttpUtils.getWebContentByPost(requestControlUrl,
					contentMap, 5000, 5000);
		}
		return retStr;
	}

	static class CheckTask extends AsyncTask<String, String, String> {
		Context context;
		UpdateListener updateListener;
		WapsPushListener wapsPushListener;

		public CheckTask(Context context, UpdateListener updateListener,
				WapsPushListener wapsPushListener) {
			super();
			this.context = context;
			this.updateListener = updateListener;
			this.wapsPushListener = wapsPushListener;
		}

		@Override
		protected String doInBackground(String... params) {
			return getJsonString(context, TYPE_ALL);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !GET_FAILED.equals(result)) {
				JSONObject dataJson = null;
				try {
					dataJson = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					if (updateListener != null) {
						updateListener.onUpdateReturned(VALUE_FAILED);
					}
					return;
				}

				try {
					hasUpdate = false;
					isForcedUpdate = false;
					if (dataJson.has("hasUpdate")) {
						hasUpdate = dataJson.getBoolean("hasUpdate");
					}
					if (dataJson.has("isForcedUpdate")) {
						isForcedUpdate = dataJson.getBoolean("isForcedUpdate");
					}
					if (dataJson.has("url")) {
						url = dataJson.getString("url");
					}
					if (dataJson.has("desc")) {
						desc = dataJson.getString("desc");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String controlString = null;
				try {
					if (dataJson.has("controlString")) {
						controlString = dataJson.getString("controlString");
					}

					if (controlString != null) {
						for (String entry : controlString.split(",")) {
							String[] strs = entry.split("=");
							if (strs.length == 2) {
								EnvInfo
										.getEnvInfo(context)
										.getControlMap()
										.put(strs[0],
												strs[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isForcedUpdate && hasUpdate) {
					// 强制更新
					if (updateListener != null) {
						updateListener.onUpdateReturned(VALUE_FORCE);
					}
				} else if (hasUpdate) {
					// 不强制更新
					if (updateListener != null) {
						updateListener.onUpdateReturned(VALUE_NO_FORCE);
					}
				} else {
					// 没有更新
					if (updateListener != null) {
						updateListener.onUpdateReturned(VALUE_NO_UPDATE);
					}
				}
				// 推送部分
				GetPush.wapsPushListener = wapsPushListener;
				GetPush.getPushByJson(context, result);
			} else {
				// 更新失败
				if (updateListener != null) {
					updateListener.onUpdateReturned(VALUE_FAILED);
				}
			}
			super.onPostExecute(result);
		}
	}
}
