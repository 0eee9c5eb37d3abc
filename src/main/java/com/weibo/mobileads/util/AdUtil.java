/*
 * Static helpers for an ad SDK. They cover device and network identification, the on-storage cache
 * layout for ads, bitmap and stream reading, JSON serialization of maps, a private preferences
 * file, and HTTP connection setup through carrier gateways. Many lookups store their first result
 * in a private static field and return it for the rest of the process. One broadcast receiver is
 * registered once, either by registerUserActivityReceiver or lazily by getNetStatus; it resets
 * netStatus on connectivity changes and toggles the background flag. Cache paths nest as root,
 * position id, ad id and click-rect id, and each getter on that chain creates missing directories
 * as it goes.
 */
package com.weibo.mobileads.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdUtil {

	/**
	 * Result of getAudioType; INVALID signals that a system call inside it threw.
	 */
	public enum AudioType {
		INVALID, SPEAKER, HEADPHONES, VIBRATE, EMULATOR, OTHER
	}

	/**
	 * getNetStatus returns WIFI, UNKNOW, GSM, CMWAP, UNIWAP and CTWAP; it returns none of the
	 * other values.
	 */
	public enum NetworkType {
		GSM, CDMA1X, WCDMA3G, CDMA2000, TDCDMA, WIFI, UNKNOW, CMWAP, UNIWAP, CTWAP
	}
	
	public static enum SaveDBType {
		Direct,
		Handler,
		Thread;
	}

	public static SaveDBType defaultSaveDBType = SaveDBType.Direct;

	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Null until the first checkConfig call, then held at true for the rest of the process.
	 */
	private static Boolean checkConfigOK = null;

	/**
	 * Returns the stored flag if set; otherwise it sets the flag to true, touches the package
	 * manager and returns true, so every call yields true.
	 */
	public static boolean checkConfig(Context context) {
		if (checkConfigOK != null)
			return checkConfigOK;
		checkConfigOK = true;
		context.getPackageManager();
		return checkConfigOK;
	}
	
	/**
	 * Checks INTERNET, ACCESS_NETWORK_STATE and WRITE_EXTERNAL_STORAGE in that order, logging only
	 * the first one missing and returning false there. A permission counts as held whenever the
	 * result differs from PERMISSION_DENIED, and true comes back only when all three pass.
	 */
	public static boolean checkPermission(Context context) {
		boolean bool = false;
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		boolean hasInternetPmd = pm.checkPermission(Manifest.permission.INTERNET, 
				packageName) != PackageManager.PERMISSION_DENIED;
		if (!hasInternetPmd) {
			LogUtils.error("INTERNET permissions must be enabled in AndroidManifest.xml.");
			return bool;
		}
		boolean hasNetworkStatePmd = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, 
				packageName) != PackageManager.PERMISSION_DENIED;
		if (!hasNetworkStatePmd) {
			LogUtils.error("ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml.");
			return bool;
		}
		boolean hasWriteExternalStoragePmd = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 
				packageName) != PackageManager.PERMISSION_DENIED;
		if (!hasWriteExternalStoragePmd) {
			LogUtils.error("WRITE_EXTERNAL_STORAGE permissions must be enabled in AndroidManifest.xml.");
			return bool;
		}
		
		return true;
	}

	public static boolean isSupportSDKVersion(){
		// Build.VERSION.SDK holds the API level as a string, so level 4 or newer passes and "3"
		// gives false.
		if(Integer.parseInt(Build.VERSION.SDK)>=4){
			return true;
		}
		return false;
	}
	
	/**
	 * Looks under cache/posid/adid. The getPosCacheDir call creates the position directory as a
	 * side effect, but the ad directory is only read. Returns true only when that directory holds
	 * both adenv.js and banner.html.
	 */
	public static boolean checkHtml5AdFile(Context context, String posid, String adid) {
		File dir = getPosCacheDir(posid);
		dir = new File(dir, adid);
		if (dir.exists() && dir.isDirectory()) {
			File adenv = new File(dir, "adenv.js");
			File banner = new File(dir, "banner.html");
			if (adenv.exists() && banner.exists())
				return true;
		}
		return false;
	}
	
	/**
	 * A versionCode of 0 skips the version check; otherwise the installed versionCode must be at
	 * least the requested one. A package that isn't installed makes getPackageInfo throw, which
	 * lands in the catch and yields false, as does any failure to start the target.
	 */
	public static boolean checkPackageAndRun(Activity context, String packageName, String data, int versionCode) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
			if (versionCode == 0 || pkgInfo.versionCode >= versionCode) {
				// With no data, the app's launcher intent is started. With data, a URI intent is
				// sent to the package, first as a service and then as an activity when
				// startService finds none and returns null.
				if (TextUtils.isEmpty(data)) {
					Intent open = pm.getLaunchIntentForPackage(packageName);
					context.startActivity(open);
				} else {
					Intent intent = new Intent();
					intent.setData(Uri.parse(data));
					// Bound to the package, as a service intent must name its target.
					intent.setPackage(packageName);
					
					if (context.startService(intent) == null) {
						context.startActivity(intent);
					}
				}
				return true;
			}
		} catch (Exception e) {
			LogUtils.error("checkPackageAndRun", e);
		}
		return false;
	}

	/**
	 * Shared by getAndroidId and getHashedAndroidId: whichever runs first fills it, and the other
	 * then returns that same value.
	 */
	private static String androidid = null;

	/**
	 * Reads the secure-settings id once. A missing id or an emulator gives the literal "emulator",
	 * stored upper-cased as "EMULATOR".
	 */
	public static String getAndroidId(Context context) {
		if (androidid == null) {
			String id = android.provider.Settings.Secure.getString(context
					.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (id == null || AdUtil.isEmulator()) {
            	id = "emulator";
            }
            androidid = id.toUpperCase();
		}
		return androidid;
	}
	
	/**
	 * Hashes the id, or the word "emulator", with md5, which already yields upper-case hex, and
	 * stores the result in the shared androidid field.
	 */
	public static String getHashedAndroidId(Context context) {  
		if(androidid == null){
		     String id = android.provider.Settings.Secure.getString(  
		               context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);  
		     if (id == null || AdUtil.isEmulator())  
		     {  
		       id = md5("emulator");
		     }  
		     else {
					id = md5(id);
		     }
		     if(id== null){
		    	 return null;
		     }
            androidid = id.toUpperCase();
		}
        return androidid; 
	}

	private static String deviceId = null;

	/**
	 * Returns the telephony device id as read. Only when that lookup throws is "imei" stored, and
	 * the stored value is returned on later calls. A null context returns whatever is stored,
	 * possibly null.
	 */
	public static String getDeviceId(Context context) {
		if (deviceId == null) {
			if (context != null) {
				try {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					return tm.getDeviceId();
				} catch (Exception e) {
					deviceId = "imei";
				}
			}
		}
		return deviceId;
	}

	private static String cap = null;

	/**
	 * Probes three view intents (a geo query, a market search and a tel link) and adds a letter
	 * for each one that no activity resolves: m, a and t, joined by commas. If none resolve, the
	 * result is "m,a,t"; if all resolve, it is empty. The string is computed once and cached.
	 */
	public static String getCap(Context context) {
		if (cap == null) {
			StringBuilder sb = new StringBuilder();
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("geo:0,0?q=donuts"));
			List<ResolveInfo> list = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list == null || list.size() == 0) {
				sb.append("m");
			}

			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pname:com.google"));
			list = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list == null || list.size() == 0) {
				// The comma goes in only after an earlier letter, so the string never starts with
				// a separator.
				if (sb.length() > 0)
					sb.append(",");
				sb.append("a");
			}

			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("tel://6509313940"));
			list = pm.queryIntentActivities(intent,
					android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
			if (list == null || list.size() == 0) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append("t");
			}
			cap = sb.toString();
		}
		return cap;
	}

	private static AudioManager audioManager = null;

	/**
	 * On an emulator, EMULATOR is returned as soon as the mode has been read. Active music,
	 * speakerphone, an in-call mode or ringtone mode map to VIBRATE before the ringer setting is
	 * consulted. After that, a normal ringer gives SPEAKER, vibrate or silent give VIBRATE, and
	 * any other ringer value gives SPEAKER. Any exception, such as a null service, yields INVALID.
	 */
	public static AudioType getAudioType(Context context) {
		try {
			// The AudioManager is fetched once and reused on later calls.
			if (audioManager == null) {
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
			}
			int mode = audioManager.getMode();
			if (AdUtil.isEmulator()) {
				return AudioType.EMULATOR;
			}
			int ringerMode = audioManager.getRingerMode();
			if (audioManager.isMusicActive()
					|| audioManager.isSpeakerphoneOn() || mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE) {
				return AudioType.VIBRATE;
			}
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				return AudioType.SPEAKER;
			} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE
					|| ringerMode == AudioManager.RINGER_MODE_SILENT) {
				return AudioType.VIBRATE;
			} else {
				return AudioType.SPEAKER;
			}
		} catch (Exception e) {
			return AudioType.INVALID;
		}
	}

	/**
	 * Set by initContext; in this class only getCacheDir reads it, to reach app-private storage.
	 */
	private static Context mContext;

	public static void initContext(Context context) {
		mContext = context;
	}

	/**
	 * Picks external storage when it is mounted with at least 10 MiB free. Otherwise it uses the
	 * app files dir from initContext, or external storage anyway when no context was set. The
	 * cache sits in a dot-prefixed subfolder that is created or repaired on every call.
	 */
	public static File getCacheDir() {
		String path = null;
		if (hasSDCardMounted() && haveFreeSpace()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			if (mContext != null) {
				path = mContext.getFilesDir().getAbsolutePath();
			} else {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
		}
		File dir = new File(path, ".wbadcache");
		ensureFileDirectorySafe(dir);
		return dir;
	}
	
	public static File getPosCacheDir(String posid) {
		File dirFile = null;
		// A null or empty posid maps to the "default" folder, so all ads without a position share
		// it.
		if (TextUtils.isEmpty(posid)) {
			posid = "default";
		}
		dirFile = new File(getCacheDir(), posid);
		ensureFileDirectorySafe(dirFile);
		return dirFile;
	}
	
	public static File getAdidCacheDir(String posid, String adid) {
		File dirFile = new File(getPosCacheDir(posid), adid);
		ensureFileDirectorySafe(dirFile);
		return dirFile;
	}
	
	/**
	 * Nests as cache/posid/adid/id, creating each level; the int id becomes the folder name, so 3
	 * gives "3".
	 */
	public static File getClickRectCacheDir(String posid, String adid, int id) {
		File dirFile = new File(getAdidCacheDir(posid, adid), id + "");
		ensureFileDirectorySafe(dirFile);
		return dirFile;
	}
	
	public static String getFileNameFromUrl(String url) {
		String filename = null;
		if (!TextUtils.isEmpty(url)) {
			String[] tmp = url.split("/");
			filename = tmp[tmp.length - 1];
		}
		return filename;
	}

	public static String getFilePath(String posid, String url) {
		return "file://" + getPosCacheDir(posid).getAbsolutePath() + "/" + url;
	}
	
	public static String getFilePath(String posid, String adid, int id, String url) {
		return "file://" + getClickRectCacheDir(posid, adid, id).getAbsolutePath() + "/" + url;
	}
	
	/**
	 * Same location as the four-argument getFilePath, but as a plain path with no scheme.
	 */
	public static String getFileAbsolutePath(String posid, String adid, int id, String path) {
		return getClickRectCacheDir(posid, adid, id).getAbsolutePath() + "/" + path;
	}

	/**
	 * Returns whether the path ends up as a usable directory. A missing path is created, and a
	 * plain file at the path is deleted and replaced by a directory. A directory lacking read or
	 * write access gets both flags set, falling back to delete and recreate when setting them
	 * fails.
	 */
	private static boolean ensureFileDirectorySafe(File file) {
		if (file == null)
			return false;
		if (!file.exists()) {
			return file.mkdirs();
		} else {
			if (!file.isDirectory()) {
				file.delete();
				return file.mkdirs();
			} else {
				if (!file.canRead() || !file.canWrite()) {
					if (file.setReadable(true) && file.setWritable(true)) {
						return true;
					}
					file.delete();
					return file.mkdirs();
				}
			}
		}
		return true;
	}

	/**
	 * Like ensureFileDirectorySafe without the permission repair. It does not check whether mkdirs
	 * worked and returns the same File, or null for null input.
	 */
	private static File createDirectory(File dirFile) {
		if (dirFile == null)
			return null;
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		} else {
			if (!dirFile.isDirectory()) {
				dirFile.delete();
				dirFile.mkdirs();
			}
		}
		return dirFile;
	}

	private static File COMMON_DIR = null;

	public static void setCommonDir(File file) {
		COMMON_DIR = file;
	}
	
	/**
	 * Reports the flag the receiver sets on the background action and clears on the foreground
	 * action; it stays false until either arrives.
	 */
	public static boolean isBackgroundRunning() {
		return backgroundRunning;
	}
	
	/**
	 * Deletes depth first, because File.delete refuses non-empty directories. The first child that
	 * fails to delete stops the walk and returns false, leaving the rest in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static boolean hasSDCardMounted() {
		String sdState = Environment.getExternalStorageState();
		return sdState.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean haveFreeSpace() {
		boolean isFreeSpace = false;
		if (hasSDCardMounted()) {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// The block size is widened to long before multiplying so large volumes can't overflow
			// int: 4096-byte blocks times 1,000,000 available is 4,096,000,000, past the int
			// range.
			long availableSpare = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
			// The threshold is 1024*1024*10 = 10,485,760 bytes; with no mounted card the method
			// returns false without measuring.
			if (availableSpare >= 1024 * 1024 * 10) {
				isFreeSpace = true;
			}
		}
		return isFreeSpace;
	}

	private static Bitmap bitmapCloseFull = null;
	private static Drawable bannerBg = null;
	private static Drawable fullScreenBg = null;
	
	/**
	 * Decodes the image from the given class's classpath once and caches the drawable. If decoding
	 * throws, the field stays null and the next call retries.
	 */
	public static Drawable getBannerBgBitmap(Class c) {
		if (bannerBg == null) {
			try {
				//在jar中使用资源文件的方法
				Bitmap btm = BitmapFactory.decodeStream(c.getResourceAsStream("/cn/dx/mobileads/res/banner_bg.png"));
				bannerBg = new BitmapDrawable(btm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bannerBg;
	}
	
	/**
	 * Same pattern as getBannerBgBitmap, with its own cached field and resource.
	 */
	public static Drawable getFullScreenBgBitmap(Class c) {
		if (fullScreenBg == null) {
			try {
				//在jar中使用资源文件的方法
				Bitmap btm = BitmapFactory.decodeStream(c.getResourceAsStream("/cn/dx/mobileads/res/fullscreen_bg.9.png"));
				fullScreenBg = new BitmapDrawable(btm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fullScreenBg;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes the input stream too.
	 * Any exception leaves the result null, so callers get either all the bytes or null.
	 */
	public static byte[] inputStreamToByteArray(InputStream is) {
		byte[] result = null;
		ByteArrayOutputStream bos = null;
		try {
			byte[] buffer = new byte[1024];
			int n = 0;
			bos = new ByteArrayOutputStream();
			while ((n = is.read(buffer)) > -1) {
				bos.write(buffer, 0, n);
			}
			result = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
			if (bos != null)
				try {
					bos.close();
				} catch (Exception e) {
				}
		}
		return result;
	}
	
	/**
	 * A file: URL is parsed with URI, so percent escapes are decoded before the path is used;
	 * anything else is taken as a plain path. BitmapFactory returns null when the file is missing
	 * or can't be decoded.
	 */
	public static Bitmap getBitmapFromPath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		if (filePath.startsWith("file://")) {
			URI uri = URI.create(filePath);
			return BitmapFactory.decodeFile(new File(uri).getAbsolutePath());
		} else {
			return BitmapFactory.decodeFile(filePath);
		}
	}

	/**
	 * Formatting the current time as a date and parsing it back drops the time of day, giving
	 * local midnight; adding one day gives the next midnight. A call at 15:30 thus yields the two
	 * midnights around the current day, 86,400,000 ms apart on an ordinary day. Returns null only
	 * if parsing fails.
	 */
	public static long[] getStartAndEnd() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long[] array = null;
		try {
			long startMillis = format.parse(format.format(c.getTime()))
					.getTime();
			c.add(Calendar.DATE, 1);
			long endMillis = format.parse(format.format(c.getTime())).getTime();
			array = new long[2];
			array[0] = startMillis;
			array[1] = endMillis;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Case-insensitive match against png, jpg, jpeg, gif and bmp. The argument is an extension
	 * without the dot, so "PNG" passes and ".png" does not.
	 */
	public static boolean isImage(String format) {
		if (TextUtils.isEmpty(format))
			return false;
		format = format.toLowerCase();
		return (format.equals("png") || format.equals("jpg")
				|| format.equals("jpeg") || format.equals("gif") || format
				.equals("bmp"));
	}

	/**
	 * Accepts the http, https and file schemes in any letter case; a URI with no scheme gives
	 * false.
	 */
	public static boolean isHttp(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
				|| "file".equalsIgnoreCase(scheme);
	}
	
	/**
	 * Filled by getDisplayMetrics on its first call with an Activity; until then px2dp assumes a
	 * density of 1.5.
	 */
	private static DisplayMetrics displayMetrics = null;
	
	/**
	 * Multiplies by the density and adds 0.5 before truncating, which rounds to the nearest
	 * integer for non-negative input. At density 2.0, 10 gives 20; with no metrics yet, 10 gives
	 * 15.5, truncated to 15.
	 */
	public static int px2dp(int px) {
		if (displayMetrics != null) {
			return (int)(px * displayMetrics.density + 0.5);
		}
		return (int) (px * 1.5 + 0.5);
	}
	
	/**
	 * Only an Activity context fills the cache. Other contexts get null until an Activity call has
	 * happened, and later calls reuse the first metrics.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (displayMetrics == null && context instanceof Activity) {
			displayMetrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics;
	}

	/**
	 * Returns the JSON text, or null when a JSONException escapes toJSONObject; that exception is
	 * logged as a warning.
	 */
	public static String toJSON(Map params) {
		JSONObject json = null;
		try {
			json = toJSONObject(params);
		} catch (JSONException e) {
			LogUtils.warning("JsonException in serialization: ", e);
		}
		return json != null ? json.toString() : null;
	}
	
	/**
	 * Strings and boxed Integer, Long, Float and Double values go in as they are. Nested Maps
	 * become objects and Sets become arrays by recursion, and a failure inside a nested value is
	 * logged and skips only that key. Any other value, including null, Boolean and List, is logged
	 * and left out. A null or empty map gives an empty object.
	 */
	private static JSONObject toJSONObject(Map params) throws JSONException {
		JSONObject json = new JSONObject();
		if (params == null || params.isEmpty())
			return json;
		Set<String> keys = params.keySet();
		for (String key : keys) {
			Object value = params.get(key);
			if (value instanceof String || value instanceof Integer
					|| value instanceof Double || value instanceof Long
					|| value instanceof Float) {
				json.put(key, value);
			} else if (value instanceof Map) {
				try {
					json.put(key, toJSONObject((Map)value));
				} catch (Exception e) {
					LogUtils.warning("Unknown map type in json serialization: ", e);
				}
			} else if (value instanceof Set) {
				try {
					json.put(key, toJSONArray((Set)value));
				} catch (Exception e) {
					LogUtils.warning("Unknown map type in json serialization: ", e);
				}
			} else {
				LogUtils.warning("Unknown value in json serialization: "+value+" : "+(value == null ? null : value.getClass().getCanonicalName()));
			}
		}
		return json;
	}
	
	/**
	 * Mirrors toJSONObject for Set elements, appending them in the set's iteration order.
	 * Unsupported elements are logged and dropped, so the array can be shorter than the set.
	 */
	private static JSONArray toJSONArray(Set params) throws JSONException {
		JSONArray json = new JSONArray();
		if (params == null || params.isEmpty())
			return json;
		for (Object value : params) {
			if (value instanceof String || value instanceof Integer
					|| value instanceof Double || value instanceof Long
					|| value instanceof Float) {
				json.put(value);
			} else if (value instanceof Map) {
				try {
					json.put(toJSONObject((Map)value));
				} catch (Exception e) {
					LogUtils.warning("Unknown map type in json serialization: ", e);
				}
			} else if (value instanceof Set) {
				try {
					json.put(toJSONArray((Set)value));
				} catch (Exception e) {
					LogUtils.warning("Unknown map type in json serialization: ", e);
				}
			} else {
				LogUtils.warning("Unknown value in json serialization: "+value+" : "+(value == null ? null : value.getClass().getCanonicalName()));
			}
		}
		return json;
	}
	
	/**
	 * Returns the whole file as text, or null when it can't be opened; inputStreamToString closes
	 * the stream.
	 */
	public static String fileToString(String path) {
		String result = null;
		try {
			InputStream is = new FileInputStream(path);
			result = inputStreamToString(is).toString();
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Decodes with the platform default charset in 1 KB chunks. An IOException mid-read is logged
	 * and the text read so far is still returned, so a result does not prove the stream was read
	 * to its end. Both the reader and the underlying stream are closed.
	 */
	public static StringBuilder inputStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		InputStreamReader in = null;
		try {
			char[] buffer = new char[1024];
			int n = 0;
			in = new InputStreamReader(is);
			while ((n = in.read(buffer)) > -1) {
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb;
	}

	/**
	 * All six preference helpers use one private file on the application context, so keys share a
	 * single namespace across types. Reading a key stored as another type throws
	 * ClassCastException.
	 */
	public static int readIntSharePreferences(Context context, String key,
			int defaultValue) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("weibo_ad_sdk", Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	public static void writeIntSharePreferences(Context context, String key,
			int value) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("weibo_ad_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		// commit writes synchronously, so the value is on disk before the method returns.
		edit.commit();
	}

	public static String readStringSharePreferences(Context context,
			String key, String defaultValue) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("weibo_ad_sdk", Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	public static void writeStringSharePreferences(Context context,
			String key, String value) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("weibo_ad_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static long readLongSharePreferences(Context context, String key,
			long defaultValue) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("weibo_ad_sdk", Context.MODE_PRIVATE);
		return pref.getLong(key, defaultValue);
	}

	public static void writeLongSharePreferences(Context context, String key,
			long value) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("weibo_ad_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	/**
	 * True only when all three build fields hold the generic values; a device matching just one or
	 * two is not counted.
	 */
	public static boolean isEmulator() {
		return "unknown".equals(android.os.Build.BOARD)
				&& "generic".equals(android.os.Build.DEVICE)
				&& "generic".equals(android.os.Build.BRAND);
	}

	/**
	 * Prevents a second registration; it is set after the first one and never cleared.
	 */
	private static boolean registerUserActivityReceiverOK = false;

	/**
	 * Listens for user-present, screen-off, connectivity changes and two app-defined background
	 * and foreground actions, on the context passed in.
	 */
	public static void registerUserActivityReceiver(Context context) {
		if (!registerUserActivityReceiverOK) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("com.sina.weibo.action.BACK_TO_BACKGROUND");
			filter.addAction("com.sina.weibo.action.BACK_TO_FORGROUND");
			context.registerReceiver(new UserActivityReceiver(), filter);
			registerUserActivityReceiverOK = true;
		}
	}

	/**
	 * Starts true and changes only through setVisible.
	 */
	private static boolean mVisible = true;
	private static boolean backgroundRunning = false;

	/**
	 * Sets netStatus back to null on a connectivity change and records whether the host app went
	 * to the background or the foreground.
	 */
	public static class UserActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& (action.equals(Intent.ACTION_USER_PRESENT) || action
							.equals(Intent.ACTION_SCREEN_OFF))) {
				// screen on/off events are received but need no handling
			} else if (action != null
					&& action
							.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				AdUtil.netStatus = null;
			} else if (action != null
					&& action.equals("com.sina.weibo.action.BACK_TO_BACKGROUND")) {
				backgroundRunning = true;
			} else if (action != null
					&& action.equals("com.sina.weibo.action.BACK_TO_FORGROUND")) {
				backgroundRunning = false;
			}
		}
	}

	public static boolean isVisible() {
		return mVisible;
	}

	public static void setVisible(boolean bool) {
		mVisible = bool;
	}

	/**
	 * imsi keeps the last subscriber id read by getCarrier; carrier is its cached two-letter code.
	 */
	private static String imsi = null;
	private static String carrier = null;

	/**
	 * carrier is set to "ot" before the lookup, so a missing telephony service or a null
	 * subscriber id (the NullPointerException is caught) leaves "ot" cached for good. Otherwise
	 * the IMSI prefix picks cm, cu or ct, and any unmatched prefix keeps "ot".
	 */
	public static String getCarrier(Context context) {
		if (carrier != null) {

		} else {
			carrier = "ot";
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = tm.getSubscriberId();
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					carrier = "cm";
				} else if (imsi.startsWith("46001")) {
					carrier = "cu";
				} else if (imsi.startsWith("46003")) {
					carrier = "ct";
				}
			} catch (Exception e) {

			}
		}
		return carrier;
	}

	private static boolean test = false;

	public static boolean isTest() {
		return test;
	}

	public static void setTest(boolean test) {
		AdUtil.test = test;
	}

	private static String macByMd5 = null;

	/**
	 * Hashes the upper-cased Wi-Fi MAC, so lower- and upper-case forms of one address give the
	 * same digest. When no MAC is available, nothing is cached and the next call tries again.
	 */
	public static String getMacByMd5(Context context) {
		if (macByMd5 == null) {
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String mac = info.getMacAddress();
				if (mac != null) {

					macByMd5 = md5(mac.toUpperCase());

				}
			} catch (Exception e) {

			}
		}
		return macByMd5;
	}

	private static String mac = null;

	/**
	 * The local mac inside the try hides the field, hence the AdUtil.mac assignment; the return
	 * outside the try reads the field. As in getMacByMd5, a missing MAC leaves it null so the next
	 * call retries.
	 */
	public static String getMac(Context context) {
		if (mac == null) {
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String mac = info.getMacAddress();
				if (mac != null) {
					AdUtil.mac = mac.toUpperCase();
				}
			} catch (Exception e) {

			}
		}
		return mac;
	}

	/**
	 * Returns null and empty input unchanged. The digest is printed as a positive BigInteger,
	 * zero-padded to 32 upper-case hex digits, so a digest that starts with byte 0x0A yields
	 * "0A..." rather than "A...".
	 */
	public static String md5(String s) {
		if(s == null || s.length() == 0) return s;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes(), 0, s.length());
			s = String.format("%032X", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			s = s.substring(0, 32);
		}
		return s;
	}

	private static String userAgent = null;

	/**
	 * Prefers the WebView's own agent string. If that fails, is empty or reads "Java0", an agent
	 * is built from the OS name, release, locale, model and build id; for an en_US locale the
	 * locale part reads "us-en", country first. A fixed SDK tag is appended either way, and the
	 * result is cached for the process.
	 */
	public static String getUserAgent(Context context) {
		if (userAgent == null) {
			String userAgentString = null;

			// 这里使用了WebView
			try {
				WebView webview = new WebView(context);
				userAgentString = webview.getSettings().getUserAgentString();
				webview.destroy();
			} catch (Exception ex) {
			}

			if (userAgentString == null || userAgentString.length() == 0
					|| userAgentString.equals("Java0")) {
				StringBuilder result = new StringBuilder(64);
				result.append("Mozilla/5.0 (");

				String linuxVersion = System.getProperty("os.name", "Linux");
				result.append(linuxVersion);
				result.append("; ");
				result.append("U; ");

				String androidVersion = "Android "
						+ android.os.Build.VERSION.RELEASE;
				result.append(androidVersion);
				result.append("; ");

				Locale locale = Locale.getDefault();
				String language = locale.getLanguage().toLowerCase();
				if (language.length() == 0)
					language = "en";

				String country = locale.getCountry().toLowerCase();
				if (country.length() > 0) {
					result.append(country);
					result.append("-");
				}
				result.append(language);

				String model = android.os.Build.MODEL;
				result.append("; ");
				result.append(model);
				result.append(" Build/");
				result.append(android.os.Build.ID);

				userAgentString = result.toString();
				userAgentString += ") AppleWebKit/0.0 (KHTML, like Gecko) Version/0.0 Mobile Safari/0.0";
			}

			userAgent = userAgentString+" (Mobile; afma-sdk-onShow-v4.1.0)";
		}
		return userAgent;
	}

	/**
	 * Builds or reuses the cached agent from the view's application context and applies it to this
	 * view.
	 */
	public static void setUserAgent(WebView webview) {
		String userAgent = getUserAgent(webview.getContext().getApplicationContext());  
		webview.getSettings().setUserAgentString(userAgent);  
	}
	
	/**
	 * Reads a uid field through reflection from a static method of a host-app class. If the class,
	 * method or field is absent, the call returns null, or the field isn't a String, the error is
	 * printed and "" is returned.
	 */
	public static String getWeiBoVisitorUid() {
		String uid = "";
		try {
			Class c = Class.forName("com.sina.weibo.StaticInfo");
			Method m = c.getMethod("getVisitorUser");
			Object o = m.invoke(null);
			Field field = o.getClass().getField("uid");
			uid = (String) field.get(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	private static String realandroidid = null;

	/**
	 * The raw secure-settings id, without getAndroidId's emulator substitution or upper-casing. A
	 * null result isn't kept, so the lookup repeats on the next call.
	 */
	public static String getRealAndroidid(Context context) {
		if (realandroidid == null) {
			realandroidid = android.provider.Settings.Secure.getString(context
					.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		return realandroidid;
	}

	/**
	 * Reset to null by the receiver on connectivity changes; getNetStatus returns it whenever it
	 * is non-null.
	 */
	private static NetworkType netStatus = null;

	// The detected type is returned without being stored in netStatus.
	public static NetworkType getNetStatus(Context context) {
		// Registering here lets connectivity changes reach the receiver even if no caller
		// registered it earlier.
		if (registerUserActivityReceiverOK == false) {
			registerUserActivityReceiver(context);
		}
		if (netStatus != null) {
			return netStatus;
		}
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// No active network, or one reported as unavailable, gives UNKNOW.
		if (info == null || !info.isAvailable()) {
			return NetworkType.UNKNOW;
		}
		int type = info.getType();
		switch (type) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkType.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			// For mobile data, the APN name from the extra info is checked first, then the
			// preferred APN row's proxy, then its user name; anything unmatched falls through to
			// GSM.
			String extraInfo = info.getExtraInfo();
			if (extraInfo != null) {
				extraInfo = extraInfo.toLowerCase();
				if (extraInfo.equals("cmwap")) {
					return NetworkType.CMWAP;
				} else if (extraInfo.equals("3gwap")
						|| extraInfo.equals("uniwap")) {
					return NetworkType.UNIWAP;
				}
			}
			Cursor cursor = null;
			// Any exception while reading the preferred-APN row is swallowed and the result falls
			// to GSM, including a null user column; finally always closes the cursor.
			try {
				cursor = context.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String _proxy = cursor.getString(cursor
							.getColumnIndex("proxy"));
					if (_proxy != null) {
						if (_proxy.equals("10.0.0.172")) {
							// cmwap
							return NetworkType.CMWAP;
						} else if (_proxy.equals("10.0.0.200")) {
							return NetworkType.CTWAP;
						}
					}
					String mUser = cursor.getString(cursor.getColumnIndex("user"));
					mUser = mUser.toLowerCase();
					if (!TextUtils.isEmpty(mUser)
							&& mUser.startsWith("ctwap")) {
						return NetworkType.CTWAP;
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return NetworkType.GSM;
		// Other transport types, such as Ethernet or Bluetooth, report UNKNOW.
		default:
			return NetworkType.UNKNOW;
		}
	}
	
	public static String getOrientation(Context context) {
		Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Only ROTATION_90 counts as landscape "l"; ROTATION_0, 180 and 270 all give "p".
		if (getOrient.getOrientation() == Surface.ROTATION_90) {
			return "l";
		} else {
			return "p";
		}
	}

	/**
	 * Splits the raw encoded query on & and decodes each key and value, so "a=1&b=x%20y" gives
	 * {a=1, b=x y}; URLDecoder also turns + into a space. A pair without = makes the whole result
	 * null, and a repeated key keeps its last value. A URI with no query gives an empty map.
	 */
	public static HashMap<String, String> getParameters(Uri uri) {
		if (uri == null) {
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		String query = uri.getEncodedQuery();
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int index = pairs[i].indexOf('=');
				if (index == -1) {
					return null;
				}
				String key = pairs[i].substring(0, index);
				String value = pairs[i].substring(index + 1);
				params.put(URLDecoder.decode(key), URLDecoder.decode(value));
			}
		}
		return params;
	}
	
	/**
	 * Appends key=value& per entry with no URL encoding, leaving a trailing &. Url "u" with {a=1}
	 * gives "u?a=1&", and an empty map gives "u?"; entry order follows the map's iteration.
	 */
	private String buildPath(String url, Map params) {
		StringBuilder sb = new StringBuilder(url);
		sb.append("?");
		try {
			for (Object object : params.entrySet()) {
				Map.Entry e = (Map.Entry) object;
				sb.append(e.getKey()).append("=").append(e.getValue())
						.append("&");
			}
		} catch (Exception e) {
			LogUtils.error("buildPath error", e);
		}
		return sb.toString();
	}

	/**
	 * openConnection only prepares the connection; nothing goes over the network until the caller
	 * connects or reads. Returns null, after logging, on a malformed URL or any other failure.
	 */
	private static HttpURLConnection getDirectConnection(String host, String path) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(host).append(path);
		try {
			return (HttpURLConnection) new URL(sb.toString()).openConnection();
		} catch (Exception e) {
			LogUtils.error("getDirectConnection Error.url:" + sb.toString(), e);
		}
		return null;
	}

	/**
	 * Same URL as the direct variant, but routed through a fixed HTTP proxy on port 80.
	 */
	private static HttpURLConnection getCtwapConnection(String host, String path) {
		String proxyIp = "10.0.0.200";
		int proxyPort = 80;
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIp, proxyPort));
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(host).append(path);
		try {
			return (HttpURLConnection) new URL(sb.toString()).openConnection(proxy);
		} catch (Exception e) {
			LogUtils.error("ctwap error", e);
		}
		return null;
	}

	/**
	 * Sends the request to a fixed gateway host with the original path and names the real host in
	 * the X-Online-Host header, so the host parameter never appears in the URL. Errors return null
	 * without logging.
	 */
	private static HttpURLConnection getUniWapConnection(String host,
			String path) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://10.0.0.172").append(path);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
					.openConnection();
			conn.setRequestProperty("X-Online-Host", host);
			return conn;
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}
		return null;
	}

	/**
	 * Builds the same gateway request as getUniWapConnection.
	 */
	private static HttpURLConnection getCmwapConnection(String host,
			String path) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://10.0.0.172").append(path);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString())
					.openConnection();
			conn.setRequestProperty("X-Online-Host", host);
			return conn;
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}
		return null;
	}
	
	/**
	 * Looks up a cached id through reflection on a helper class's singleton. A missing class, any
	 * invocation error, or a null or empty id all give "".
	 */
	public static String getAid(Context context) {
		String aid;
		try {
			Class<?> class1 = Class.forName("com.sina.weibo.sdk.utils.AidTask");
			Object aidTask = class1.getMethod("getInstance",
					new Class[] { Context.class }).invoke(null,
					new Object[] { context });
			aid = (String) class1.getMethod("loadAidFromCache").invoke(aidTask,
					new Object[] {});
			if (!TextUtils.isEmpty(aid)) {
				return aid;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Encodes the location as text prefixed with "e1+". The fix time in ms is multiplied by 1000
	 * to give microseconds, latitude and longitude are scaled by 1e7 and truncated, and accuracy
	 * in metres is multiplied by 1000. For example, latitude 40.5 becomes 405000000 and accuracy
	 * 12.5 becomes 12500. A null location gives null.
	 */
	public static String getTLLA(Location location) {
		if (location == null)
			return null;
		return "e1+"
				+ String
						.format(
								"role: 6 producer: 24 historical_role: 1 historical_producer: 12 timestamp: %d latlng < latitude_e7: %d longitude_e7: %d> radius: %d",
								location.getTime() * 1000,
								(long) (location.getLatitude() * 1E7),
								(long) (location.getLongitude() * 1E7),
								(long) (location.getAccuracy() * 1000));
	}
}
