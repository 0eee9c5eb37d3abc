package com.weibo.tqt.download.core;

import java.net.HttpURLConnection;

/**
 * 提供给{@link DownloadManager}使用的HTTP连接配置接口
 */
public interface ConnectionConfigurer {
	/**
	 * 设置HTTP连接信息
	 * 
	 * @param conn
	 *            HTTP连接对象
	 */
	public void configure(HttpURLConnection conn);
}
