package com.weibo.tqt.download.core;

import java.io.File;

/**
 * 定义下载过程中关键节点的回调
 * 
 */
public interface DownloadListener {

	/**
	 * 下载开始时回调
	 * 
	 * @param url
	 *            下载的目标地址
	 */
	public abstract void onStart(String url);

	/**
	 * 进度更新时回调。
	 * 
	 * @param url
	 *            原始url
	 * @param srcUrl
	 *            下载的目标地址可能发生过重定向，此值为重定向后的值
	 * @param percent
	 *            百分比进度
	 */
	public abstract void onProgress(String url, String srcUrl, int percent);

	/**
	 * 下载完毕时回调。
	 * 
	 * @param url
	 *            下载的目标地址
	 * @param srcUrl
	 *            下载的目标地址可能发生过重定向，此值为重定向后的值
	 * @param statusCode
	 *            返回的HTTP响应码，一般200为成功。 大于0为表示HTTP Server返回异常HTTP状态码。
	 *            小于0表示为下载框架定义的错误码。
	 *            <dl>
	 *            <dt>-1</dt>
	 *            <dd>网络连接失败</dd>
	 *            <dt>-2</dt>
	 *            <dd>Socket超时</dd>
	 *            <dt>-3</dt>
	 *            <dd>输入/输出流错误</dd>
	 *            <dt>-5</dt>
	 *            <dd>文件尺寸超过限制</dd>
	 *            <dt>-7</dt>
	 *            <dd>下载被取消</dd>
	 *            <dt>-8</dt>
	 *            <dd>仅Wifi</dd>
	 *            </dl>
	 * @param data
	 *            返回的数据。当未指定targetFile时，data中有数据。否则data没有数据。
	 *            app应通过存在targetFile判断是否为写文件
	 * @param targetFile
	 *            目标文件
	 */
	public abstract void onComplete(String url, String srcUrl, int statusCode,
			byte[] data, File targetFile);

}
