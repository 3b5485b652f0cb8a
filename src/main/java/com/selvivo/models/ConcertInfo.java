package com.selvivo.models;

/**
 * One show of a concert article, bound by fastjson from the keys date, place and week.
 */
public class ConcertInfo {
    private String date;
    private String place;
    private String week;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
