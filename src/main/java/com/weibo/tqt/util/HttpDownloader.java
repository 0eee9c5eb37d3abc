/*
 * Performs HTTP GET or POST requests described by a Bundle and returns an HttpResponse2 carrying
 * either the response bytes or a downloaded file, plus a numeric result code. Callers build the
 * Bundle with createRequestBundle or createDownloadBundle and pass it to download. download turns
 * the bundle into a URL with buildUrl and opens the connection through openConnection, which picks
 * a WAP gateway, a system proxy or a direct link. File downloads go into a ".tqtdownload" temp
 * file that later attempts resume with a byte range. Progress is saved per URL in
 * SharedPreferences and sent as a local broadcast.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import com.weibo.tqt.cache3.FileUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static methods; no state is kept between calls apart from the per-URL progress stored
 * in SharedPreferences.
 */
public final class HttpDownloader {

	/**
	 * 保存url下载的百分比，到达100时删除。
	 */
	private static void saveStep(String url, int step, Context cxt) {
		// Progress is keyed by the full URL string, so two requests for the same URL share one
		// entry.
		SharedPreferences shareDL = cxt.getSharedPreferences(
				"url_2_step", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareDL.edit();
		// Reaching 100 clears the entry, so a URL with no stored step is either finished or was
		// never started.
		if (step == 100) {
			// 删除url的step信息。
			editor.remove(url);
		} else {
			editor.putInt(url, step);
		}
		// commit writes synchronously and runs on the thread that reports progress, which is the
		// download thread.
		editor.commit();
	}

	/**
	 * @param url
	 *            请求url
	 * @param postData
	 *            post数据，获取数据传递null
	 * @param limitBytes
	 *            限制下载的字节数，不限制传递<=0
	 * @param toFile
	 *            保存到文件
	 * @param replace
	 *            文件存在时是否替换
	 * @param file
	 *            目标文件
	 * @return Bundle
	 */
	public static Bundle createRequestBundle(String url, byte[] postData,
			int limitBytes, boolean toFile, boolean replace, File file) {
		// The keys written here are the ones download and buildUrl read, so a key renamed here
		// must be renamed there as well.
		Bundle bundle = new Bundle();
		bundle.putString("http_method", postData == null ? "GET" : "POST");
		bundle.putString("http_url", url);
		if (postData != null) {
			// Copies the post data so that later changes to the caller's array do not reach the
			// request.
			byte[] d = new byte[postData.length];
			System.arraycopy(postData, 0, d, 0, postData.length);
			bundle.putByteArray("http_post_data", d);
		}
		// A limit of zero or less is not stored; download then uses its default of -1, which means
		// no limit.
		if (limitBytes > 0) {
			bundle.putInt("limit_bytes", limitBytes);
		}
		// "2sd" and "download_length" are never set here, so a download built by this method skips
		// the SD card and free-space checks.
		if (toFile) {
			bundle.putBoolean("2file", true);
			bundle.putBoolean("dl_replace", replace);
			bundle.putSerializable("file", file);
		}
		return bundle;
	}

	/**
	 * <p>
	 * 创建下载请求的bundle。
	 * </p>
	 * 
	 * @param url
	 *            请求url
	 * @param replace
	 *            文件存在时替换
	 * @param file
	 *            目标文件
	 * @return Bundle
	 */
	public static Bundle createDownloadBundle(String url, boolean replace,
			File file) {
		// Builds a GET request with no byte limit that saves to the given file.
		return createRequestBundle(url, null, -1, true, replace, file);
	}

	/**
	 * 由bundle信息构建URL。Bundle中包含"http_url"字段，或者"http_host"、"http_path"
	 * 和"http_get_args"字段。从而支持两种构建URL的方式。
	 * 
	 * @param bundle
	 * @return URL
	 * @throws IllegalStateException
	 *             url构建失败
	 */
	public static URL buildUrl(Bundle bundle) {
		// Returns null when the bundle has neither "http_host" nor "http_url".
		URL url = null;
		try {
			// The host, path and arguments form wins over "http_url" when both are present.
			if (bundle.containsKey("http_host")) {
				String host = bundle.getString("http_host");
				String path = bundle.getString("http_path");
				@SuppressWarnings("unchecked")
				HashMap<String, String> getArgs = new HashMap<String, String>();
				if (bundle.containsKey("http_get_args")) {
					getArgs = (HashMap<String, String>) bundle
							.getSerializable("http_get_args");
				}
				// Arguments come from a HashMap, so their order in the query string is not fixed.
				// They are UTF-8 form-encoded, and the URI uses the http scheme with port -1 (the
				// default port) and no fragment.
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				if (getArgs != null) {
					@SuppressWarnings("unchecked")
					Set<String> keyss = getArgs.keySet();
					for (String key : keyss) {
						String value = getArgs.get(key);
						nvps.add(new BasicNameValuePair(key, value));
					}
				}
				// Create uri use URIUtils.
				url = URIUtils.createURI("http", host, -1 /* port */, path,
						URLEncodedUtils.format(nvps, "UTF-8"),
						null).toURL();
			} else if (bundle.containsKey("http_url")) {
				// A malformed string is caught below and rethrown as IllegalStateException with no
				// message.
				url = new URL(bundle.getString("http_url"));
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		} catch (MalformedURLException e) {
			// 到达这里，那么url将无法继续，所以抛出IllegalStateException。
			e.printStackTrace();
			throw new IllegalStateException();
		}

		return url;
	}

	/**
	 * 获取http连接，注意连接需要设置参数，setDoOutput和write字节，都需要判断method是否为"POST"。
	 * 
	 * @param bundle
	 * @param method
	 *            http请求方法。只有"POST"和"GET"
	 * @param url
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	private static HttpURLConnection openConnection(Bundle bundle,
			String method, URL url, Context cxt) throws IOException {
		// Other IOExceptions from opening the connection or writing the body pass to the caller;
		// only ProtocolException is converted.
		HttpURLConnection httpConnection = null;
		try {
			byte[] postData = null;
			if (bundle.containsKey("http_post_data")) {
				postData = bundle.getByteArray("http_post_data");
			}

			// Behind a WAP proxy, plain http is rewritten to go through the fixed gateway host,
			// while https connects directly.
			if (NetworkUtils.isWapProxy(cxt)) {
				int begin = 7;
				String originHost = url.toString();
				
				if (originHost.startsWith("https")) {
					begin = 8;
				}
				if (begin == 7) {
					// http请求经由网关转发，原主机放入X-Online-Host头
					int poz = originHost.indexOf('/', begin);
					if (poz < 0) {
						// No path after the host: the root is asked for.
						originHost = originHost + "/";
						poz = originHost.length() - 1;
					}
					// For a URL with host h and path /p, poz points at that slash, so urls is "/p"
					// and originHost becomes "h".
					String urls = originHost.substring(poz);
					originHost = originHost.substring(begin, poz);
					StringBuffer urlString = new StringBuffer(
							"http://10.0.0.172");
					urlString.append(urls);
					// The gateway URL keeps the original path and query but replaces the host; the
					// real host travels in the header set below.
					URL newUrl = new URL(urlString.toString());
					httpConnection = (HttpURLConnection) newUrl
							.openConnection();
					httpConnection.setRequestProperty("X-Online-Host",
							originHost);
				} else {
					// https直接连接
					httpConnection = (HttpURLConnection) url.openConnection();
				}
			} else {
				// 设置网络代理
				String[] proxy = NetworkUtils.getProxyInfo(cxt);
				String proxyAdress = proxy[0];

				String proxyPort = proxy[1];
				// getProxyInfo must return two elements with a numeric port string, or this throws
				// ArrayIndexOutOfBoundsException or NumberFormatException.
				int iproxyPort = Integer.parseInt(proxyPort);

				// An empty or null address, or a port of -1, means no proxy is configured, so the
				// connection is direct.
				if (proxyAdress == null || proxyAdress.length() == 0
						|| iproxyPort == -1) {
					httpConnection = (HttpURLConnection) url.openConnection();
				} else {
					InetSocketAddress sa = new InetSocketAddress(proxyAdress,
							iproxyPort);
					Proxy proxyServer = new Proxy(Proxy.Type.HTTP, sa);
					httpConnection = (HttpURLConnection) url
							.openConnection(proxyServer);
				}
			}
			// setRequestMethod throws ProtocolException for an unknown method, which is converted
			// below.
			httpConnection.setRequestMethod(method);
			// 处理"POST"和"GET"的不同属性。
			if (method.equals("POST")) {
				httpConnection.setDoOutput(true);
			} else {
				httpConnection.setDoOutput(false);
			}
			// Both connect and read time out after 15 seconds; download catches
			// SocketTimeoutException to retry.
			httpConnection.setDoInput(true);

			httpConnection.setConnectTimeout(15 * 1000);
			// 读取数据超时时间15秒
			httpConnection.setReadTimeout(15 * 1000);
			// These headers are sent on GET as well as POST, including the form Content-Type.
			httpConnection.setRequestProperty("Accept", "*, */*");
			httpConnection.setRequestProperty("accept-charset", "utf-8");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// The body is written here, before download calls connect, so a POST has already sent
			// its data by the time the response is read.
			if (postData != null) {
				OutputStream os = httpConnection.getOutputStream();
				os.write(postData);
				os.flush();
				os.close();
			}
		} catch (ProtocolException e) {
			// 未能识别出的错误，记录log，通常是程序错。
			e.printStackTrace();
			// ProtocolException becomes an unchecked IllegalArgumentException, which download does
			// not catch.
			throw new IllegalArgumentException();
		}
		return httpConnection;
	}

