/*
 * Immutable carrier for an available update, holding the version code and name, the apk url to
 * download, and the message that UpdateDialog shows.
 */
package com.zenlatra.fishing2.bean;

public class UpdateBean {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String updateMessage;

    public UpdateBean(int versionCode, String versionName, String apkUrl, String updateMessage) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.updateMessage = updateMessage;
    }
}
