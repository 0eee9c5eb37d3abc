/*
 * Carries the parsed version XML from VersionInfoParser to VersionCallback.onVersionInfo. code and
 * model come from integer attributes of <root>, and message comes from its message attribute.
 * version is the float text of <version>, while intro, down and url are plain element texts. Any
 * field whose source is absent keeps its default of 0 or null.
 */
package com.weibo.tqt.core.version.model;

public class VersionInfo {
    private int code;
    private int model;
    /**
     * Parsed with Float.parseFloat, so the text "1.5" becomes 1.5f.
     */
    private float version;
    private String intro;//版本介绍
    private String message;//提示语
    private AppInfo app;
    private String down;
    private String url;//下载地址

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public float getVersion() {
        return version;
    }
    public void setVersion(float version) {
        this.version = version;
    }
    public String getIntro() {
        return intro;
    }
    public void setIntro(String intro) {
        this.intro = intro;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
 
}
