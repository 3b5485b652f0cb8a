/*
 * Holds one article entry as four strings (id, a "top" value, tag and cover image) and publishes
 * the tag strings that callers can compare against. The class itself never checks that tag matches
 * one of them.
 */
package com.selvivo.models;

public class ArticleInfo {
    private String articleId;
    private String top;
    private String tag;
    private String coverImg;

    public static final String TAG_INTERVIEW = "interview";
    public static final String TAG_THATSONG = "thatSong";
    public static final String TAG_CHOICE = "choice";
    public static final String TAG_MORNINGSONG = "morningSong";
    public static final String TAG_MAIN= "main";

    public static final String TAG_EVALUATION = "evaluation";
    public static final String TAG_CONCERT = "concert";

    /**
     * The argument order differs from the field order: the cover image comes second and top comes
     * last, so positional calls must follow this signature.
     */
    public ArticleInfo(String articleId, String coverImg, String tag, String top) {
        this.articleId = articleId;
        this.coverImg = coverImg;
        this.tag = tag;
        this.top = top;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }
}
