/*
 * Stores per-song details keyed by music_id: file, lrc, cover and trans paths, the ints langId and
 * listen_time, and the strings crFrom and crJump. The only constructor assigns all nine fields, so
 * the field initializers are always overwritten. Afterwards the setters change values one at a
 * time. Nothing checks that the paths exist or that the id matches a Song.
 */
package com.selvivo.models;

public class SongDetail {
    private String music_id = null;
    private String filePath = null;
    private String lrcPath = null;
    private String coverPath = null;
    private String transPath = null;
    private int langId = 0;
    private int listen_time = 0;
    private String crFrom = null;
    private String crJump = null;

    /**
     * The argument order mirrors the field order. Because four path strings sit side by side,
     * swapping two of them still compiles and silently stores the wrong path.
     */
    public SongDetail(String music_id, String filePath, String lrcPath, String coverPath, String transPath, int langId, int listen_time, String crFrom, String crJump) {
        this.music_id = music_id;
        this.filePath = filePath;
        this.lrcPath = lrcPath;
        this.coverPath = coverPath;
        this.transPath = transPath;
        this.langId = langId;
        this.listen_time = listen_time;
        this.crFrom = crFrom;
        this.crJump = crJump;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getTransPath() {
        return transPath;
    }

    public void setTransPath(String transPath) {
        this.transPath = transPath;
    }

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public int getListen_time() {
        return listen_time;
    }

    public void setListen_time(int listen_time) {
        this.listen_time = listen_time;
    }

    public String getCrFrom() {
        return crFrom;
    }

    public void setCrFrom(String crFrom) {
        this.crFrom = crFrom;
    }

    public String getCrJump() {
        return crJump;
    }

    public void setCrJump(String crJump) {
        this.crJump = crJump;
    }
}
