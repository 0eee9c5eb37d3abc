/*
 * Returns the raw bytes of one entry in a zip archive on disk, named by the "zipFilePath" and
 * "zipEntryPath" parameters. Only fetchBytes does work; fetchSize returns 0 and fetchBitmap
 * returns null.
 */
package com.weibo.tqt.image.source;

import android.graphics.Bitmap;

import com.weibo.tqt.cache3.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipImageSource extends ImageRequest {
	public ZipImageSource(String name, String provider) {
		super(name, provider);
	}

	@Override
	protected String getExpectedPath() {
		return "/zip";
	}

	@Override
	protected String[] getParamKeys() {
		return new String[] { "zipFilePath", "zipEntryPath" };
	}

	@Override
	protected int fetchSize(LoadCallback callback) {
		return 0;
	}

	@Override
	protected Bitmap fetchBitmap(LoadCallback callback) {
		return null;
	}

	@Override
	protected byte[] fetchBytes(LoadCallback callback) {
		InputStream input = null;
		ZipFile zipFile = null;
		try {
			final File file = new File(params.get("zipFilePath"));
			// A missing path, a directory or an unreadable file returns null before the archive is
			// opened.
			if (!file.exists() || !file.isFile() || !file.canRead()) {
				return null;
			}

			zipFile = new ZipFile(file);
			ZipEntry entry = zipFile.getEntry(params.get("zipEntryPath"));
			if (entry == null) {
				return null;
			}

			input = zipFile.getInputStream(entry);
			return StreamUtils.readStream(input);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Closes the entry stream, then the ZipFile.
			StreamUtils.closeQuietly(input);
			// A failure to close the archive is swallowed, so it cannot replace the value already
			// being returned.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
