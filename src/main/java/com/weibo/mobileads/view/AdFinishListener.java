package com.weibo.mobileads.view;

/**
 * 广告完成关闭广告页面接口
 */
public interface AdFinishListener {
    /**
     * 关闭广告页面
     */
    void finish();
}
