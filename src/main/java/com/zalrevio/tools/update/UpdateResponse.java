/*
 * Plain bean that fastjson fills through its setters from the update server's JSON, so field and
 * accessor names follow the JSON keys. It is Serializable so that UpdateManager can put it in an
 * Intent extra for UpdateActivity.
 */
package com.zalrevio.tools.update;

import java.io.Serializable;

/**
 * The update server's answer: the newest version and its package.
 */
public class UpdateResponse implements Serializable {

    /** Version code, compared with the app's. */
    private String version;
    /** Version name shown to the user. */
    private String user_version;
    private String filename;
    private String filesize;
    private String updatelog;
    private String md5;
    private String downurl;
    /** A forced update rather than a recommended one. */
    private boolean force;

    /**
     * Kept as text. UpdateManager.outcome parses it as an int and treats a non-number as no
     * update, while the ignored-version match compares this text exactly.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUser_version() {
        return user_version;
    }

    public void setUser_version(String user_version) {
        this.user_version = user_version;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    /**
     * Only consulted once the version is newer and not ignored.
     */
    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
