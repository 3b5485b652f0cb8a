/*
 * Holds an image URL and a page tag. With no constructor, both fields are null until they are set.
 */
package com.selvivo.models;

public class LaunchPage {
    private String imageUrl;
    private String pageTag;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }
}
