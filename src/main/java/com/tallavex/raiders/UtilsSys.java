/*
 * Collects device and app details once at startup and hands them out from one lazily created
 * shared instance. init stores the context in a static field and then reads the telephony
 * identifiers and four manifest meta-data values through getStringByMetaData. Every other method
 * also reads that static context, so init must run before any of them. The path helpers use
 * external storage when it is mounted and the app data directory otherwise, and getFreeSpace makes
 * the same mounted check.
 */
package com.tallavex.raiders;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class UtilsSys {
	/**
	 * Created by the first getInstance call and reused by all later calls.
	 */
	private static UtilsSys m_Instance = null;
	/**
	 * Static and null until init, yet used by nearly every method for package, service or
	 * directory lookups.
	 */
	private static Context m_Context = null;
	private String m_IMSI = null;
	private String m_IMEI = null;
	private String m_AppId = null;
	private String m_ChannelId = null;
	private String m_PlatformId = null;
	private String m_AppVersion = null;

	public static UtilsSys getInstance() {
		if (m_Instance == null) {
			m_Instance = new UtilsSys();
		}
		return m_Instance;
	}

	/**
	 * Identifiers and meta-data are read only here, so later manifest or SIM changes are not seen
	 * unless init or the setters run again.
	 */
	public void init(Context context) {
		m_Context = context;
		getSystemInfo();
	}

	public String getIMSI() {
		// Callers get an empty string rather than null when the identifier could not be read.
		return m_IMSI != null ? m_IMSI : "";
	}

	public void setIMSI(String imsi) {
		this.m_IMSI = imsi;
	}

	public String getAppId() {
		return m_AppId != null ? m_AppId : "{APP-ID-PLACEHOLDER}";
	}

	public String getIMEI() {
		return m_IMEI != null ? m_IMEI : "";
	}

	public void setIMEI(String imei) {
		this.m_IMEI = imei;
	}

	/**
	 * Returns the raw field, which is null before init and an empty string when the manifest key
	 * is absent.
	 */
	public String readAppQuDaoTag() {
		return m_ChannelId;
	}

	public String getPlatformId(){
		return m_PlatformId;
	}

	public String getAppVersion(){
		return m_AppVersion;
	}
	private void getSystemInfo() {
		TelephonyManager tm = (TelephonyManager) m_Context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			m_IMEI = tm.getDeviceId();
			m_IMSI = tm.getSubscriberId();
		} catch (SecurityException e) {
			// 无读取手机状态权限：IMEI、IMSI 留空
		}

		// Each lookup yields an empty string for a missing key, so these four fields are non-null
		// once init finishes.
		m_ChannelId = getStringByMetaData("android.app.chId");

		m_PlatformId = getStringByMetaData("platformId");

		m_AppVersion = getStringByMetaData("appVersion");

		m_AppId=getStringByMetaData("com.snowfish.appid");
	}

	public String getPhoneType() {
		return Build.MODEL;
	}

	public String getAppName() {
		String packName = getPackageName();
		String name = "";
		try {
			ApplicationInfo ai = m_Context.getPackageManager()
					.getApplicationInfo(packName, 0);
			name = ai.loadLabel(m_Context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	public String getPackageName() {
		String pkName = "";
		try {
			PackageInfo info = m_Context.getPackageManager().getPackageInfo(
					m_Context.getPackageName(), 0);
			pkName = info.packageName;
			Log.i("TAG", pkName + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pkName;
	}

	/**
	 * Joins base, director and filename, skipping null or blank parts, so director "img" and
	 * filename "a.png" on mounted storage give root/.cocoa/megabucks/img/a.png. Only the directory
	 * part is created when isNeedMkdir is true, never the file.
	 */
	public String getFullDirWithFile(String director, String filename,
			boolean isNeedMkdir) {
		String sdPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().toString();
			sdPath += File.separator + ".cocoa" + File.separator + "megabucks";
		} else {
			sdPath = m_Context.getApplicationInfo().dataDir;
		}
		if (null != director && director.trim().length() > 0) {
			sdPath += File.separator + director;
			if (isNeedMkdir) {
				File file = new File(sdPath);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		}
		if (null != filename && filename.trim().length() > 0) {
			sdPath += File.separator + filename;
		}
		return sdPath;
	}

	/**
	 * Same base and directory handling as getFullDirWithFile, with no file name appended.
	 */
	public String getFullDirWithoutFile(String director, boolean isNeedMkdir) {
		String sdPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().toString();
			sdPath += File.separator + ".cocoa" + File.separator + "megabucks";
		} else {
			sdPath = m_Context.getApplicationInfo().dataDir;
		}
		if (null != director && director.trim().length() > 0) {
			sdPath += File.separator + director;
			if (isNeedMkdir) {
				File file = new File(sdPath);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		}
		return sdPath;
	}

	public String getStringByMetaData(String strkey) {
		String value = "";
		try {
			ApplicationInfo info = m_Context.getPackageManager().getApplicationInfo(
					m_Context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no entries, and non-string values are
			// turned to text, so an integer entry 42 returns "42".
			Object obj = info.metaData == null ? null : info.metaData.get(strkey);
			if (obj == null) {
				value = "";
			} else {
				value = String.valueOf(obj);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
    public String getHostIpAddress(){
    	WifiManager wifiMgr = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
    	// The address is packed with the first octet in the low byte, so the shifts below read
    	// octets from low to high: 0x0101A8C0 becomes 192.168.1.1.
    	int ip = wifiInfo.getIpAddress();
     
    	StringBuilder sb = new StringBuilder();
    	sb.append(ip & 0xff).append(".");
    	sb.append((ip >>>= 8) & 0xff).append(".");   
    	sb.append((ip >>>= 8) & 0xff).append(".");   
    	sb.append((ip >>>= 8) & 0xff);
    	
    	return sb.toString();
    }
	public long getFreeSpace() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
 
		if (sdCardExist) {
			return getSDCardFreeSpace();
		} else {
			// This branch measures the system root partition, not the data directory used by the
			// path helpers.
			return getSysFreeSpace();
		}
	}
	
	public long getSDCardFreeSpace() {
		// Stays -1 when storage is not mounted at call time, since the state may change after
		// getFreeSpace checked it.
		long rs = -1;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Bytes are available blocks times block size in long arithmetic, so 1000 blocks of
			// 4096 bytes give 4096000.
			rs = availCount * blockSize;
		}
		return rs;
	}
	
	public long getSysFreeSpace() {
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}
    
	/**
	 * Both entries stay null when the archive cannot be parsed. Otherwise [0] is the package name
	 * and [1] is the first activity, or null when the package declares none.
	 */
	public String[] getInstallInfo(String filePath){
		String[] rs = new String[2];
		
    	PackageManager pm = m_Context.getPackageManager();
    	// GET_ACTIVITIES is what fills info.activities; without it the activity entry would always
    	// be null.
    	PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
    	if(null != info){
    		ApplicationInfo appInfo = info.applicationInfo;
        	String className = info.activities == null ? null : info.activities[0].name;

    		rs[0] = appInfo.packageName;
    		rs[1] = className;
    	}
    	return rs;
    }
}
