/*
 * Holds the description of an app carried in the <app> element of the version XML.
 * VersionInfoParser fills each field from the text of a child tag of the same name, with pkg_name,
 * version_code and version_name mapping to pkgName, versionCode and versionName. Every value, size
 * and version code included, is kept as a raw string. A field whose tag is empty or absent stays
 * null.
 */
package com.weibo.tqt.core.version.model;

public class AppInfo {

    /**
     * app包名
     */
    private String pkgName;
    /**
     * app名
     */
    private String name;
    /**
     * app详情
     */
    private String detail;
    /**
     * 下载地址
     */
    private String url;
    /**
     * 图标地址
     */
    private String icon;
    /**
     * app大小
     */
    private String size;
    /**
     * app 版本号
     */
    private String versionCode;
    /**
     * app 版本名
     */
    private String versionName;

    
    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public void setSize(String size) {
        this.size = size;
    }
    
    public void setDetail(String detail) {
        this.detail = detail;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
