package com.selvivo.models;

/**
 * One row of the event table: an event id with its two parameters and how often it happened.
 */
public class Event {
    private final String phone;
    private final int event_id;
    private final String p1;
    private final String p2;
    private final int event_times;

    public Event(String phone, int event_id, String p1, String p2, int event_times) {
        this.phone = phone;
        this.event_id = event_id;
        this.p1 = p1;
        this.p2 = p2;
        this.event_times = event_times;
    }

    public String getPhone() {
        return phone;
    }

    public int getEvent_id() {
        return event_id;
    }

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public int getEvent_times() {
        return event_times;
    }
}
