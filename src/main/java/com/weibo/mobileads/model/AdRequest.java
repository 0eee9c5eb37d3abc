/*
 * Gathers targeting data for one ad request, namely gender, birthday, keywords, location, a
 * testing flag, test device IDs and free-form extras. getRequestMap merges it into a single
 * parameter map. It then layers on parameters from an optional callback and the once-only
 * parameters that OnceParamsStore holds for the given context. addOnceParams writes to that same
 * store, so values saved there appear in later maps built by getRequestMap.
 */
package com.weibo.mobileads.model;

import android.content.Context;
import android.location.Location;

import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.util.OnceParamsStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdRequest {
    private Gender mGender = null;
    private String mBirthday = null;
    private Set mKeywords = null;
    private Map mExtras = null;
    private Location mLocation = null;
    private boolean mTesting = false;
    /**
     * Set after the test-device hint is logged, so each instance prints that hint at most once.
     */
    private boolean bCheckDevice = false;
    private Set mTestDevices = null;

    /**
     * Hashed constant that the log hint in getRequestMap offers for emulators.
     */
    public static final String TEST_EMULATOR = AdUtil.md5("emulator");

    public static final String LOGTAG = "Ads";
    public static final String VERSION = "4.1.0";

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR,
        /**
         * 免费缓存没有过期
         */
        CACHE_VALID,
        /**
         * 免费缓存已经过期
         */
        CACHE_INVALID,
        /**
         * 免费内容没有变化
         */
        NO_CHANGE, // no change
    }

    public enum Gender {
        FEMALE, MALE
    }

    public AdRequest() {
    }

    public void setExtras(Map extras) {
        mExtras = extras;
    }

    public void addExtra(String key, Object value) {
        if (mExtras == null) {
            // ConcurrentHashMap rejects null keys and values, so addExtra with either one null
            // throws NullPointerException. A map given to setExtras has no such limit.
            mExtras = new ConcurrentHashMap();
        }

        mExtras.put(key, value);
    }

    public Object getExtra(String key) {
        return mExtras == null ? null : mExtras.get(key);
    }

    public void addKeyword(String keyword) {
        if (mKeywords == null) {
            mKeywords = new HashSet();
        }

        mKeywords.add(keyword);
    }

    public void addTestDevice(String deviceId) {
        if (mTestDevices == null) {
            mTestDevices = new HashSet();
        }

        mTestDevices.add(deviceId);
    }

    /**
     * True only when test devices were added and the device's Android ID is non-null and in the
     * set.
     */
    public boolean isTestDevice(Context context) {
        if (mTestDevices != null) {
            String android_id = AdUtil.getAndroidId(context);
            if (android_id != null && mTestDevices.contains(android_id))
                return true;
        }
        return false;
    }

    /**
     * 取得请求参数并转换为Map
     */
    public Map getRequestMap(Context context) {
        // Later putAll calls overwrite earlier keys. Built-in fields are overridden by extras,
        // extras by the callback, and all of them by the stored once-only params.
        // A null value in a merged map is kept here; the request leaves it out.
        Map requestMap = new HashMap();

        if (mKeywords != null) {
            // Stores the keyword Set itself under "kw" rather than a joined string.
            requestMap.put("kw", mKeywords);
        }

        if (mGender != null) {
            requestMap.put("cust_gender", mGender.toString());
        }

        if (mBirthday != null) {
            requestMap.put("cust_age", mBirthday);
        }

        if (mLocation != null) {
            requestMap.put("uule", AdUtil.getTLLA(mLocation));
        }

        if (mTesting) {
            // Stored as the Integer 1, and left out entirely when testing is false.
            requestMap.put("testing", 1);
        }

        // adtest=on以获取测试数据
        if (isTestDevice(context)) {
            requestMap.put("adtest", "on");
        } else if (!this.bCheckDevice) {
            // Runs only for a device that is not a test device and only until bCheckDevice is set.
            // It prints the call that would register this device.
            LogUtils.info("To get test ads on this device, call adRequest.addTestDevice("
                            + (AdUtil.isEmulator() ? "AdRequest.TEST_EMULATOR" : "\"" + AdUtil.getAndroidId(context) + "\"")
                            + ");"
            );
            this.bCheckDevice = true;
        }

        if (mExtras != null) {
            requestMap.putAll(mExtras);
        }

        if (requestParametersCallback != null) {
            Map map = requestParametersCallback.getParams();
            // An empty callback map is skipped, as is a null one.
            if (map != null && map.size() > 0) {
                requestMap.putAll(map);
            }
        }

        // The store is read on every call.
        Map pairs = OnceParamsStore.getInstance(context).loadParams();
        if (pairs != null) {
            requestMap.putAll(pairs);
        }

        return requestMap;
    }

    /**
     * 保存一次性请求参数
     *
     * @return true if the param is saved
     */
    public boolean addOnceParams(Context context, Map map) {
        // Delegates to the context's OnceParamsStore and returns its result; this object's own
        // fields are not changed.
        return OnceParamsStore.getInstance(context).saveParams(map);
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public void setKeywords(Set keywords) {
        mKeywords = keywords;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setTesting(boolean testing) {
        mTesting = testing;
    }

    public void setTestDevices(Set testDevices) {
        mTestDevices = testDevices;
    }

    /**
     * 由用户或外部应用传入的请求参数.
     *
     * @see SetRequestParametersCallback
     */
    public void setRequestParametersCallback(SetRequestParametersCallback requestParametersCallback) {
        this.requestParametersCallback = requestParametersCallback;
    }

    /**
     * 由用户或外部应用传入的请求参数.
     */
    private SetRequestParametersCallback requestParametersCallback = null;

    /**
     * @see #setRequestParametersCallback
     */
    public interface SetRequestParametersCallback {
        Map getParams();
    }
}
