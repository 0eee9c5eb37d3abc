package sina.mobile.tianqitongtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helpers: waiting for the app's worker threads, and a clean start for each test. */
public final class AppTestSupport {

    /** The app's process-wide singletons, cleared so that each test starts like a new process. */
    private static final String[] SINGLETONS = {
            "com.weibo.tqt.cache2.TtsEngineFactory", "com.weibo.tqt.cache2.TtsManagerFactory",
            "com.weibo.tqt.cache.CacheHolder", "com.weibo.tqt.alarm.manager.AlarmManagerProvider",
            "com.weibo.tqt.service.scheduler.SchedulerProvider", "com.weibo.tqt.core.city.service.CityLocatorHolder",
            "com.weibo.tqt.core.log.api.LogServiceProvider", "com.weibo.tqt.core.version.service.VersionCheckServiceHolder",
            "com.weibo.tqt.provider.WeatherDatabaseHelper", "com.weibo.tqt.ui.lifeindex.CardPool",
            "com.weibo.tqt.concurrent.TaskDaemonManager",
    };

    public static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            clear(name, "instance");
        }
        clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        clear("com.weibo.tqt.image.source.ImageLoader", "viewMap");
        clear("com.weibo.tqt.util.AppConfig", "logFilePath");
        clear("com.weibo.tqt.util.AppConfig", "crashFilePath");
        // the ad SDK's process state
        for (String name : new String[] {"com.weibo.mobileads.controller.RefreshService",
                "com.weibo.mobileads.store.AdCacheManager", "com.weibo.mobileads.util.OnceParamsStore",
                "com.weibo.mobileads.util.AdLogWriter"}) {
            clear(name, "instance");
        }
        for (String field : new String[] {"mContext", "COMMON_DIR", "displayMetrics", "netStatus"}) {
            clear("com.weibo.mobileads.util.AdUtil", field);
        }
        Field registered = Class.forName("com.weibo.mobileads.util.AdUtil").getDeclaredField("registerUserActivityReceiverOK");
        registered.setAccessible(true);
        registered.set(null, false);
        Field selected = Class.forName("com.weibo.mobileads.loader.AdSelector").getDeclaredField("startTime");
        selected.setAccessible(true);
        selected.set(null, -1L);
        ((java.util.Map<?, ?>) Class.forName("com.weibo.mobileads.util.AdUrls").getField("cache").get(null)).clear();
        // the location manager binds itself to the first application it sees
        Method locator = Class.forName("com.weibo.tqt.location.AmapLocateManager").getMethod("getInstance");
        locator.setAccessible(true);
        Object manager = locator.invoke(null);
        Field context = manager.getClass().getSuperclass().getDeclaredField("context");
        context.setAccessible(true);
        context.set(manager, null);
        TQTApp app = (TQTApp) RuntimeEnvironment.getApplication();
        com.weibo.tqt.location.LocateManager.initLocateManager(app, new Handler(Looper.getMainLooper()));
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * What the platform gives an installed app of this era: the manifest's permissions, external
     * storage mounted, free space on the internal and external storage, and a media player that
     * plays any file it is given (for one second).
     */
    public static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File dir : new File[] {app.getFilesDir(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, 262144, 131072, 131072);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper and waits, up to the given seconds, until the condition holds. */
    public static boolean await(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Waits, up to the given seconds, until no other thread runs the app's code, such as a request
     * still in flight, so that none answers into the next test.
     */
    public static void awaitAppThreads(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end && appThreadRunning()) {
            Thread.sleep(20);
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread() || entry.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("com.weibo.") || frame.getClassName().startsWith("sina.")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts the screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
