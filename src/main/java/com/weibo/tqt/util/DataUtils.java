/*
 * Byte-level helpers: reversing an int's byte order, a bit permutation over 64-bit blocks driven
 * by a map table, bounded and unbounded stream reads, file writing and trailing-zero trimming.
 * encryptToHex and decryptFromHex both run permuteBits with the same shared scramble table; one
 * renders the result as hex, the other parses hex first and then strips zero bytes before decoding
 * UTF-8. Two further helpers check an installed package's version name and turn a location marker
 * into a stored city code.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.weibo.tqt.service.tts.ScrambleTable;

public class DataUtils {

    public static int swapByteOrder(int src) {
        int a = 0;
        // Reverses the four bytes, e.g. 0x11223344 becomes 0x44332211; the masks discard the sign
        // bits that >> copies in for negative values.
        a |= (src >> 24 & 0xFF);
        a |= (src >> 8 & 0xFF00);
        a |= (src << 8 & 0xFF0000);
        a |= (src << 24 & 0xFF000000);
        return a;
    }

    public static final void permuteBits(byte[] in, byte[] map, BufferedOutputStream bos) throws IOException {
        int i, j;
        byte curByte = 0;
        // Works in 8-byte blocks. Positions past the end of the input read as 0, so a short last
        // block is zero-padded and the output is always a multiple of 8 bytes, e.g. 10 input bytes
        // give 16.
        for (i = 0; i < in.length; i += 8) {
            for (j = 0; j < 64; j++) {
                // Output bit j takes input bit ri = 63 - map[63 - j], counted from the top bit of
                // the block's first byte. map needs at least 64 entries, and values 0..63 keep ri
                // inside the block.
                int ri = 63 - map[63 - j];

                byte bit = (((i + ri / 8) <= (in.length - 1)) && (in[i + ri / 8] >> (7 - ri % 8) & 1) != 0) ? (byte) 1 : (byte) 0;
                // Bits fill curByte from the top: j % 8 == 0 sets bit 7, and the byte is written
                // and cleared after its eighth bit.
                curByte |= bit << (7 - j % 8);
                if (j % 8 == 7) {
                    bos.write(curByte);
                    curByte = 0;
                }
            }
        }
    }

    public static byte[] readLimited(InputStream is, long skip, int size) {
        ByteArrayOutputStream out = null;
        try {
            is.skip(skip);
            out = new ByteArrayOutputStream();
            int length = 0;
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) > 0) {
                // Caps the total at size. With size 1500 and 1024-byte reads, the first read
                // stores 1024 bytes and the second stores only the remaining 476 before stopping.
                if (length + len > size) {
                    out.write(buffer, 0, size - length);
                    break;
                } else {
                    length += len;
                    out.write(buffer, 0, len);
                    if (length >= size) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed in every case, so it cannot be read again after this
            // call.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // out is null only when skip threw, which gives an empty array; a read error after that
        // returns the bytes gathered so far.
        return out != null ? out.toByteArray() : new byte[0];
    }

    public static byte[] readAll(InputStream is) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;

        try {
            bis = new BufferedInputStream(is);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            // Stops when read returns 0 or -1. An IOException ends the loop, and the bytes read up
            // to then are returned.
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                // Closing the buffered wrapper also closes the caller's stream.
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out.toByteArray();
    }

    public static final void writeBytesToFile(byte[] data, File outputFile) throws Exception {
        // createNewFile does nothing if the file exists; FileOutputStream then truncates it, so
        // old content is replaced.
        outputFile.createNewFile();
        BufferedOutputStream fop = new BufferedOutputStream(new FileOutputStream(outputFile));
        fop.write(data);
        fop.close();
    }

    public static final byte[] trimZeros(byte[] content) {

        int len = content.length;
        // Scans back to the last non-zero byte, so only trailing zeros are removed: {1,0,2,0,0}
        // becomes {1,0,2}. An empty or all-zero array gives a zero-length result.
        while (--len >= 0) {
            if (content[len] != 0) {
                break;
            }
        }
        byte[] data = new byte[len + 1];
        System.arraycopy(content, 0, data, 0, data.length);
        return data;
    }

    public static boolean isWeiboVersionOk(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.sina.weibo", 0);
            // Returns false only when the queried package is installed with version name exactly
            // 4.5.0 after trimming. Any other version, a blank name or a failed lookup, such as an
            // absent package, counts as acceptable.
            if (!TextUtils.isEmpty(info.versionName) && "4.5.0".equals(info.versionName.trim())) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public static String encryptToHex(String clearText) {
        String hexResult = clearText;
        try {
            // Null or empty input is returned unchanged, and any exception makes the result null.
            if (!TextUtils.isEmpty(clearText)) {
                byte[] in = clearText.getBytes("utf8");

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(byteArrayOutputStream);

                // The result is padded to whole 8-byte blocks, so a 3-byte string yields 8 bytes
                // and 16 hex characters.
                permuteBits(in, ScrambleTable.scrambleTable, bos);
                bos.flush();
                in = byteArrayOutputStream.toByteArray();

                byteArrayOutputStream.close();
                bos.close();

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < in.length; i++) {
                    String s = Integer.toHexString(in[i] & 0xFF);
                    // Left-pads single-digit values, e.g. 0x0a becomes 0a, so each byte takes
                    // exactly two characters.
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    sb.append(s);
                }

                hexResult = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hexResult = null;
        }

        return hexResult;
    }

    public static String decryptFromHex(String hexString) {
        String plainText = hexString;
        try {
            if (!TextUtils.isEmpty(hexString)) {
                // convert hex to bytes first
                byte[] temp = new byte[hexString.length() / 2];
                // Expects an even-length hex string. An odd length makes substring throw, and a
                // non-hex pair makes parseInt throw; both cases end in null.
                for (int i = 0; i < hexString.length(); i += 2) {
                    String s = hexString.substring(i, i + 2);
                    int value = Integer.parseInt(s, 16) & 0xFF;
                    temp[i / 2] = (byte) value;
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(byteArrayOutputStream);
                // Applies the same permutation and table as encryptToHex, again on whole 8-byte
                // blocks.
                permuteBits(temp, ScrambleTable.scrambleTable, bos);
                bos.flush();
                temp = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                bos.close();

                byteArrayOutputStream = new ByteArrayOutputStream();
                // Drops every zero byte, not only the block padding, so any NUL characters inside
                // the text are lost as well.
                for (byte b : temp) {
                    if (b == 0) { // skip \0
                        continue;
                    }
                    byteArrayOutputStream.write(b);
                }
                temp = byteArrayOutputStream.toByteArray();

                plainText = new String(temp, "utf8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            plainText = null;
        }

        return plainText;
    }

    public static String resolveCityCode(Context context, String cityCode) {
        String code = null;
        // The AUTOLOCATE marker becomes the stored located city code, or an empty string if none
        // is stored. Any other value, including null, is returned unchanged.
        if ("AUTOLOCATE".equals(cityCode)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            code = sp.getString("locate_citycode", "");
        } else {
            code = cityCode;
        }

        return code;
    }
}
