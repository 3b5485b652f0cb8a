package com.selvivo.models;

/**
 * One entry of the collected article list, bound by fastjson. aid and tag are also read directly.
 */
public class CollectArticle {
    public String aid;
    public String tag;
    private String title;
    private String coverImg;
    private String shareImg;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }
}
