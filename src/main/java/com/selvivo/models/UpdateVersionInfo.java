package com.selvivo.models;

/**
 * The version check reply, bound by fastjson. Keys the server sends that have no property here are
 * ignored.
 */
public class UpdateVersionInfo {
    private String versionName;
    private String downloadUrl;
    private String description;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
