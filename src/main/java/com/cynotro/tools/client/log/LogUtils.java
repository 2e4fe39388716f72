/*
 * Records user actions into two plain-text logs in the app's private files directory and, once per
 * day when a network is available, turns each log into a protobuf LogBook, zips it and uploads it
 * along with a one-time device-information record. logEvent and logUserStep append records to
 * event.txt and step.txt until a file passes 50 KB. At that point a marker record is written, and
 * a full flag stops further writes until a successful upload clears it. Each send method merges
 * any leftover .dat file, adds one UserLog built from the text log, zips it and uploads it. The
 * text log is deleted only on success. SharedPreferences "log_pref" holds the full flags, the last
 * send dates and whether device info was sent.
 */
package com.cynotro.tools.client.log;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cynotro.tools.client.EnvInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils extends Activity{

	/**
	 * Shared singleton created lazily by getInstance, so init and the query-string append in it
	 * run once per process.
	 */
	private static LogUtils instance;
	private Context context;
	/**
	 * Upload endpoint shared by all three send methods; init appends the package name and IMEI as
	 * query parameters.
	 */
	private static String uploadProtobufUrl = "http://log.example/AlLlogReceive/logreceive";
	/**
	 * Size limit for each text log: 1024 * 50 = 51200 bytes, checked against the file length
	 * before each append.
	 */
	private static final int LOG_MAX_SIZE = 1024 * 50;
	private File fileId, fileEvent;
	private File storeIdFile,storeEventFile;
	/**
	 * When true, the matching log method writes nothing; set after the overflow marker is written
	 * and cleared only when an upload succeeds in init.
	 */
	private boolean isEventFileFull, isStepFileFull;
	private String eventLogName = "event.txt";
	private String stepLogName = "step.txt";
	SharedPreferences sp;
	private EnvInfo envInfo;
	/**
	 * Suffix added to the event label or step name in the record written once a log has passed
	 * LOG_MAX_SIZE.
	 */
	private String exceedMaxSize = "exceedMaxSize";
	
	/**
	 * Protected so instances come from getInstance, which also calls init.
	 */
	protected LogUtils() {

	}
	
	/**
	 * Must run before any log or send method, since they all use context, envInfo or sp set here.
	 * The application context is kept so the singleton does not hold on to an Activity.
	 */
	public void init(Context ct) {
		
		this.context = ct.getApplicationContext();
		this.envInfo = EnvInfo.getEnvInfo(context);
		
		uploadProtobufUrl = uploadProtobufUrl + "?productpackage=" + envInfo.getPkgName()
				+"&appimei="+envInfo.getImei();
		sp = context.getSharedPreferences("log_pref",
				Context.MODE_PRIVATE);
		
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		// Uploads are only attempted when a connected and available network exists at init time;
		// otherwise nothing is sent until the next process start.
		if (networkinfo != null && networkinfo.isConnected()
				&& networkinfo.isAvailable()) {

			// File I/O and HTTP upload run off the calling thread. The three sends run one after
			// another in this order: steps, events, then device info.
			new Thread(new Runnable() {
				@Override
				public void run() {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String currentDateStr = sdf.format(new Date());
					
					// Restores the full flags persisted by logEvent/logUserStep so writes stay
					// stopped across restarts.
					isStepFileFull = sp.getBoolean("isStepFileFull", false);
					isEventFileFull = sp.getBoolean("isEventFileFull", false);
					
					String stepLogSendDate = sp.getString("stepLogSendDate", "");
					// At most one successful step upload per day: the stored value is today's
					// yyyyMMdd string only after a success. A failure leaves it unchanged so the
					// next init retries.
					if(!currentDateStr.equals(stepLogSendDate)){
						boolean isSuccess = sendUserStepLog();
						if (isSuccess){
							isStepFileFull = false;
							sp.edit()
							.putString("stepLogSendDate", currentDateStr)
							.putBoolean("isStepFileFull", false)
							.commit();
						}
					}
					
					String eventLogSendDate = sp.getString("eventLogSendDate", "");
					if(!currentDateStr.equals(eventLogSendDate)){
						boolean isSucess = sendUserEventLog();
						if (isSucess) {
							isEventFileFull = false;
							sp.edit()
							.putString("eventLogSendDate", currentDateStr)
							.putBoolean("isEventFileFull", false)
							.commit();
						}
					}
					
					// Device info is sent until one upload succeeds, then never again for this
					// install's preferences.
					boolean hasSendInfo = sp.getBoolean("hasSendInfo", false);
					if(!hasSendInfo){
						boolean isSendSucess = sendUserInfoLog();
						if(isSendSucess){
							sp.edit().putBoolean("hasSendInfo", true).commit();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * One parsed record of event.txt. Fields follow the write order in logEvent: acc, date
	 * (seconds), id, label.
	 */
	class Event {
		public String acc;
		public String id;
		public String label;
		public String date;
	}
	
	/**
	 * Appends one record "1,<seconds>,<event_id>,<label>;" to event.txt with no newline, so the
	 * whole log is a single line. For example, logEvent("login", "home") appends
	 * "1,<seconds>,login,home;".
	 */
	public void logEvent(String event_id, String label) {
		// 创建文件
		try {
			// Creates the file if missing so the exists check below passes on first use.
			storeEventFile = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + eventLogName);
			createFile(storeEventFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Writes are skipped once the full flag is set, so a full log grows by exactly one marker
		// record.
		if (storeEventFile.exists()  &&  !isEventFileFull){
			BufferedWriter writer = null;
		
			try {
				// MODE_APPEND keeps earlier records; the writer is closed in finally, which also
				// flushes the buffered text.
				writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(
						eventLogName, Context.MODE_APPEND)));
			
				StringBuilder sb = new StringBuilder();	
				
				// The length is read before this record is added, so the file can end up one
				// record larger than 51200 bytes.
				if (storeEventFile.length() <= LOG_MAX_SIZE) {
					sb.append(1).append(",")
						.append(System.currentTimeMillis() / 1000).append(",")
						.append(event_id).append(",").append(label).append(";");
				} else {
					// Over the limit, the record's label becomes "<label>_exceedMaxSize", e.g.
					// "home_exceedMaxSize". The flag is then set in memory and in preferences.
					sb.append(1).append(",")
						.append(System.currentTimeMillis() / 1000).append(",")
						.append(event_id).append(",").append(label).append("_")
						.append(exceedMaxSize).append(";");
					isEventFileFull = true;
					sp.edit().putBoolean("isEventFileFull", true).commit();
				}
				writer.write(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
	 * Appends "<step>,<seconds>,<top activity short name>;" to step.txt with the same size limit
	 * and full-flag rules as logEvent.
	 */
	public void logUserStep(String step) {
		// 创建文件
		try {
			storeIdFile = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + stepLogName);
			createFile(storeIdFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (storeIdFile.exists() &&  !isStepFileFull){
			BufferedWriter writer = null;
			
			try {
				writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(
						stepLogName, Context.MODE_APPEND)));
			
				StringBuilder sb = new StringBuilder();
			
				if (storeIdFile.length() <= LOG_MAX_SIZE) {
					sb.append(step).append(",")
						.append(System.currentTimeMillis() / 1000).append(",")
						.append(getActivityName(context)).append(";");
				} else {
					// Here the marker suffix goes on the step name, e.g.
					// "open_exceedMaxSize,<seconds>,.MainActivity;".
					sb.append(step).append("_").append(exceedMaxSize).append(",")
						.append(System.currentTimeMillis() / 1000).append(",")
						.append(getActivityName(context)).append(";");
					
					isStepFileFull = true;
					sp.edit().putBoolean("isStepFileFull", true).commit();
					
				}
				writer.write(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	
	}
	
	/**
	 * 获取当前界面对应的activity
	 */
	private String getActivityName(Context context) {
		// Takes the first entry of getRunningTasks(1) and returns its top activity's short class
		// name, e.g. ".MainActivity" for a class in the app's own package.
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
        ComponentName cn = cinfo.topActivity;
        return cn.getShortClassName();
	}

	/**
	 * 创建文件
	 * 
	 * @param file
	 */
	private void createFile(File file) {
		// Creates an empty file only when none exists; an IOException is printed and ignored.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the file if present. The result of delete is not checked, and exceptions are
	 * printed, not thrown.
	 */
	private void deleteFile(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the IMEI, IMSI and MAC from EnvInfo as a JSON object string, or null if building the
	 * JSON fails.
	 */
	public String getUserIdJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("imei", envInfo.getImei());
			jsonObject.put("imsi", envInfo.getImsi());
			jsonObject.put("mac", envInfo.getMac());

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jsonObject.toString();
	}

	/**
	 * Synchronized so concurrent first calls create and initialise only one instance. The context
	 * from later calls is ignored.
	 */
	public static synchronized LogUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LogUtils();
			instance.init(context);
			
		}

		return instance;
	}

	/**
	 * 发送用户基础信息
	 */
	public synchronized boolean sendUserInfoLog() {
		// Returns true only when the zip was uploaded successfully. Any exception is printed and
		// yields false.
		boolean sendLogSucess = false;

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			String zipFile = "info_z.zip";
			File  fileZip =  new File(context.getFilesDir().getAbsolutePath()
					+ "/" + zipFile );
			createFile(fileZip);

			String file = "info.dat";
			File fileInfo = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + file);
			createFile(fileInfo);

			// Merges whatever info.dat holds, adds a fresh device record, and writes the LogBook
			// back to info.dat, which ZipFile then compresses into info_z.zip.
			AddLogToProtobuf.LogBook.Builder logBook = AddLogToProtobuf.LogBook.newBuilder();
			fis = new FileInputStream(fileInfo);
			logBook.mergeFrom(fis);
			fis.close();
			logBook.addUserLog(clientInfoProtobuf());
			fos = new FileOutputStream(fileInfo);
			logBook.build().writeTo(fos);
			fos.close();
			
			// createFile made the zip above, so this normally holds. The zip and info.dat are
			// deleted whether or not the upload succeeded.
			if(fileZip.exists()){
				new ZipFile(context, file, zipFile, 1024);
				sendLogSucess = UploadZipFile.uploadFile(fileZip.toString(), uploadProtobufUrl);
				deleteFile(fileZip);
			}
			
			deleteFile(fileInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sendLogSucess;
	}
	
	
	/**
	 * 基础信息的protobuf
	 * @throws IOException 
	 */
	private  AddLogToProtobuf.UserLog clientInfoProtobuf() throws IOException {
		
		// Gathers device, build and telephony details into one UserLog. Each string that can be
		// null is replaced with "unknown" so the builder receives no nulls.
		String version_code = ""+envInfo.getVersionCode();
			
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
		
		String phone_type = Build.MODEL;
		if (phone_type == null) {
			phone_type = "unknown";
		}

		// Maps known telephony network codes to names. Any other code becomes "Invalid" plus the
		// number, e.g. code 13 gives "Invalid13".
		String net_type;
		if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA) {
			net_type = "CDMA";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			net_type = "EDGE";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			net_type = "EVDO_0";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			net_type = "EVDO_A";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
			net_type = "GPRS";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
			net_type = "UMTS";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			net_type = "UNKNOWN";
		} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT) {
			net_type = "1xRTT";
		} else {
			net_type = "Invalid" + telephonyManager.getNetworkType();
		}

		String mobile_num = telephonyManager.getNetworkOperator();
		if (mobile_num == null) {
			mobile_num = "unknown";
		}

		String mobile_name = telephonyManager.getNetworkOperatorName();
		if (mobile_name == null) {
			mobile_name = "unknown";
		}

		String android_version = Build.VERSION.RELEASE;
		if (android_version == null) {
			android_version = "unknown";
		}

		String sdk_version = Build.VERSION.SDK;
		if (sdk_version == null) {
			sdk_version = "unknown";
		}

		String sim_country = telephonyManager.getSimCountryIso();
		if (sim_country == null) {
			sim_country = "unknown";
		}

		int sim_state = telephonyManager.getSimState();
		// Values outside 0..5 are reported as SIM_STATE_UNKNOWN; the state is sent as its decimal
		// string.
		if (sim_state < 0 || sim_state > 5) {
			sim_state = TelephonyManager.SIM_STATE_UNKNOWN;
		}

		String software_code = Build.DISPLAY;
		if (software_code == null) {
			software_code = "unknown";
		}
		
		AddLogToProtobuf.UserLog.Builder  userLog = AddLogToProtobuf.UserLog.newBuilder();  
		AddLogToProtobuf.UserLog.UserId.Builder  userId = AddLogToProtobuf.UserLog.UserId.newBuilder();
		userId.setAppKey(envInfo.getAppKey());
		userId.setImei(envInfo.getImei());
		userId.setImsi(envInfo.getImsi());
		userId.setMac(envInfo.getMac());
		userLog.setUserId(userId);
		
		AddLogToProtobuf.UserLog.UserInfo.Builder userInfo = AddLogToProtobuf.UserLog.UserInfo.newBuilder();
		userInfo.setAndroidVersion(android_version);
		userInfo.setDate((System.currentTimeMillis()/1000));
		userInfo.setMobileName(mobile_name);
		userInfo.setMobileNum(mobile_num);
		userInfo.setNetType(net_type);
		userInfo.setPhoneType(phone_type);
		userInfo.setSdkVersion(sdk_version);
		userInfo.setSimCountry(sim_country);
		userInfo.setSimState(""+sim_state);
		userInfo.setSoftwareCode(software_code);
		// The numeric version code from EnvInfo is what goes into the version name field.
		userInfo.setVersionName(version_code);
		userLog.setUserInfo(userInfo);   
		
		return userLog.build();  
	}

	/**
	 * 发送用户事件日志信息
	 */
	public synchronized boolean sendUserEventLog() {
		// Same pipeline as sendUserInfoLog but for event.txt, using event.dat and event_z.zip.
		// Nothing is sent and false is returned when event.txt does not exist.
		boolean sendLogSucess = false;
		
		try {
			storeEventFile = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + eventLogName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(storeEventFile.exists()){
			String file ="event.dat";
			String zipFile = "event_z.zip";
			File fileZip = null;
			try {
				fileZip = new File(context.getFilesDir().getAbsolutePath()
						+ "/" + zipFile);
				createFile(fileZip);
				
				fileEvent = new File(context.getFilesDir().getAbsolutePath()
						+ "/" + file);
				createFile(fileEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				
				// event.dat is deleted at the end of every call that reaches this block, so
				// mergeFrom normally reads an empty, freshly created file. Content left by an
				// interrupted call is merged in.
				AddLogToProtobuf.LogBook.Builder logBook = AddLogToProtobuf.LogBook.newBuilder();
				fis = new FileInputStream(fileEvent);
				logBook.mergeFrom(fis);
				fis.close();
				logBook.addUserLog(eventProtobuf());
				fos = new FileOutputStream(fileEvent);
				logBook.build().writeTo(fos);
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(fileZip.exists()){
				new ZipFile(context, file, zipFile, 1024);
				sendLogSucess = UploadZipFile.uploadFile(fileZip.toString(), uploadProtobufUrl);
				// event.txt is removed only after a successful upload, so failed uploads keep the
				// records for the next attempt.
				if(sendLogSucess){
					deleteFile(storeEventFile);
				}
				deleteFile(fileZip);
			}
			deleteFile(fileEvent);
		}
		
		return sendLogSucess;
	}
	/**
	 * 事件的protobuf
	 */
	private  AddLogToProtobuf.UserLog eventProtobuf() {
		
		// Builds a UserLog holding one UserEvent per parsed record of event.txt, each with step
		// "onEvent". With no records the UserLog is empty, without a UserId.
		List<Event> storeEventList = null;
		try {
			storeEventFile = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + eventLogName);
			createFile(storeEventFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(eventLogName);
			storeEventList = loadEventFrom(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		AddLogToProtobuf.UserLog.Builder  userLog = AddLogToProtobuf.UserLog.newBuilder();
		if(storeEventList != null && storeEventList.size() > 0){
			AddLogToProtobuf.UserLog.UserId.Builder  userId = AddLogToProtobuf.UserLog.UserId.newBuilder();  
			userId.setAppKey(envInfo.getAppKey());
			userId.setImei(envInfo.getImei());
			userId.setImsi(envInfo.getImsi());
			userId.setMac(envInfo.getMac());
			userLog.setUserId(userId);  
			
			Iterator<Event> iterator = storeEventList.iterator();
			while(iterator.hasNext()){
				Event store = iterator.next();
				AddLogToProtobuf.UserLog.UserEvent.Builder userEvent = AddLogToProtobuf.UserLog.UserEvent.newBuilder();
				userEvent.setAcc(store.acc);
				try {
					// A date that is not a number leaves the event's date unset instead of
					// dropping the event.
					userEvent.setDate(Long.parseLong(store.date));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				userEvent.setEventId(store.id);
				userEvent.setLabel(store.label);
				userEvent.setStep("onEvent");
				userLog.addUserEvent(userEvent);
			}
		}                                                   
		
		return userLog.build();  
	}

	/**
	 * 发送用户行为日志
	 */
	public synchronized boolean sendUserStepLog() {
		// Step-log counterpart of sendUserEventLog, using step.txt, step.dat and step_z.zip.
		// step.txt is deleted only on a successful upload.
		boolean isSendSuccess = false;
		
		try {
			storeIdFile = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + stepLogName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(storeIdFile.exists()){
			String file = "step.dat";
			String zipFile = "step_z.zip";
			File idZipFile = null;
			try {
				fileId = new File(context.getFilesDir().getAbsolutePath()
						+ "/" + file);
				createFile(fileId);
				
				idZipFile = new File(context.getFilesDir().getAbsolutePath()
						+ "/" + zipFile);
				createFile(idZipFile);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				
				AddLogToProtobuf.LogBook.Builder logBook = AddLogToProtobuf.LogBook.newBuilder();
				fis = new FileInputStream(fileId);
				logBook.mergeFrom(fis);
				fis.close();
				logBook.addUserLog(idProtobuf());
				fos = new FileOutputStream(fileId);
				logBook.build().writeTo(fos);
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(idZipFile.exists()){
				new ZipFile(context, file, zipFile, 1024);
				isSendSuccess = UploadZipFile.uploadFile(idZipFile.toString(), uploadProtobufUrl);
				if(isSendSuccess){
					deleteFile(storeIdFile);
				}
				deleteFile(idZipFile);
			}
			deleteFile(fileId);
		}
		
		return isSendSuccess;
	}

	/**
	 *id的protobuf
	 */
	private  AddLogToProtobuf.UserLog idProtobuf() {
		
		// Parses step.txt through StoreIdManager.loadFrom and adds one UserTime per entry. An
		// empty or unreadable log gives a UserLog with no UserId.
		List<StoreId> storeIdList = null;
		try {
			storeIdFile = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + stepLogName);
			createFile(storeIdFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(stepLogName);
			storeIdList = StoreIdManager.loadFrom(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		AddLogToProtobuf.UserLog.Builder  userLog = AddLogToProtobuf.UserLog.newBuilder();
		if(storeIdList != null && storeIdList.size() > 0){
			AddLogToProtobuf.UserLog.UserId.Builder  userId = AddLogToProtobuf.UserLog.UserId.newBuilder();  
			userId.setAppKey(envInfo.getAppKey());
			userId.setImei(envInfo.getImei());
			userId.setImsi(envInfo.getImsi());
			userId.setMac(envInfo.getMac());
			userLog.setUserId(userId);
			
			Iterator<StoreId> iterator = storeIdList.iterator();
			while(iterator.hasNext()){
				StoreId store = iterator.next();
				AddLogToProtobuf.UserLog.UserTime.Builder userTime = AddLogToProtobuf.UserLog.UserTime.newBuilder();
				try {
					userTime.setDate(Long.parseLong(store.getDate()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				userTime.setStep(store.getStep());
				userTime.setActivity(store.getActivity());
				userLog.addUserTime(userTime);
			}
		}                                                   
		
		return userLog.build();  
	}

    /**
     * Reads only the first line, which holds the whole log since records are written without
     * newlines. It splits on ';' into records and on ',' into fields. Records without exactly four
     * fields are skipped, e.g. a label containing a comma gives five fields and is dropped. It
     * returns an empty list, never null, on read failure.
     */
    public List<Event> loadEventFrom(InputStream is) {
        List<Event> storeList = new ArrayList<Event>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String str = reader.readLine();
            if (str != null) {
                String[] records = str.split(";");
                for (String record : records) {
                    String[] fields = record.split(",");
                    if (fields.length == 4) {
                        Event store = new Event();
                        store.acc = fields[0];
                        store.date = fields[1];
                        store.id = fields[2];
                        store.label = fields[3];
                        storeList.add(store);
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
        return storeList;
    }
	
}
