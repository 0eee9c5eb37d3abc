package sina.mobile.tianqitongtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.weibo.tqt.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app (README, "Start"), or the ad SDK's example with
 * -Dlaunch.activity: starts the stand-in server (which points
 * the proxy setting at itself), sets up the device as the platform would for an installed app
 * (AppTestSupport.device: permissions, mounted storage with free space),
 * starts the launcher activity (or the one named), lets the main looper and the clock run, follows each activity the
 * app starts (delivering results to the activity that asked for them), and for each screen writes
 * a PNG to target/screens and prints the texts it shows, and at the end what the servers got.
 * It is not a test: surefire runs it only
 * when named with -Dtest=AppLaunch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    private static final File SCREENS = new File("target/screens");

    /**
     * stack and startIntents are pushed and popped together. Each activity sits at the same depth
     * as the intent that started it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private int shots;
    private Dialog lastDialog;
    private CharSequence lastToast;

    @Test
    public void launch() throws Exception {
        SCREENS.mkdirs();
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.device();

        open(new Intent(app, Class.forName(System.getProperty("launch.activity", Splash.class.getName()))));
        // Each step runs 100 ms of main looper time, so 30 seconds gives 300 steps. A report
        // follows every tenth step, once per simulated second.
        long steps = Long.getLong("launch.seconds", 30) * 10;
        for (long i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The short real sleep gives the app's background threads time to progress between
            // looper steps.
            Thread.sleep(5);
            follow(app);
            if (i % 10 == 9) {
                report(false);
            }
        }
        report(true);
        for (String request : server.requests()) {
            say("server got " + (request.length() > 300 ? request.substring(0, 300) + "..." : request));
        }
    }

    private void follow(Application app) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Starts with no component, such as an implicit view intent, are dropped rather than
        // opened.
        if (next != null && next.getComponent() != null) {
            // The current top is paused before the new screen is opened over it. The return leaves
            // any unwinding to the next step.
            stack.peek().pause();
            open(next);
            return;
        }
        // The root activity is never popped, so there is always a screen to report on.
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Intent started = startIntents.pop();
            ShadowActivity child = shadowOf(done.get());
            done.pause().stop().destroy();
            ActivityController<? extends Activity> parent = stack.peek();
            // The parent gets the finished child's result code and data, matched by the intent the
            // parent used to start it.
            shadowOf(parent.get()).receiveResult(started, child.getResultCode(), child.getResultIntent());
            parent.resume();
            say("back to " + parent.get().getClass().getSimpleName());
            shot(parent.get().getWindow().getDecorView(), parent.get().getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        say("start " + cls.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
        startIntents.push(intent);
        // Lets the new screen run 300 ms before it is captured.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shot(controller.get().getWindow().getDecorView(), cls.getSimpleName());
    }

    /** Shows what changed on top of the screen: a new dialog or toast. */
    private void report(boolean last) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            shot(dialog.getWindow().getDecorView(), "dialog");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed only when its text changes, so the same text shown twice is printed
        // once.
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            say("toast: " + toast);
        }
        if (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            shot(top.getWindow().getDecorView(), top.getClass().getSimpleName() + (last ? "-last" : ""));
            // windows the app adds over its screen, such as a splash ad, but no screen or dialog
            List<View> shown = new ArrayList<>();
            for (ActivityController<? extends Activity> screen : stack) {
                shown.add(screen.get().getWindow().getDecorView());
            }
            if (dialog != null) {
                shown.add(dialog.getWindow().getDecorView());
            }
            // Windows added through the window manager that are neither a screen on the stack nor
            // the latest dialog.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(top.getWindowManager())).getViews()) {
                if (!shown.contains(window) && window.isShown()) {
                    shot(window, "window" + (last ? "-last" : ""));
                }
            }
        }
    }

    private void shot(View root, String name) throws Exception {
        List<String> texts = AppTestSupport.texts(root);
        // Digits are removed from the key, so screens that differ only in numbers, such as a clock
        // or progress, are saved only once.
        String key = name + texts.toString().replaceAll("\\d", "");
        if (log.contains(key)) {
            return;
        }
        log.add(key);
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out is drawn into a 1 ×
        // 1 bitmap.
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The running count makes file names sort in the order the screens were captured.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screen " + file.getPath() + " shows " + texts);
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
