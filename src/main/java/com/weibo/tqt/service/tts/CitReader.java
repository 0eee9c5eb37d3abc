/*
 * Parses a voice cache file and serves audio clips cut from it. prepare reads a fixed 60-byte
 * header and then a table of offset/length pairs, and it fills the shared code tables. It must run
 * before loadClip, which uses entries, flags and indexMap. loadClip maps a clip id to a table
 * entry, reads that byte range from the file again, and passes it through encodeBytes. synthesize
 * instead loads a separate .cit file named after the text. isReady accepts the cache only when the
 * version in its first 8 bytes falls in a fixed range.
 */
package com.weibo.tqt.service.tts;

import android.content.Context;

import com.weibo.tqt.util.DataUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CitReader extends VoiceBuilder{
  /** Header flag byte; when 0, clips 79 and 80 are not available. */
  private int flags;
  
  public CitReader(File cacheFile, Context context) {
    super(cacheFile, context);
  }
  
  @Override
  public void prepare() {
    /* read header */
    DataInputStream is = null;
    try {
      is = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheDir)));
      entries = new ArrayList<IntPair>();
      weatherPatterns = VoiceCodeTables.weatherTable;
      windPatterns = VoiceCodeTables.windTable;
      dayMusicIds = VoiceCodeTables.dayMusicIds;
      dayCodes = VoiceCodeTables.dayPrefixCodes;
      dayLayouts = VoiceCodeTables.dayLayouts;
      nightMusicIds = VoiceCodeTables.nightMusicIds;
      nightCodes = VoiceCodeTables.nightPrefixCodes;
      nightLayouts = VoiceCodeTables.nightLayouts;
      indexMap = VoiceCodeTables.specialCodes;
      
      // These first 8 bytes are the same version string that readVersion parses.
      char[] buffer = new char[8];
      for(int i = 0; i < 8; ++i)
        buffer[i] = (char) is.readByte();
      speed = Float.valueOf(new String(buffer).trim());
      byte[] speechBuffer = new byte[20];
      is.read(speechBuffer,0,20);
      sourceText = new String(speechBuffer,"gb2312");
      char[] textBuffer = new char[20];
      for(int i = 0; i < 20; ++i)
        textBuffer[i] = (char) is.readByte();
      new String(textBuffer).trim();
      // This int is read only to move past its 4 bytes, so mode, month, day and flags line up with
      // the header layout.
      DataUtils.swapByteOrder(is.readInt());
      mode = is.readByte();
      month = is.readByte();
      day = is.readByte();
      flags = is.readByte();
      is.skip(4);
      // the first clip starts right after the 60-byte header and the 8-byte entry table
      int firstOffset = DataUtils.swapByteOrder(is.readInt());
      // Each table entry is 8 bytes, and the first clip starts where the table ends. For example,
      // a first offset of 140 gives (140 - 60) / 8 = 10 entries.
      int size = (firstOffset - 60) / 8;
      int firstLength = DataUtils.swapByteOrder(is.readInt());
      entries.add(new IntPair(firstOffset, firstLength));
      for (int i = 1; i < size; i++) {
        int a = DataUtils.swapByteOrder(is.readInt());
        int b = DataUtils.swapByteOrder(is.readInt());
        entries.add(new IntPair(a, b));
      }
    } catch (EOFException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected byte[] loadClip(int id) {
    if((id == 79 || id == 80)
        && flags == 0)
      return new byte[0];
    // Ids below the table size index entries directly. For example, with 10 entries, id 3 uses
    // entry 3. Larger ids are looked up in indexMap, and a mapped value outside 0..size-1 yields
    // an empty clip.
    if (id < entries.size()) {
    } else {
      id = indexMap.get(id);
      if(id < entries.size() && id >= 0)
        ;
      else
        return new byte[0];
    }
    if(id == -2)
      return new byte[0];
    
    InputStream is = null;
    try {
      IntPair p = entries.get(id);
      is = new BufferedInputStream(new FileInputStream(cacheDir));
      // Each entry holds the offset and length that prepare read, in that order, and these select
      // the clip bytes within the file.
      return encodeBytes(DataUtils.readLimited(is, p.x, p.y));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null)
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return new byte[0];
  }
  
  @Override
  protected byte[] synthesize(String text) {
    // load a standalone .cit file from the app's files directory
    DataInputStream is = null;
    try {
      File filesDir = context.getFilesDir();
      // The text becomes the file name, so each phrase needs its own .cit file. If that file is
      // absent, the result is an empty clip.
      File ttsFile = new File(filesDir, text + ".cit");
      if (!ttsFile.exists())
        return new byte[0];
      is = new DataInputStream(new BufferedInputStream(
          new FileInputStream(ttsFile)));
      // The first 16 bytes of a standalone .cit file are skipped, and everything after them is
      // returned as audio.
      is.skip(16);
      return encodeBytes(DataUtils.readAll(is));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null)
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return new byte[0];
  }

  @Override
  public boolean isReady() {
    float version = readVersion();
    // For example, a version of 1.5 or 2.0 passes, while 1.3 fails. A failed read gives
    // Float.MAX_VALUE, which is never ready.
    if(version > 1.3 && version <= 2.0)
      return true;
    return false;
  }
  
  @SuppressWarnings("null")
  protected float readVersion() {
    DataInputStream is = null;
    try {
      is = new DataInputStream(new BufferedInputStream(new FileInputStream(
          cacheDir)));
      char[] buffer = new char[8];
      for (int i = 0; i < 8; ++i)
        buffer[i] = (char) is.readByte();
      return Float.valueOf(new String(buffer).trim());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null)
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return Float.MAX_VALUE;
  }

}
