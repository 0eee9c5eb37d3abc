/*
 * Unpacks a zipped offline voice pack into a private working directory and serves audio bytes from
 * it to the VoiceBuilder base class. prepare() must run before loadClip or synthesize: it loads
 * the fixed code tables, extracts the archive, then reads the "meta" key/value file, the "citys"
 * index and the "clips" index into fields. loadClip and synthesize then look up an IntPair by clip
 * number or city code and read that stretch of the matching unpacked file through readSegment.
 * isReady() only inspects the archive's meta entry and needs no unpacked state.
 */
package com.weibo.tqt.service.tts;

import android.content.Context;

import com.weibo.tqt.cache3.FileUtils;
import com.weibo.tqt.util.DataUtils;
import com.weibo.tqt.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class OfflineVoicePack extends VoiceBuilder {
    /**
     * Filled from the meta file by readMeta; not read elsewhere in this class.
     */
    private String author;
    private String uid;
    private String pubDate;
    /**
     * True when meta has gender=m; synthesize then falls back to ".mcit" files instead of ".cit".
     */
    private boolean male;
    /**
     * Set to filesDir/ttsCache in prepare; every unpacked file is read from here, and the
     * directory is wiped on each prepare.
     */
    private File unpackDir;
    private boolean needActivate;
    /**
     * City code to IntPair, built by readCityIndex; a code missing here makes synthesize try a
     * loose file instead.
     */
    private HashMap<String, IntPair> cityIndex;


    /**
     * The cacheDir handed to the base class is opened as a ZipFile, so it must name the pack
     * archive itself, not a folder.
     */
    public OfflineVoicePack(File cacheDir, Context context) {
        super(cacheDir, context);
    }

    @Override
    public void prepare() {
        // The phrase and layout tables come from WeatherCodeTable, not from the pack, so every
        // pack shares them.
        this.weatherPatterns = WeatherCodeTable.weatherConditions;
        this.windPatterns = WeatherCodeTable.windLevels;
        this.dayMusicIds = WeatherCodeTable.dayMusicIds;
        this.dayCodes = WeatherCodeTable.dayPrefixCodes;
        this.dayLayouts = WeatherCodeTable.dayLayouts;
        this.nightMusicIds = WeatherCodeTable.nightMusicIds;
        this.nightCodes = WeatherCodeTable.nightPrefixCodes;
        this.nightLayouts = WeatherCodeTable.nightLayouts;
        this.indexMap = WeatherCodeTable.codeMap;
        // 解压到临时目录
        Context context = this.context;
        File baseDir = context.getFilesDir();
        this.unpackDir = new File(baseDir, "ttsCache");
        // Clearing the old directory first keeps files from a previously prepared pack from being
        // read as part of this one.
        if (this.unpackDir.exists())
            FileUtils.deleteRecursively(this.unpackDir);
        this.unpackDir.mkdirs();
        ZipFile zipFile = null;
        ZipInputStream zipStream = null;
        try {
            // The archive is opened twice: the ZipInputStream only walks the entry list, while the
            // ZipFile supplies each entry's bytes.
            zipFile = new ZipFile(this.cacheDir);
            FileInputStream fis = new FileInputStream(this.cacheDir);
            zipStream = new ZipInputStream(fis);
            ZipEntry zipEntry;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                File subFile = new File(this.unpackDir, zipEntry.getName());
                InputStream in = null;
                try {
                    // 跳过解压路径在临时目录之外的条目
                    if (!subFile.getCanonicalPath().startsWith(this.unpackDir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    in = zipFile.getInputStream(zipEntry);
                    DataUtils.writeBytesToFile(DataUtils.readAll(in), subFile);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 读取meta信息
        try {
            // readMeta catches its own errors, but an exception from readCityIndex skips
            // readClipIndex, leaving entries as it was before.
            readMeta();
            // 读取城市名的索引
            readCityIndex();
            // 读取模板clip的索引
            readClipIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the archive's meta declares a supported version, without unpacking; as a
     * side effect it stores the parsed version in speed.
     */
    @Override
    public boolean isReady() {
        ZipFile zipFile = null;
        BufferedReader br = null;
        InputStream in = null;
        try {
            zipFile = new ZipFile(this.cacheDir);
            ZipEntry entry = zipFile.getEntry("meta");
            if (null != entry) {
                String metaFileName = entry.getName();
                if (metaFileName.equals("meta")) {
                    // 解析meta信息
                    in = zipFile.getInputStream(entry);
                    br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in), "utf8"));
                    String line = null;
                    while (null != (line = br.readLine())) {
                        String[] split = StringUtils.splitByString(line, "=");
                        String key = split[0].trim();
                        String value = split[1].trim();
                        if (key.equals("version")) {
                            this.speed = Float.parseFloat(value);
                            // Only versions within 0.0001 of 2.1 or 1.2 are accepted, since float
                            // parsing may not give exact values; any other version, a missing meta
                            // entry or a parse error yields false.
                            if ((Math.abs(2.1f - this.speed) <= 0.0001) ||
                                    (Math.abs(1.2f - this.speed) <= 0.0001)) {
                                return true;
                            }
                        }
                    }
                }
                zipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
            if (null != br) {
                try {
                    br.close();
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    @Override
    protected byte[] loadClip(int index) {
        // Indexes past the end of the clip table are remapped through indexMap; for example, with
        // 100 entries, index 150 becomes indexMap.get(150), and a result outside 0..99 gives an
        // empty array.
        if (index >= this.entries.size()) {
            index = this.indexMap.get(index);
            if (index >= this.entries.size() || index < 0) return new byte[0];
        }
        IntPair entry = this.entries.get(index);
        // 读取
        byte[] data = new byte[0];
        try {
            // The pair's two ints are passed to readSegment as the position and length within the
            // unpacked "clips" file.
            data = readSegment("clips", entry.x, entry.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected byte[] synthesize(String citycode) {
        // 去城市名索引找
        IntPair entry1 = this.cityIndex.get(citycode);
        byte[] data = new byte[0];
        if (null == entry1) {
            // 没有，从文件目录中找
            DataInputStream dis = null;
            try {
                String p = citycode + ".cit";
                if (this.male) {
                    p = citycode + ".mcit";
                }
                Context context = this.context;
                File cacheDir = context.getFilesDir();
                File cit = new File(cacheDir, p);
                if (cit.exists()) {
                    dis = new DataInputStream(new BufferedInputStream(new FileInputStream(cit)));
                    // The first 16 bytes of a loose city file are skipped as a header; only the
                    // rest goes through encodeBytes.
                    dis.skip(16);
                    data = encodeBytes(DataUtils.readAll(dis));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // 内置文件中，直接读取
            try {
                data = readSegment("citys", entry1.x, entry1.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Parses "key=value" lines; unknown keys are ignored, and an exception, such as a line that
     * does not split into two parts or a non-numeric number, ends the loop while keeping the
     * values already set.
     */
    private void readMeta() throws Exception {
        File metaFile = new File(this.unpackDir, "meta");
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(metaFile)), "utf8"));
            String line = null;
            while (null != (line = br.readLine())) {
                String[] split = StringUtils.splitByString(line, "=");
                String key = split[0].trim();
                String value = split[1].trim();
                if (key.equals("version")) {
                    this.speed = Float.parseFloat(value);
                } else if (key.equals("name")) {
                    this.sourceText = value;
                } else if (key.equals("uid")) {
                    this.uid = value;
                } else if (key.equals("author")) {
                    this.author = value;
                } else if (key.equals("pubdate")) {
                    this.pubDate = value;
                } else if (key.equals("needActivate")) {
                    this.needActivate = Boolean.parseBoolean(value);
                } else if (key.equals("gender")) {
                    // Any gender value other than exactly "m" leaves male false.
                    this.male = value.equals("m");
                } else if (key.equals("calendar")) {
                    this.mode = Integer.parseInt(value);
                } else if (key.equals("month")) {
                    this.month = Integer.parseInt(value);
                } else if (key.equals("date")) {
                    this.day = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each index record is 16 big-endian bytes: an 8-byte code, an int offset and an int size; a
     * missing "citys" file leaves the map empty.
     */
    private void readCityIndex() throws Exception {
        this.cityIndex = new HashMap<String, IntPair>();
        File cityTxt = new File(this.unpackDir, "citys");
        if (cityTxt.exists()) {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(cityTxt)));
            int size;
            try {
                dis.skip(8);
                // The int at byte 8 is the first record's offset field; dividing by 16 treats it
                // as the byte length of the index, so 1600 gives 100 records.
                size = dis.readInt() / 16;
            } finally {
                dis.close();
            }
            // 读取真正的index数据
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(cityTxt)));
            try {
                for (int i = 0; i < size; i++) {
                    byte[] buffer = new byte[8];
                    dis.read(buffer, 0, 8);
                    // The raw 8 code bytes go through encodeBytes before being decoded as UTF-8,
                    // so map keys are the processed form.
                    byte[] data = encodeBytes(buffer);
                    String citycode = new String(data, "utf8");
                    int offset = dis.readInt();
                    int size2 = dis.readInt();
                    this.cityIndex.put(citycode, new IntPair(offset, size2));
                }
            } finally {
                dis.close();
            }
        }
    }

    /**
     * Unlike the city index, a missing "clips" file throws here and is only logged by prepare.
     */
    private void readClipIndex() throws Exception {
        this.entries = new ArrayList<IntPair>();
        File clipFile = new File(this.unpackDir, "clips");
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(clipFile)));
        int n;
        try {
            dis.skip(60);
            // Clip index ints are stored in the opposite byte order to what DataInputStream reads,
            // so each is swapped.
            n = DataUtils.swapByteOrder(dis.readInt());
            // The value at byte 60 is the first entry's begin field; subtracting the 60-byte
            // header and dividing by 8 bytes per entry gives the count, so 860 yields 100 entries.
            n = (n - 60) / 8;
        } finally {
            dis.close();
        }
        dis = new DataInputStream(new BufferedInputStream(new FileInputStream(clipFile)));
        try {
            dis.skip(60);
            for (int i = 0; i < n; i++) {
                int begin = DataUtils.swapByteOrder(dis.readInt());
                int size = DataUtils.swapByteOrder(dis.readInt());
                this.entries.add(new IntPair(begin, size));
            }
        } finally {
            dis.close();
        }

    }

    /**
     * Opens a new stream on each call and returns an empty array on any failure, so callers never
     * see an exception from a bad read.
     */
    private byte[] readSegment(String fileName, int id, int size) throws Exception {
        InputStream in = null;
        try {
            File file = new File(this.unpackDir, fileName);
            in = new BufferedInputStream(new FileInputStream(file));
            // The id and size arguments go straight to DataUtils.readLimited, and its bytes are
            // passed through encodeBytes before being returned.
            return encodeBytes(DataUtils.readLimited(in, id, size));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new byte[0];
    }
}
