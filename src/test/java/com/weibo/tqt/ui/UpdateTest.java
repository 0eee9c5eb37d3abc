/*
 * Checks the upgrade offer made when MainActivity starts: an AlertDialog appears after the request
 * to the upgrade endpoint. Confirming it downloads the apk into StorageDirs.getDownloadsDir(),
 * shows progress in the overlay text, and then opens the installer. Back cancels the download, and
 * a server that is gone makes it fail with a toast. The tests also parse a version record and
 * check which version is offered. offer polls until the latest dialog is showing. One test stops
 * the server and then assigns a newly started one back to standIn.server.
 */
package com.weibo.tqt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;
import static sina.mobile.tianqitongtv.AppTestSupport.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.weibo.tqt.ui.dialog.UpdateDialog;
import com.weibo.tqt.ui.tvapp.TvAppItem;
import com.weibo.tqt.core.version.model.VersionInfo;
import com.weibo.tqt.core.version.parse.VersionInfoParser;
import com.weibo.tqt.util.StorageDirs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.StandInRule;
import sina.mobile.tianqitongtv.TQTApp;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /** Starts the main screen and waits for the server's offer. */
    private AlertDialog offer(MainActivity main) throws Exception {
        // Polls until a dialog exists and is showing, then returns that latest dialog.
        assertTrue(await(20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmedOfferDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // a part left by an earlier try, which the server does not resume
        File apk = new File(StorageDirs.getDownloadsDir(), "tianqitong_tv_2.1.apk");
        apk.getParentFile().mkdirs();
        // A 1000-byte partial file is left next to the target, under the name with a .download
        // suffix.
        java.nio.file.Files.write(new File(apk.getPath() + ".download").toPath(), new byte[1000]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = offer(main);
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.startsWith("GET https://upgrade.example/app/upgrade.php?")));
        assertEquals("天气通TV 2.1 新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("全新的空气质量排名\n更快的城市定位", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Progress is written into the overlay's text, which starts with the downloading prefix.
        assertTrue(await(20, () -> text(main, R.id.weather_main_framelayout_conttent).startsWith("正在下载")));

        assertTrue(await(20, () -> shadowOf(main).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(main).peekNextStartedActivity().getAction())));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is opened on the downloaded file's own path.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // 204800 bytes in total, so the 1000 leftover bytes were not kept in the result.
        assertEquals(204800, apk.length());
    }

    @Test
    public void aRecordWithAnEmptyIntroIsRead() throws Exception {
        // A record whose intro is empty but whose version is present.
        VersionInfo info = VersionInfoParser.parseVersionInfo(new java.io.ByteArrayInputStream(
                "<root code=\"0\" model=\"0\" message=\"m\"><intro></intro><version>2.1</version></root>".getBytes("UTF-8")));
        assertEquals(2.1f, info.getVersion(), 0f);
    }

    @Test
    public void backStopsTheDownloadAndAFailedOneToasts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        offer(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pattern needs a K/S speed and a percentage from 1 to 99, since [1-9]\d? matches only
        // that range, so back comes while the download is partway done.
        assertTrue(await(20, () -> text(main, R.id.weather_main_framelayout_conttent).matches("正在下载.*K/S.*[1-9]\\d?%")));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The cancel is recorded in a static flag on MainActivity.
        assertTrue(MainActivity.downloadCancelled);
        assertEquals("已停止下载更新包", ShadowToast.getTextOfLatestToast());
        // The condition is never true, so this always waits the full 3 seconds to give the
        // download time to stop.
        await(3, () -> false);
        assertFalse(new File(StorageDirs.getDownloadsDir(), "tianqitong_tv_2.1.apk").exists());
        // Drains every started activity; none may be the install view.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }

        // the offer is made again; with the server gone the download fails
        AppTestSupport.freshProcess();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = offer(again);
        // The server is stopped only after the offer has been shown, so only the download can
        // fail.
        standIn.server.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(20, () -> again.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast())));
        // A new server is started and assigned to the rule's field.
        standIn.server = StandInServer.start();
    }

    @Test
    public void onlyANewerVersionIsOffered() {
        // The activity is built but not set up, and it supplies only the application and a
        // context.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        TvAppItem item = new TvAppItem();
        // At 2.009 no dialog is created, while at 2.01 one is shown, so the cut-off lies between
        // these two values.
        item.setIconScale(2.009f);
        assertNull(UpdateDialog.create((TQTApp) main.getApplication(), main, item, new Handler()));
        item.setIconScale(2.01f);
        assertTrue(UpdateDialog.create((TQTApp) main.getApplication(), main, item, new Handler()).isShowing());
    }
}