	/**
	 * 下载实现。保存到文件时先写入".tqtdownload"临时文件并支持断点续传，完成后重命名为目标文件；
	 * 否则结果字节放在结果对象中。下载过程中发送进度广播。
	 * 
	 * @return 下载结果
	 */
	public static HttpResponse2 download(Bundle bundle, Context cxt) {
		// Result codes used below are 0 for success, 1 for no network or an I/O failure, 3 for a
		// status other than 200 or 206, 4 for no SD card or a write failure, and 11 for too little
		// space.
		HttpResponse2 result = null;
		// The network is checked before the existing-file shortcut, so even a file already on disk
		// is reported as result 1 while offline.
		if (!NetworkUtils.isNetworkAvailable(cxt)) {
			result = newResult(bundle, 1);
			return result;
		}
		// 是否保存到文件的标志。
		boolean toFile = false;

		// 目标文件设置。
		File file = null;
		boolean file_exsit = false;

		// 是否保存到SD卡标志。
		boolean toSdCard = false;

		// 下载大小，用于判断存储空间是否允许下载文件。
		long downloadSize = -1;

		// 限制长度。
		int limitBytes = -1;

		// 请求方法。
		String method;

		if (bundle.containsKey("limit_bytes")) {
			limitBytes = bundle.getInt("limit_bytes");
		}

		toFile = bundle.getBoolean("2file", false);
		if (toFile) {
			file = (File) bundle.getSerializable("file");

			toSdCard = bundle.getBoolean("2sd", false);

			if (bundle.containsKey("download_length")) {
				downloadSize = bundle.getLong("download_length");
			}

			boolean dl_replace = bundle.getBoolean("dl_replace", false);

			// A file download without a target is a caller error and throws
			// IllegalArgumentException instead of returning a result code.
			if (file == null) {
				throw new IllegalArgumentException();
			}

			if (toSdCard) {
				if (!StorageUtils.isExternalStorageMounted()) {
					result = newResult(bundle, 4);
					return result;
				}
				// 获得SD卡大小
				String sdcard = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// Free space is the number of available blocks times the block size.
				StatFs statFs = new StatFs(sdcard);
				long blockSize = statFs.getBlockSize();
				long blocks = statFs.getAvailableBlocks();
				long availableSpare = (blocks * blockSize);

				// The space check runs only when the caller supplied "download_length"; a size
				// equal to the free space is refused as well.
				if (downloadSize != -1 && downloadSize >= availableSpare) {
					result = newResult(bundle, 11);
					return result;
				}
			}

			if (toFile) {
				// With replace set, any existing file or directory at the target is removed before
				// downloading.
				if (dl_replace) {
					if (file.exists()) {
						if (file.isFile()) {
							file.delete();
						} else if (file.isDirectory()) {
							FileUtils.deleteRecursively(file);
						}
					}
				} else {
					// Without replace, an existing regular file counts as done and is returned
					// without any request, but a directory in the way is still deleted.
					if (file.exists()) {
						if (file.isFile()) {
							file_exsit = true;
						} else {
							if (file.isDirectory()) {
								FileUtils.deleteRecursively(file);
							}
						}
					}
				}
			}
		}

		BufferedInputStream bis = null;
		InputStream is = null;
		BufferedOutputStream bos = null;

		HttpURLConnection httpConnection = null;

		// Every return inside this try still runs the finally block, which disconnects and closes
		// all streams.
		try {
			method = bundle.getString("http_method");

			URL url = buildUrl(bundle);

			File tmp = null;

			if (toFile) {
				// The cached file is reported with a 100 progress broadcast, which also clears any
				// stored step for the URL.
				if (file_exsit) {
					// add to notifier
					broadcastProgress(cxt, 100, url.toString());
					result = new HttpResponse2();
					result.url = url.toString();
					result.file = file;
					result.resultCode = 0;
					putResultExtras(result, bundle);
					return result;
				}

				tmp = new File(file.getAbsolutePath() + ".tqtdownload");
			}

			// start retry
			int code = 500;
			// i advances only on a timeout, so there are at most four attempts. If all four time
			// out, code keeps its initial 500 and the result is 3.
			for (int i = 0; i < 4;) {
				httpConnection = openConnection(bundle, method, url, cxt);
				if (toFile) {
					// Resume from the end of a partial temp file. A 206 answer is appended to the
					// temp file later, so this header must match its current length or the bytes
					// would be misaligned.
					if (tmp.exists()) {
						httpConnection.setRequestProperty("RANGE",
								"bytes=" + tmp.length() + "-");
					}
				}

				try {
					httpConnection.connect();
					code = httpConnection.getResponseCode();
					break;
				} catch (SocketTimeoutException e) {
					if (i < 4) {
						// 超时重试，先关闭本次的连接。
						i++;
						// The timed-out connection is dropped before the next attempt opens a
						// fresh one.
						httpConnection.disconnect();
						httpConnection = null;
						// 同时清理所有的流。
						closeStreams(new InputStream[] { is, bis },
								new OutputStream[] { bos });
						continue;
					}
					// timeout
					result = newResult(bundle, 6);
					return result;
				}
			}

			// Only 200 and 206 count as success; any other status, including a redirect left
			// unfollowed, gives result 3.
			if (code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_PARTIAL) {
				ByteArrayOutputStream baos = null;
				// The temp file is opened in append mode only for 206; a 200 response truncates it
				// and starts over.
				if (toFile) {
					tmp = new File(file.getAbsolutePath() + ".tqtdownload");
					// A 206 answer is appended to the bytes of an earlier interrupted attempt,
					// matching the RANGE header; a 200 answer is the whole file and replaces them.
					bos = new BufferedOutputStream(new FileOutputStream(tmp,
							code == HttpURLConnection.HTTP_PARTIAL));
				} else {
					baos = new ByteArrayOutputStream();
					bos = new BufferedOutputStream(baos);
				}
				is = httpConnection.getInputStream();
				bis = new BufferedInputStream(is);

				// wifi下使用较大的缓冲区
				int BUFF_SIZE = 102400;
				// The buffer is 102400 bytes on wifi and 10240 bytes otherwise.
				if (!NetworkUtils.isWifi(cxt)) {
					BUFF_SIZE = 10240;
				}
				// A limit smaller than the buffer shrinks the buffer to it; for example, a
				// 5000-byte limit off wifi gives a 5000-byte buffer.
				byte[] buffer = new byte[(limitBytes != -1 && limitBytes < BUFF_SIZE ? limitBytes
						: BUFF_SIZE)];

				// Counting starts from the bytes already in the temp file, so progress covers the
				// whole file and not just this response.
				long downloadCount = 0;
				if (toFile) {
					if (tmp.exists()) {
						downloadCount = tmp.length();
					}
				}

				long contentLeng = -1;
				String contentLenghtStr = httpConnection
						.getHeaderField("Content-Length");

				if (contentLenghtStr != null) {
					contentLeng = Long.parseLong(contentLenghtStr);
					// For example, 300 bytes already on disk and a Content-Length of 700 give a
					// total of 1000.
					contentLeng += downloadCount;
				}

				int step = 0;
				int count;

				while (true) {
					count = bis.read(buffer);
					try {
						// End of stream flushes the buffered output so the temp file or byte array
						// is complete before the rename or copy.
						if (count == -1) {
							bos.flush();
							break;
						}
						bos.write(buffer, 0, count);
					} catch (IOException e) {
						// A failed write, such as a full disk, is reported as result 4, and the
						// partial temp file is kept for a later resume.
						result = newResult(bundle, 4);
						return result;
					}

					// 当下载大小到达限制后，直接退出。
					if ((limitBytes != -1) && (downloadCount >= limitBytes)) {
						// add to notifier
						broadcastProgress(cxt, 100, url.toString());
						break;
					}

					// The percentage uses the count before this chunk is added. With 300 of 1000
					// bytes it is 30, and after a 200-byte chunk the next pass reports 50.
					int stepNew = (int) (((downloadCount) * 100 / contentLeng));
					if (contentLeng != -1) {
						downloadCount += count;
					}

					// A broadcast is sent only when the percentage changes, not once per chunk.
					if (step != stepNew) {
						step = stepNew;
						// add to notifier
						broadcastProgress(cxt, step, url.toString());
					}

				}

				byte[] resultBytes = null;
				if (!toFile) {
					resultBytes = baos.toByteArray();
				}

				if (toFile) {
					// The temp file is renamed to the target only after a complete read; the 100
					// broadcast below clears the stored step.
					tmp.renameTo(file);
				}

				// add to notifier
				broadcastProgress(cxt, 100, url.toString());

				result = new HttpResponse2();
				// The connection's URL is reported, which can differ from the requested one if the
				// connection followed a redirect.
				result.url = httpConnection.getURL().toString();
				if (toFile) {
					result.file = file;
				} else {
					result.data = resultBytes;
				}
				result.resultCode = 0;
				putResultExtras(result, bundle);
			} else {
				result = resultWithCode(bundle, 3);
				return result;
			}
		} catch (IOException e) {
			// Any IOException from connecting, reading or opening the temp file ends here with
			// result 1.
			e.printStackTrace();
			result = new HttpResponse2();
			if (httpConnection != null) {
				result.url = httpConnection.getURL().toString();
			}
			result.resultCode = 1;
			putResultExtras(result, bundle);
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			closeStreams(new InputStream[] { is, bis },
					new OutputStream[] { bos });
		}
		// On each path that reaches here, result has been set by either the success branch or the
		// IOException handler.
		return result;
	}

