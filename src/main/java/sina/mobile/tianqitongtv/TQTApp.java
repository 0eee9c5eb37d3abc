/*
 * An Android Application subclass that, on creation, records itself in a static field, initializes
 * shared helper services and then runs a version check against default SharedPreferences. The
 * check treats a stored version below 1, including the default 0 when the key is absent, as a
 * first run. A first run saves a device-derived encoded token and a pid read from an asset. The
 * current version is then always stored. The instance also holds an almanac and a day record set
 * for other code to read and replace.
 */
package sina.mobile.tianqitongtv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.location.LocateManager;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.util.AppContext;
import com.weibo.tqt.util.AppInfo;
import com.weibo.tqt.util.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

/**
 * @Description: 应用程序
 */
public class TQTApp extends Application {

    private static TQTApp instance = null;

    private DayAlmanac almanac;
    private DayRecordSet dayRecords;

    @Override
    public void onCreate() {
        super.onCreate();
        // The field must be set first, because AppContext.init and getAppContext, used on the next
        // lines, read it.
        instance = this;
        AppContext.init(instance);
        initAsyncTask();
        LogServiceProvider.getInstance(getAppContext()).start();
        LocateManager.initLocateManager(this, new Handler());
        checkVersion(getApplicationContext());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initAsyncTask() {
        try {
            // Created on the main thread and never executed.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return null;
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has assigned the field.
     */
    public static synchronized TQTApp getInstance() {
        return instance;
    }

    /************************************************************
     * 版本更新检测
     ************************************************************/
    private void checkVersion(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // A missing key returns 0, which sends control into the first-run branch.
        float lastVersionCode = pref.getFloat("version_code", 0);
        float currVersionCode = Float.parseFloat("2.009");

        // With current 2.009: stored 0 calls onFirstRun, stored 2.008 calls onVersionUpgrade, and
        // stored 2.009 calls neither.
        if (lastVersionCode < 1) {
            onFirstRun(context);
        } else if (isOlderVersion(lastVersionCode, currVersionCode)) {
            onVersionUpgrade(context);
        }
        // Written on every launch, so the first-run branch fires only until this commit succeeds
        // once.
        pref.edit().putFloat("version_code", currVersionCode).commit();
    }

    private void onFirstRun(Context context) {
        saveAuthToken(context);
        savePid(context);
    }

    private void savePid(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("pid", readPidFromAssets(context));
        edit.commit();
    }

    private void onVersionUpgrade(Context context) {
    }

    /**
     * Plain float comparison, so equal versions do not count as older.
     */
    private static boolean isOlderVersion(float lastVersionCode,
                                          float currVersionCode) {
        return lastVersionCode < currVersionCode;
    }

    private void saveAuthToken(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        try {
            final String deviceId = AppInfo.getDeviceId(context);
            String cacheImei = deviceId;
            // With no usable device id, a substitute is built from "tqt" and 12 random decimal
            // digits (15 characters). It is also kept under "tempimei".
            if (deviceId == null || deviceId.length() == 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("tqt");

                // Seeded from the clock, so two calls in the same millisecond produce the same
                // digits.
                Random random = new Random(System.currentTimeMillis());
                for (int i = 0; i < 12; i++) {
                    builder.append(random.nextInt(10));
                }
                cacheImei = builder.toString();

                sp.edit().putString("tempimei", cacheImei).commit();
            }

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            // Appends the local date as year, zero-padded month and zero-padded day, so month 3
            // and day 7 become 0307.
            String token = cacheImei + "," + y + (m >= 10 ? "" : "0") + m
                    + (d >= 10 ? "" : "0") + d;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < token.length(); i++) {
                // Each char keeps only its low 8 bits, so the byte count equals the token's
                // length.
                out.write(((byte) token.charAt(i)) & 0xFF);
            }

            byte[] data = out.toByteArray();
            out.close();

            byte[] res = null;
            out = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(out);
            // The bytes go through two permuteBits passes in order, first with keyTable1 and then
            // with keyTable2. Each pass writes through a buffered stream that is flushed before
            // its backing array is read.
            DeviceInfo.permuteBits(data, keyTable1, bos);
            bos.flush();
            res = out.toByteArray();
            out.close();
            bos.close();

            byte[] res2 = null;
            out = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(out);
            DeviceInfo.permuteBits(res, keyTable2, bos);
            bos.flush();
            res2 = out.toByteArray();
            out.close();
            bos.close();

            StringBuilder buffer = new StringBuilder();
            // Each byte becomes two lowercase hex digits, with a leading zero for values below 16,
            // so 0x0A gives "0a".
            for (int i = 0; i < res2.length; i++) {
                int tmp = ((int) res2[i]) & 0xFF;
                String mh = Integer.toHexString(tmp);
                if (mh.length() == 1) {
                    mh = "0" + mh;
                }
                buffer.append(mh);
            }
            // The stored value is the hex string with "ff00" in front, under the key "tocken".
            sp.edit().putString("tocken", "ff00" + buffer.toString()).commit();
        } catch (Exception e) {
        }
    }

    // Placeholder: 64-entry bit permutation table
    private static byte[] keyTable1 = new byte[64];

    // Placeholder: 64-entry bit permutation table
    private static byte[] keyTable2 = new byte[64];

    /**
     * 从相关pid文件中读取pid值
     */
    private static String readPidFromAssets(Context context) {
        InputStream is = null;
        BufferedReader br = null;

        // This default is returned when the asset cannot be opened or read. If the asset is empty,
        // readLine returns null and that null is saved.
        String pid = "S7000";
        try {
            is = context.getAssets().open("pid");
            br = new BufferedReader(new InputStreamReader(is, "utf8"));
            pid = br.readLine();
        } catch (Exception e) {
        }

        // The two streams are closed in separate try blocks, so a failure closing one still lets
        // the other be closed.
        try {
            if (is != null)
                is.close();
        } catch (Exception ex) {
        }

        try {
            if (br != null)
                br.close();
        } catch (Exception ex) {
        }

        return pid;
    }

    /********************************************************
     * 应用程序上下文
     ********************************************************/
    public static synchronized Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    /**
     * Nothing in this class assigns the almanac, so it stays null until setAlmanac is called.
     */
    public DayAlmanac getAlmanac() {
        return almanac;
    }

    public void setAlmanac(DayAlmanac almanac) {
        this.almanac = almanac;
    }

    public DayRecordSet getDayRecords() {
        return dayRecords;
    }

    public void setDayRecords(DayRecordSet dayRecords) {
        this.dayRecords = dayRecords;
    }
}
