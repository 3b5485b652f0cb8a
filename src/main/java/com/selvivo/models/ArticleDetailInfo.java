/*
 * A plain holder for one article's detail. Each of its 20 private fields has one getter and one
 * setter, with no checks or conversions, so every value reads back exactly as it was last set.
 */
package com.selvivo.models;

import java.util.ArrayList;

/**
 * One article's detail, filled by the three article detail requests. musicList starts empty, since
 * the morning-song request sets it only when "musicList" is present.
 */
public class ArticleDetailInfo {
    private String articleId;
    private String title;
    private String author;
    private String bgImg;
    private String coverImg;
    private String tag;
    /**
     * top is the only primitive field, so it reads 0, not null, until setTop runs.
     */
    private int top;
    private String shareImg;
    private String buyUrl;
    // The "concertInfo" JSON text of a concert article.
    private String concernInfo;
    /**
     * subtitle, content and img start out null, unlike musicList, so a reader has to check for
     * null before iterating them if no request has set them.
     */
    private ArrayList<String> subtitle;
    private ArrayList<String> content;
    private ArrayList<String> img;
    private String interviewTitle;
    private String interviewSubTitle;
    private String morningSongSubtitle;
    private String morningSongContent;
    private String publishedAt;
    /**
     * musicInfo holds a single Song, kept apart from musicList, and stays null until setMusicInfo
     * runs.
     */
    private Song musicInfo;
    /**
     * Because of this initializer, getMusicList returns an empty list rather than null when the
     * morning-song request never calls setMusicList.
     */
    private ArrayList<Song> musicList = new ArrayList<Song>();

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public String getConcernInfo() {
        return concernInfo;
    }

    public void setConcernInfo(String concernInfo) {
        this.concernInfo = concernInfo;
    }

    /**
     * Each list getter returns the stored list itself, not a copy, so a caller that adds or
     * removes items changes this object's data.
     */
    public ArrayList<String> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(ArrayList<String> subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    public void setContent(ArrayList<String> content) {
        this.content = content;
    }

    public ArrayList<String> getImg() {
        return img;
    }

    public void setImg(ArrayList<String> img) {
        this.img = img;
    }

    public String getInterviewTitle() {
        return interviewTitle;
    }

    public void setInterviewTitle(String interviewTitle) {
        this.interviewTitle = interviewTitle;
    }

    public String getInterviewSubTitle() {
        return interviewSubTitle;
    }

    public void setInterviewSubTitle(String interviewSubTitle) {
        this.interviewSubTitle = interviewSubTitle;
    }

    public String getMorningSongSubtitle() {
        return morningSongSubtitle;
    }

    public void setMorningSongSubtitle(String morningSongSubtitle) {
        this.morningSongSubtitle = morningSongSubtitle;
    }

    public String getMorningSongContent() {
        return morningSongContent;
    }

    public void setMorningSongContent(String morningSongContent) {
        this.morningSongContent = morningSongContent;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public Song getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(Song musicInfo) {
        this.musicInfo = musicInfo;
    }

    public ArrayList<Song> getMusicList() {
        return musicList;
    }

    /**
     * This replaces the list outright. Passing null undoes the empty default, and getMusicList
     * would then return null.
     */
    public void setMusicList(ArrayList<Song> musicList) {
        this.musicList = musicList;
    }
}