	/**
	 * 使用流之后，记得关闭流释放资源，下载方法里面，对流对象的使用特别多，因此，设置私有close方法，简化调用。
	 * 
	 * @param is
	 * @param os
	 */
	private static void closeStreams(InputStream[] is, OutputStream[] os) {

		// Each stream is closed on its own, so a failure on one is logged and the rest are still
		// closed.
		if (is != null) {
			for (InputStream tis : is) {
				if (tis != null) {
					try {
						tis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (os != null) {
			// Closing the buffered output also flushes any bytes it still holds.
			for (OutputStream tos : os) {
				if (tos != null) {
					try {
						tos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 将结果中的文件或字节数据放入额外的bundle。
	 * 
	 * @param result
	 */
	private static void putResultExtras(HttpResponse2 result, Bundle bundle) {
		// The extras come from the result's fields; the request bundle passed in is not read.
		Bundle extra = new Bundle();

		if (result.file != null) {
			extra.putSerializable("file", result.file);
		}

		if (result.data != null) {
			extra.putByteArray("http_bytes_data", result.data);
		}
	}

	/**
	 * 保存进度并发送进度改变的本地广播。
	 */
	private static void broadcastProgress(Context cxt, int step, String url) {
		// The step is saved before the broadcast is sent, so a receiver that reads the stored step
		// sees the new value.
		Intent broadcastIntent = new Intent(
				"sina.mobile.tianqitongtv.INTENT_BC_ACTION_DOWNLOADSTEP_UPDATE");
		broadcastIntent.putExtra("download_step", step);
		// save step into db.
		saveStep(url, step, cxt);
		// add url
		broadcastIntent.putExtra("download_url", url);
		// broadcast
		LocalBroadcastManager.getInstance(cxt).sendBroadcast(broadcastIntent);
	}

	/**
	 * 通常下载的结果是非正常的，这个方法简化建立结果对象。
	 * 
	 * @param bundle
	 * @param errCode
	 * @return HttpResponse2
	 */
	private static HttpResponse2 resultWithCode(Bundle bundle, int errCode) {
		// Delegates to newResult; the two names give the same result.
		return newResult(bundle, errCode);
	}

	/**
	 * 新建一个带有错误码的结果对象。
	 * 
	 * @param bundle
	 * @param errcode
	 * @return HttpResponse2
	 */
	private static HttpResponse2 newResult(Bundle bundle, int errcode) {
		// Error results carry no url, file or data; only the code is set.
		HttpResponse2 result = new HttpResponse2();
		result.resultCode = errcode;
		putResultExtras(result, bundle);
		return result;
	}
}
