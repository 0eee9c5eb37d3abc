/*
 * Builds a TvAppItem from a VersionInfo by copying each VersionInfo getter's value into one
 * TvAppItem setter, so a null VersionInfo yields null and no item. The file name is the only
 * derived field: the version value placed between the prefix tianqitong_tv_ and the .apk suffix.
 */
package com.weibo.tqt.ui.convert;

import com.weibo.tqt.core.version.model.VersionInfo;
import com.weibo.tqt.ui.tvapp.TvAppItem;

public class TvAppItemConverter {

    public static TvAppItem toTvAppItem(VersionInfo versionInfo) {
        TvAppItem tvAppItem = null;
        if (versionInfo != null) {
            tvAppItem = new TvAppItem();
            tvAppItem.setDetail(versionInfo.getApp());
            tvAppItem.setCardStyle(versionInfo.getCode());
            tvAppItem.setTitle(versionInfo.getIntro());
            tvAppItem.setSubtitle(versionInfo.getMessage());
            tvAppItem.setStatus(versionInfo.getModel());
            tvAppItem.setDownloadUrl(versionInfo.getDown());
            tvAppItem.setPackageName(versionInfo.getUrl());
            tvAppItem.setIconScale(versionInfo.getVersion());
            tvAppItem.setFileName("tianqitong_tv_" + versionInfo.getVersion() + ".apk");
        }

        return tvAppItem;
    }

}
