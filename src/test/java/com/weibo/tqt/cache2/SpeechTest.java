/*
 * Starts MainActivity with a saved city code and the StandInRule in place, then checks that shown
 * weather is spoken from the voice pack and that the city's voice files are downloaded. Playback
 * start and end are followed through the broadcast actions recorded by the shadow application.
 */
package com.weibo.tqt.cache2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.weibo.tqt.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the city code is stored before each test builds the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("locate_citycode", "CHXX0008").commit();
    }

    private List<String> broadcasts() {
        // Holds every broadcast the application sent during the test, in send order; only the
        // actions are kept.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void shownWeatherIsSpokenFromTheVoicePackUntilTheScreenCloses() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        File forecast = new File(app.getFilesDir(), "tts_forecast.mp3");
        assertTrue(await(20, () -> broadcasts().contains("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING")));
        // The voice pack file must already be written by the time the playing broadcast has gone
        // out.
        assertTrue(new File(app.getFilesDir(), "integrateddata_dat").length() > 0);
        // the pack's clips are decoded back to MP3 frames
        byte[] spoken = Files.readAllBytes(forecast.toPath());
        assertEquals((byte) 0xFF, spoken[0]);
        assertEquals((byte) 0xF3, spoken[1]);
        assertTrue(new File(app.getFilesDir(), "tts_music.mp3").length() > 0);

        // The finished broadcast is asserted right after destroy with no waiting, so it has to be
        // sent during the activity's teardown.
        main.pause().stop().destroy();
        assertTrue(broadcasts().contains("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING_FINISHED"));
    }

    @Test
    public void fetchedCityGetsItsVoiceFiles() throws Exception {
        File cit = new File(app.getFilesDir(), "CHXX0008.cit");
        // a part left by an earlier try, which the server does not resume
        Files.write(new File(cit.getPath() + ".tqtdownload").toPath(), new byte[1000]);
        Robolectric.buildActivity(MainActivity.class).setup();
        File mcit = new File(app.getFilesDir(), "CHXX0008.mcit");
        assertTrue(await(20, () -> cit.exists() && mcit.exists()));
        // The stale 1000-byte part must not survive: the saved file has to equal the server's
        // city.cit byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/city.cit").toPath()),
                Files.readAllBytes(cit.toPath()));
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.startsWith("GET https://forecast.weather.example/app/audio/city.php?citycode=CHXX0008")));
        // the male voice's file is asked for with gender=m
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.contains("/app/audio/city.php?citycode=CHXX0008") && r.contains("&gender=m&")));
    }
}
