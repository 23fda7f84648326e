/*
 * Collects device, memory, screen, locale, app and path facts into one static instance and serves
 * them through static getters. init() builds that instance from GameActivity.gameActivity, and the
 * constructor runs the phone, memory, screen, system, app and path steps in that order. The udid
 * is kept in a file under the app's files directory, and from Android P on the device id is kept
 * in shared preferences, so both stay the same across launches. The screen size is mapped to one
 * of four fixed portrait stage sizes, which give the width and height scale factors;
 * reInitScreenInfo recomputes them, and purge() drops the instance.
 */
package com.minelor.engine.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

	/**
	 * Read at call time by getSavedUDIDForPath, initPaths and getExternalStoragePath, so it must
	 * be set before init() to affect the paths and logging.
	 */
	public static    boolean IS_DEBUG_MODE = false;
	private static final boolean DEBUG_MEM_INFO = false;
	private static final boolean DEBUG_PATH = false;
	private static final boolean DEBUG_APP_INFO = false;
	private static final boolean DEBUG_PHONE_INFO = false;
	private static final boolean DEBUG_SYS_INFO = false;
	private static final boolean USE_BUNDLE_ID_PATH = false;

	/**
	 * Takes a base directory and a file name. With base F and ".bauidcfg" it gives
	 * "F/minelor/be/.bauidcfg"; with "" as the name it gives the directory itself, which
	 * saveUDIDForPath creates.
	 */
	public static String UDID_PATH_FORMAT = "%s/minelor/be/%s";
	/**
	 * The sub-paths are appended straight after the files directory path in initPaths, with no
	 * separator added, so a non-empty sub-path needs its own leading '/'. Set them before init().
	 */
	public static String DOC_SUB_PATH = "";
	public static String APP_SUB_PATH = "";

	/**
	 * Getters that read this without a null check throw NullPointerException before init() or
	 * after purge().
	 */
	private static DeviceInfo mDeviceInfo;

	/**
	 * Each call builds a new instance and reruns every probe. GameActivity.gameActivity must
	 * already be set.
	 */
	public static void init() {
		mDeviceInfo = new DeviceInfo(GameActivity.gameActivity);
	}

	private ActivityManager activityManager = null;
	private ConnectivityManager connectManager = null;

	// stage resolution
	private float STAGE_WIDTH = 960;
	/**
	 * The starting 960x640 values last only until the constructor's initScreenInfo, which always
	 * replaces them with a portrait size.
	 */
	private float STAGE_HEIGHT = 640;

	// phone info
	private String osVersion = "";
	private String deviceVersion = "";
	private long cpuMaxFreq = 0L;
	private String macAddress = "";
	private String androidId = "";
	/**
	 * The empty string marks "not loaded yet" for getSavedUDID.
	 */
	private String udid = "";
	private String adid = "";

	/**
	 * 唯一设备号（不能卸载或还原至出厂设置的情况下）
	 */
	private String deviceId = "";

	// memory info
	private long totalMem = 0L;
	private int heapSize = 0;
	private long availMem = 0L;
	private long threshold = 0L;

	// screen info
	private int screenWidth;
	private int screenHeight;
	private float heightScale = 1.0f;
	private float widthScale = 1.0f;

	// system info
	private String language = null;
	private String country = null;
	private String timeZone = null;

	// GPU
	private String GPUString = null;

	// application info
	private String packageName = "";
	private String versionName = "";
	private int versionCode = 0;
	private String appName = "";

	// paths
	private String docPath = null;
	private String logPath = null;
	private String appPath = null;
	private String homePath = null;
	private String tempPath = null;

	/**
	 * The services are fetched before initSelf because initMemInfo reads activityManager.
	 */
	public DeviceInfo(Activity activity) {
		activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		initSelf();
	}

	private void initSelf() {
		initPhoneInfo();
		initMemInfo();
		initScreenInfo();
		initSysInfo();
		initAppInfo();
		initPaths();
	}

	private void initPhoneInfo() {
		osVersion = android.os.Build.VERSION.RELEASE;
		// GPUString must be read before deviceVersion is formatted. glGetString returns null when
		// no GL context is current on the calling thread, and String.format then writes "null".
		GPUString = GLES20.glGetString(GLES20.GL_RENDERER);
		deviceVersion = String.format("%s_%s_%s_%s_%s", "Android", android.os.Build.BRAND, android.os.Build.MODEL,
				android.os.Build.PRODUCT, GPUString);
		cpuMaxFreq = getCpuMaxFrequence();
		macAddress = getMac_Address();
		// getSavedUDID may call getUDID, which also assigns androidId; the read just below sets
		// androidId again either way.
		udid = getSavedUDID();
		deviceId = get_DeviceID();
		androidId = android.provider.Settings.Secure.getString(
				GameActivity.gameActivity.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		getIdThread();
	}

	/**
	 * Reads only the first line of /proc/meminfo, shaped like "MemTotal:  3809212 kB". It takes
	 * the text after ':', trims it and cuts it before " kB", giving 3809212 in that file's kB
	 * unit. An IOException is logged and 0 is returned.
	 */
	private long getTotalMemory() {
		long res = 0L;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 2048);
			String firstLine = br.readLine();
			String initString = firstLine.substring(firstLine.indexOf(":") + 1);
			initString = initString.trim();
			initString = initString.substring(0, initString.indexOf(" kB"));
			res = Long.parseLong(initString);
			br.close();
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
		}
		return res;
	}

	private long getCpuMaxFrequence() {
		String cmd = "/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		// The command is split on whitespace into a program and its argument for ProcessBuilder,
		// so no shell runs it.
		String[] cpuCmd = cmd.split("\\s+");
		String resultString = "";
		try {
			ProcessBuilder pBuilder = new ProcessBuilder(cpuCmd);
			Process p = pBuilder.start();
			InputStream stream = p.getInputStream();
			// Output is read in 24-byte chunks, and each whole buffer is appended. For output
			// shorter than 24 bytes, trim later strips the newline and the unused zero bytes.
			byte[] buffer = new byte[24];
			while (stream.read(buffer) != -1) {
				resultString = resultString + new String(buffer);
			}
			stream.close();
			p.destroy();
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
			resultString = "";
		}
		// If starting the process fails or it prints nothing, the method returns 0. Text that does
		// not parse is logged and also yields 0.
		if (resultString.equals("")) {
			return 0;
		}
		long freq = 0L;
		try {
			freq = Long.parseLong(resultString.trim());
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return freq;
	}

	private String getMac_Address() {
		WifiManager wifi = (WifiManager) GameActivity.gameActivity
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null && info.getMacAddress() != null) {
			Log.d("FBDebug", "phy getMac_Address " + info.getMacAddress());
			return info.getMacAddress();
		}
		return "";
	}

	/**
	 * Below Android P the telephony device id is used, or "" when it is null. From P on, a random
	 * UUID is generated once, stored under "mydeviceid" in the "deviceid" preferences, and read
	 * back on later runs. Any exception is logged and leaves "".
	 */
	private String get_DeviceID() {
		String _deviceId = "";
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			{
				TelephonyManager tm = (TelephonyManager) GameActivity.gameActivity
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getDeviceId() != null) {
					_deviceId = tm.getDeviceId();
				}
			}
			else {

				SharedPreferences deviceTestpref = GameActivity.gameActivity.getSharedPreferences(
						"deviceid", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = deviceTestpref.edit();
				String deviceTest = deviceTestpref.getString("mydeviceid", "");
				if (deviceTest.equals("")) {
					String dvceId = UUID.randomUUID().toString();
					editor.putString("mydeviceid", dvceId);
					editor.apply();
					_deviceId = dvceId;
				}
				else {
					_deviceId = deviceTestpref.getString("mydeviceid", "");
				}
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		System.out.println("_deviceId: " + _deviceId);
		return _deviceId;
	}

	/**
	 * Reads <path>/minelor/be/.bauidcfg, joins its lines and trims the result. It returns "" for a
	 * missing or empty file, or when any character falls outside A-Z, a-z, 0-9 and '-'.
	 */
	private String getSavedUDIDForPath(String SdcardPath) {
		String udidFilePath = String.format(UDID_PATH_FORMAT, SdcardPath,
				".bauidcfg");
		StringBuilder sb = new StringBuilder();
		String line = null;
		// try-with-resources closes the reader even if reading fails. Lines are joined with no
		// separator, so a value split across lines is read as one string.
		try (BufferedReader br = new BufferedReader(new FileReader(udidFilePath))) {
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String udid = sb.toString().trim();
		if (IS_DEBUG_MODE) {
			DebugUtil.LogDebug(TAG,
					String.format("getSavedUDIDForPath start path %s udid %s ",
							SdcardPath, udid));
		}
		//udid verify
		boolean isValid = true;
		// An empty string skips the loop and stays "". "ab-12" passes; "ab 12" fails on the inner
		// space, which trim does not remove.
		for (int i = 0; i < udid.length(); i++) {
			char c = udid.charAt(i);
			if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || c == '-')) {
				isValid = false;
				break;
			}
		}
		if (!isValid) {
			if (IS_DEBUG_MODE) {
				DebugUtil.LogDebug(TAG, String.format(
						"getSavedUDIDForPath: path %s udid %s is not valide",
						SdcardPath, udid));
			}
			udid = "";
		}
		return udid;
	}

	/**
	 * Overwrites .bauidcfg with the trimmed udid, encoded in the platform default charset. Write
	 * errors are only printed and close errors are ignored, so the caller cannot tell whether
	 * saving worked.
	 */
	private void saveUDIDForPath(String udid, String SdcardPath) {
		String udidFilePath = String.format(UDID_PATH_FORMAT, SdcardPath,
				".bauidcfg");
		udid = udid.trim();
		//判断是否存在 不存在则创建udid目录
		File f = new File(String.format(UDID_PATH_FORMAT, SdcardPath, ""));
		if (!f.exists()) {
			f.mkdirs();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(udidFilePath);
			byte[] bytes = udid.getBytes();
			fileOutputStream.write(bytes, 0, bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The first call loads the udid from the files directory. If that yields "" (file missing,
	 * empty or invalid), an id from getUDID is written back so later launches read the same value.
	 * Later calls return the cached field.
	 */
	private String getSavedUDID() {
		if (udid.equals("")) {
			String filePath = GameActivity.gameActivity.getFilesDir()
					.getAbsolutePath();

			String savedUDID = getSavedUDIDForPath(filePath);
			if (!savedUDID.equals("")) {
				udid = savedUDID;
			} else {
				String generatedUDID = getUDID();
				udid = generatedUDID;
				saveUDIDForPath(udid, filePath);
			}
		}
		return udid;
	}

	//获取androidId serial
	private String getUDID() {
		// This also refreshes the androidId field as a side effect.
		androidId = android.provider.Settings.Secure.getString(
				GameActivity.gameActivity.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String seriales = "";
		// From P on, the second part is a random UUID, so each fresh call gives a different id and
		// only the saved file keeps it stable. Below P it is Build.SERIAL, read by reflection and
		// left "" if that fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			seriales = UUID.randomUUID().toString();
		} else {
			try {
				seriales  = android.os.Build.class.getField("SERIAL").get(null)
						.toString();
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
			}
		}
		String packageName = GameActivity.gameActivity.getPackageName();
		String udid = null;
		// For this one package name the package name is also appended before NetUtils.md5Encode;
		// every other package uses only androidId and the serial part.
		if (packageName.equals("com.minelor.invasion.iran.cafe")) {
			udid = NetUtils.md5Encode(androidId+ seriales+packageName);
		} else {
			udid = NetUtils.md5Encode(androidId + seriales);
		}
		return udid;
	}

	/**
	 * Starts a new thread that calls getADID and returns at once, without waiting. Each call
	 * starts another thread.
	 */
	public void getIdThread() {
		Log.d("FBDebug", "phy getIdThread 000");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("FBDebug", "phy getIdThread");
				getADID();
			}
		});
		Log.d("FBDebug", "phy getIdThread 222");
		thread.start();
	}

	public void getADID() {}


	/**
	 * The units differ: totalMem is kB from /proc/meminfo, heapSize is getMemoryClass's per-app
	 * limit in megabytes, and availMem and threshold are bytes from ActivityManager.MemoryInfo.
	 */
	private void initMemInfo() {
		totalMem = getTotalMemory();
		heapSize = activityManager.getMemoryClass();

		ActivityManager.MemoryInfo availableMemoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(availableMemoryInfo);
		availMem = availableMemoryInfo.availMem;
		threshold = availableMemoryInfo.threshold;
	}

	/**
	 * Does nothing before init() or after purge().
	 */
	public static void reInitScreenInfo(int width, int height) {
		if (mDeviceInfo != null) {
			mDeviceInfo.initScreenInfo(width, height);
		}
	}

	private void initScreenInfo() {
		Display display = GameActivity.gameActivity.getWindowManager()
				.getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The width and height are swapped if needed so width is always the shorter side; a
		// landscape 2340x1080 becomes 1080x2340.
		if (screenWidth > screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		float ratio = (float) screenHeight / screenWidth;
		// Traced cases: 1080x2340 gives a ratio of 2.17, so 640x1264; 1080x1920 gives 1.78, so
		// 640x1136; 1536x2048 gives 1.33, so 768x1024; 640x960 gives 1.5, so 640x960.
		if (ratio >= 1.9f) {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 1264.0f;
		} else if (ratio >  1.6388888f) {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 1136.0f;
		} else if (ratio < 1.4166667f) {
			STAGE_WIDTH = 768;
			STAGE_HEIGHT = 1024;
		} else {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 960.0f;
		}
		// For 1080x2340 on a 640x1264 stage, widthScale is 1.6875 and heightScale is about 1.8513.
		widthScale = (float) screenWidth / STAGE_WIDTH;
		heightScale = (float) screenHeight / STAGE_HEIGHT;
	}

	private void initSysInfo() {
		language = DataUtils.getDeviceLanguage();
		country = Locale.getDefault().getCountry();
		timeZone = TimeZone.getDefault().getID();
	}

	private void initAppInfo() {
		try {
			// Any exception during the resource lookup falls back to a fixed name.
			appName = GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "app_name"));
		} catch (Exception e) {
			appName = "Invasion";
		}

		packageName = GameActivity.gameActivity.getPackageName();

		PackageManager packageManager = GameActivity.gameActivity.getPackageManager();
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(packageName, 0);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	private void initPaths() {
		// All three paths are the files directory plus a sub-path. docPath and logPath are built
		// from the same sub-path, so they are the same string.
		appPath = getExternalStoragePath() + APP_SUB_PATH;
		docPath = getExternalStoragePath() + DOC_SUB_PATH;
		logPath = getExternalStoragePath() + DOC_SUB_PATH;
		homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
		tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();

		// The log directory is created here only in debug mode; ensureLogPathExists creates it
		// later on demand.
		if (IS_DEBUG_MODE) {
			ensurePathExists(logPath);
		}
		ensurePathExists(appPath);
		ensurePathExists(docPath);
		ensurePathExists(homePath);
		ensurePathExists(tempPath);
	}

	/**
	 * The mkdirs result is not checked, so an existing directory passes and a failed creation goes
	 * unnoticed. Only exceptions are logged.
	 */
	private void ensurePathExists(String path) {
		File pathFile;
		try {
			pathFile = new File(path);
			pathFile.mkdirs();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Any exception, including the NullPointerException when there is no instance, is logged and
	 * swallowed.
	 */
	public static void ensureLogPathExists() {
		File pathFile;
		try {
			pathFile = new File(mDeviceInfo.logPath);
			pathFile.mkdirs();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	public static String getDocPath() {
		return mDeviceInfo.docPath;
	}

	public static String getLogPath() {
		return mDeviceInfo.logPath;
	}

	public static String getAppPath() {
		return mDeviceInfo.appPath;
	}

	public static String getHomePath() {
		return mDeviceInfo.homePath;
	}

	public static String getTempPath() {
		return mDeviceInfo.tempPath;
	}

	public static float getWidthScale() {
		return mDeviceInfo.widthScale;
	}

	public static float getHeightScale() {
		return mDeviceInfo.heightScale;
	}

	/**
	 * Returns the smaller scale. For 1080x2340 it is 1.6875, which scales the 640x1264 stage to
	 * 1080x2133, fitting inside the screen.
	 */
	public static float getMinScale() {
		float scale;
		scale = mDeviceInfo.widthScale;
		if (scale > mDeviceInfo.heightScale) {
			scale = mDeviceInfo.heightScale;
		}
		return scale;
	}

	/**
	 * Returns the larger scale. For 1080x2340 it is about 1.8513, which scales the stage to about
	 * 1185x2340, covering the screen.
	 */
	public static float getMaxScale() {
		float scale;
		scale = mDeviceInfo.widthScale;
		if (scale < mDeviceInfo.heightScale) {
			scale = mDeviceInfo.heightScale;
		}
		return scale;
	}

	/**
	 * Unlike most getters, this returns 0 when there is no instance.
	 */
	public static int getScreenWidth() {
		if (mDeviceInfo != null) {
			return mDeviceInfo.screenWidth;
		} else {
			return 0;
		}
	}

	public static int getScreenHeight() {
		if (mDeviceInfo != null) {
			return mDeviceInfo.screenHeight;
		} else {
			return 0;
		}
	}

	public static String getLanguage() {
		return mDeviceInfo.language;
	}

	public static String getCountry() {
		return mDeviceInfo.country;
	}

	public static String getTimeZone() {
		return mDeviceInfo.timeZone;
	}

	public static String getOsVersion() {
		return mDeviceInfo.osVersion;
	}

	public static String getDeviceVersion() {
		return mDeviceInfo.deviceVersion;
	}

	public static long getCpuMaxFreq() {
		return mDeviceInfo.cpuMaxFreq;
	}

	public static long getTotalMem() {
		return mDeviceInfo.totalMem;
	}

	public static int getHeapSize() {
		return mDeviceInfo.heapSize;
	}

	public static long getAvailMem() {
		return mDeviceInfo.availMem;
	}

	public static String getMacAddress() {
		return mDeviceInfo.macAddress;
	}

	public static String getAndroidId() {
		return mDeviceInfo.androidId;
	}

	public static String getDeviceID() {
		return mDeviceInfo.deviceId;
	}

	public static String getUdid() {
		return mDeviceInfo.udid;
	}

	public static String getAdid() {
		return mDeviceInfo.adid;
	}
	public static long getThreshold() {
		return mDeviceInfo.threshold;
	}

	public static String getAppName() {
		return mDeviceInfo.appName;
	}

	public static String getPackageName() {
		return mDeviceInfo.packageName;
	}

	public static String getVersionName() {
		return mDeviceInfo.versionName;
	}

	public static int getVersionCode() {
		return mDeviceInfo.versionCode;
	}

	public static ActivityManager getActivityManager() {
		return mDeviceInfo.activityManager;
	}

	public static ConnectivityManager getConnectManager() {
		return mDeviceInfo.connectManager;
	}

	/**
	 * After this, getters without a null check throw until init() runs again.
	 */
	public static void purge() {
		if (mDeviceInfo != null) {
			mDeviceInfo.activityManager = null;
			mDeviceInfo = null;
		}
	}

	/**
	 * Returns the internal files directory path in both modes; the debug branch assigns the same
	 * value.
	 */
	public static String getExternalStoragePath() {
		String str = GameActivity.gameActivity.getFilesDir().getPath();

		if (IS_DEBUG_MODE) {
			str = GameActivity.gameActivity.getFilesDir().getPath();
		}
		return str;
	}

	/**
	 * Uses the given size instead of the display and applies the same mapping as the no-argument
	 * version, so any threshold or stage-size change must be made in both.
	 */
	private void initScreenInfo(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		if (screenWidth > screenHeight) {
			screenWidth = height;
			screenHeight = width;
		}
		float ratio = (float) screenHeight / screenWidth;
		if (ratio >= 1.9f) {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 1264.0f;
		} else if (ratio > 1.6388888f) {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 1136.0f;
		} else if (ratio < 1.4166667f) {
			STAGE_WIDTH = 768;
			STAGE_HEIGHT = 1024;
		} else {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 960.0f;
		}
		widthScale = (float) screenWidth / STAGE_WIDTH;
		heightScale = (float) screenHeight / STAGE_HEIGHT;
	}
}
