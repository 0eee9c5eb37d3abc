package com.weibo.tqt.core.log.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sina.mobile.tianqitongtv.AppTestSupport.await;

import android.app.Application;

import com.weibo.tqt.util.StorageDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private LogService log;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        log = LogServiceProvider.getInstance(app);
    }

    @After
    public void tearDown() {
        // The crash test depends on start() having installed a process-wide default handler;
        // clearing it keeps that handler from catching other tests' threads.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startReportsTheLaunchAndACrashIsWrittenAndUploaded() throws Exception {
        assertTrue(log.start());
        assertTrue(await(20, () -> standIn.server.requests().stream().anyMatch(r -> r.startsWith("GET https://stats.example/app/overall/stat.php?")
                && r.contains("&t=tqt_launch&") && r.contains("&sign="))));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // The uncaught handler runs on the dying thread, so join returns only after the crash has
        // been written and posted; that is why no await is needed below.
        crashing.join();
        File[] crashes = StorageDirs.getCrashDir().listFiles();
        // The crash directory must hold exactly this one crash report.
        assertEquals(1, crashes.length);
        String report = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        // the upload is done before the crash goes on to the previous handler
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.startsWith("POST https://reports.example/upload.php?method=crash.upload ")
                && r.contains("zkk=") && r.contains("content=") && r.contains("boom")));
    }

    @Test
    public void eventsGoToLogcatAndTheLogFile() throws Exception {
        assertTrue(log.recordEvent("Tag", "message one", 3));
        assertTrue(await(20, () -> ShadowLog.getLogsForTag("Tag").stream().anyMatch(l -> l.msg.equals("message one"))));
        File logFile = new File(com.weibo.tqt.util.AppConfig.getLogFilePath(RuntimeEnvironment.getApplication()));
        // The configured log path must sit directly in StorageDirs' logs directory.
        assertEquals(StorageDirs.getLogsDir(), logFile.getParentFile());
        assertTrue(await(20, () -> logFile.exists()
                && new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).contains("Tag: message one")));
    }
}
