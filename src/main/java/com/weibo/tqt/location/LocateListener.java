package com.weibo.tqt.location;

/**
 * Callbacks run on the handler thread passed to the manager's init.
 */
public interface LocateListener {
	/**
	 * 定位成功时调用。
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param addr
	 *            地址
	 * @param tqtCityCode
	 *            城市代码
	 */
	void onLocated(double longitude, double latitude, String addr,
			String tqtCityCode);

	/**
	 * 定位失败时调用。定位结果的四个参数均为无效值。
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param addr
	 *            地址
	 * @param tqtCityCode
	 *            城市代码
	 */
	void onLocateFailed(double longitude, double latitude, String addr,
			String tqtCityCode);
}
