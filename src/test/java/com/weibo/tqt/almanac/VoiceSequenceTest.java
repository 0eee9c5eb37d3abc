/*
 * Builds a small voice pack and a city clip file in the app's files directory, then has CitReader
 * write the forecast audio for a day and reads the result back as a sequence of clip tags. Each
 * clip stores its own ASCII tag, encoded the way the pack stores audio, so the asserted string
 * lists which clips the reader chose and in what order. Clip i says its three-digit index and the
 * city file's clip says CTY. A third test checks that the bundled raw pack opens with CitReader
 * but not with OfflineVoicePack.
 */
package com.weibo.tqt.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weibo.tqt.service.tts.CitReader;
import com.weibo.tqt.service.tts.OfflineVoicePack;
import com.weibo.tqt.service.tts.ScrambleTable;
import com.weibo.tqt.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import sina.mobile.tianqitongtv.R;

/** The clip sequence the voice pack reader writes for a day's weather. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSequenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores a clip as the pack format does: padded to 8-byte blocks and bit-permuted. */
    private static byte[] encode(String clip) throws Exception {
        // copyOf pads with zero bytes or truncates to exactly 8: "[000]" is 5 ASCII bytes, so 3
        // zero bytes follow it.
        byte[] plain = Arrays.copyOf(clip.getBytes(StandardCharsets.US_ASCII), 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedOutputStream buffered = new BufferedOutputStream(out);
        DataUtils.permuteBits(plain, ScrambleTable.scrambleTable, buffered);
        // Closing flushes the buffered stream, so every permuted byte reaches out before
        // toByteArray reads it.
        buffered.close();
        return out.toByteArray();
    }

    /**
     * Writes v as four bytes, low byte first; write(int) keeps only the low 8 bits of each shift,
     * so 708 becomes C4 02 00 00.
     */
    private static void le(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    /** A pack whose clip i says "[iii]", and the city's clip "[CTY]". */
    private CitReader reader() throws Exception {
        // Layout is a 60-byte header (8 bytes of text, 44 zero bytes, 8 more bytes), then n index
        // entries of offset and length, then n clips of 8 bytes each. Clip i therefore starts at
        // 60 + 8n + 8i: with n = 81, clip 0 is at 708 and clip 1 at 716.
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        pack.write("2.0     ".getBytes(StandardCharsets.US_ASCII));
        pack.write(new byte[44]);
        pack.write(new byte[] {0, 0, 0, 1, 0, 0, 0, 0});
        int n = 81;
        for (int i = 0; i < n; i++) {
            le(pack, 60 + 8 * n + 8 * i);
            le(pack, 8);
        }
        for (int i = 0; i < n; i++) {
            pack.write(encode(String.format("[%03d]", i)));
        }
        File file = new File(context.getFilesDir(), "test_pack");
        Files.write(file.toPath(), pack.toByteArray());
        ByteArrayOutputStream cit = new ByteArrayOutputStream();
        // A city clip file is 16 zero bytes followed by one encoded clip; its name is the city
        // code passed to writeAudio below.
        cit.write(new byte[16]);
        cit.write(encode("[CTY]"));
        Files.write(new File(context.getFilesDir(), "CHXX0008.cit").toPath(), cit.toByteArray());
        CitReader reader = new CitReader(file, context);
        assertTrue(reader.isReady());
        reader.prepare();
        return reader;
    }

    private static DayRecord day(String text, int high, int low, String wind) {
        RawDayRecord raw = new RawDayRecord();
        raw.setDate("2026-05-01");
        raw.setText(text);
        raw.setHigh(high);
        raw.setLow(low);
        raw.setWind(wind);
        return new DayRecord(raw);
    }

    /**
     * Each clip reads back as "[nnn]", so "][" between adjacent clips becomes a space and the
     * outer brackets are dropped: "[075][072]" gives "075 072".
     */
    private String spoken(String file) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), file).toPath()), StandardCharsets.US_ASCII)
                .replace("][", " ").replace("[", "").replace("]", "");
    }

    @Test
    public void dayForecastSaysWeatherTemperaturesAndWinds() throws Exception {
        // Only one day, with the last argument true; besides the forecast sequence this also
        // writes tts_music.mp3, which holds clip 079.
        reader().writeAudio("CHXX0008", day("小雨转多云", 25, 12, "北风3-4级转微风"), null, true);
        assertEquals("075 072 CTY "
                + "000 071 008 071 050 071 071 038 046 041 047 071 062 071 "
                + "001 071 005 071 049 071 071 046 038 047 071 054 039 052 040 066 071", spoken("tts_forecast.mp3"));
        assertEquals("079", spoken("tts_music.mp3"));
    }

    @Test
    public void nightForecastSaysTonightAndABelowZeroTemperature() throws Exception {
        // With a second record and false, the sequence opens with 078 077 instead of 075 072,
        // repeats the day test's second segment, and adds a segment for the below-zero record.
        reader().writeAudio("CHXX0008", day("小雨转多云", 25, 12, "北风3-4级转微风"), day("晴", -5, -9, "东南风2级"), false);
        assertEquals("078 077 CTY "
                + "001 071 005 071 049 071 071 046 038 047 071 054 039 052 040 066 071 "
                + "002 071 004 071 050 071 071 051 041 047 071 060 038 066 071", spoken("tts_forecast.mp3"));
    }

    @Test
    public void theShippedPackIsReadByTheFlatReaderOnly() throws Exception {
        // The reader constructors take a File, so the raw resource is first copied into the files
        // directory.
        File pack = new File(context.getFilesDir(), "integrateddata_dat");
        try (InputStream in = context.getResources().openRawResource(R.raw.integrateddata_dat)) {
            Files.write(pack.toPath(), DataUtils.readAll(in));
        }
        assertTrue(new CitReader(pack, context).isReady());
        assertTrue(!new OfflineVoicePack(pack, context).isReady());
    }
}
