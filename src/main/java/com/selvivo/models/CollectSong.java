package com.selvivo.models;

/**
 * One entry of the collected (red heart) song list, bound by fastjson from the same keys as the
 * gene song list. The fields are also read directly.
 */
public class CollectSong {
    public int musicId;
    public String songName;
    public String singer;
    public String musicImg;
    public String musicUrl;
    public int geneId;

    public int getMusicId() {
        return musicId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSinger() {
        return singer;
    }

    public String getMusicImg() {
        return musicImg;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public int getGeneId() {
        return geneId;
    }

}
