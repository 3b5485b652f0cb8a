/*
 * Groups article entries into two lists, named top and main. Both stay null until their setter
 * runs, and each getter returns the same list object that was set, not a copy.
 */
package com.selvivo.models;

import java.util.ArrayList;

public class ArticleInfoList {
    private ArrayList<ArticleInfo> topArticleList;
    private ArrayList<ArticleInfo> mainArticleList;

    public ArrayList<ArticleInfo> getTopArticleList() {
        return topArticleList;
    }

    public void setTopArticleList(ArrayList<ArticleInfo> topArticleList) {
        this.topArticleList = topArticleList;
    }

    public ArrayList<ArticleInfo> getMainArticleList() {
        return mainArticleList;
    }

    public void setMainArticleList(ArrayList<ArticleInfo> mainArticleList) {
        this.mainArticleList = mainArticleList;
    }
}
