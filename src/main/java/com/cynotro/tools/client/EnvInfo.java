package com.cynotro.tools.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvInfo {

	private String appKey = null;

	private String imei = null;

	private String imsi = null;

	private String mac = null;

	private String pkgName = null;

	private int versionCode;

	private String versionName;

	private String phoneType;

	private String lang;

	private Map<String, String> controlMap = new HashMap<String, String>();

	private static EnvInfo info = null;

	private EnvInfo() {
	}

	private static JSONObject deviceInfo = new JSONObject();
	private static JSONObject appInfo = new JSONObject();

	public static synchronized EnvInfo getEnvInfo(Context context) {
		if (info == null) {
			info = new EnvInfo();
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				info.setVersionCode(pinfo.versionCode);
				info.setVersionName(pinfo.versionName);
				info.setPkgName(pinfo.packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				info.setAppKey(metaData.getString("xinmei_app_key"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				info.setImei(tm.getDeviceId());
				info.setImsi(tm.getSubscriberId());
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				info.setMac(wifiInfo.getMacAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (info.getImei() == null) {
				info.setImei("imei");
			}
			if (info.getMac() == null) {
				info.setMac("mac");
			}
			if (info.getImsi() == null) {
				info.setImsi("imsi");
			}
			info.setLang(Locale.getDefault().getLanguage());
			info.setPhoneType(android.os.Build.MODEL);
			initDeviceInfo(context, deviceInfo);
			initAppInfo(context, appInfo);
		}
		return info;
	}

	public String getUserId() {
		return getJsonUserId().toString();
	}

	public JSONObject getAppInfo() {
		try {
			appInfo.put("appKey", this.getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	public JSONObject getDeviceInfo() {
		return deviceInfo;
	}

	public JSONObject getJsonUserId() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("imei", imei);
			jsonObject.put("imsi", imsi);
			jsonObject.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Map<String, String> getControlMap() {
		return controlMap;
	}

	public void setControlMap(Map<String, String> controlMap) {
		this.controlMap = controlMap;
	}

	private static void initDeviceInfo(Context context, JSONObject result) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String phoneType = android.os.Build.MODEL;
		if (null == phoneType) {
			phoneType = "unknown";
		}
		String operator = telephonyManager.getNetworkOperator();
		if (null == operator) {
			operator = "unknown";
		}
		String operatorName = telephonyManager.getNetworkOperatorName();
		if (null == operatorName) {
			operatorName = "unknown";
		}
		String releaseVersion = android.os.Build.VERSION.RELEASE;
		if (releaseVersion == null) {
			releaseVersion = "unknown";
		}
		String sdkVersion = android.os.Build.VERSION.SDK;
		if (sdkVersion == null) {
			sdkVersion = "unknown";
		}
		String simCountryIso = telephonyManager.getSimCountryIso();
		if (simCountryIso == null) {
			simCountryIso = "unknown";
		}
		int simState = telephonyManager.getSimState();
		if (simState < 0 || simState > 5) {
			simState = 0;
		}
		String display = android.os.Build.DISPLAY;
		if (display == null) {
			display = "unknown";
		}

		try {
			result.put("phoneType", phoneType);
			result.put("netType", telephonyManager.getNetworkType());
			result.put("operator", operator);
			result.put("operatorName", operatorName);
			result.put("releaseVersion", releaseVersion);
			result.put("sdkVersion", sdkVersion);
			result.put("simCountryIso", simCountryIso);
			result.put("simState", simState);
			result.put("display", display);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void initAppInfo(Context context, JSONObject result) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			result.put("versionCode", packageInfo.versionCode);
			result.put("versionName", packageInfo.versionName);
			result.put("packageName", packageInfo.packageName);
			result.put("sharedUserId", packageInfo.sharedUserId);
			result.put("sharedUserLabel", packageInfo.sharedUserLabel);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
