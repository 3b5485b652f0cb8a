/*
 * An immutable record of one music file on storage. The constructor sets all four values once, and
 * afterwards they are only read through the getters.
 */
package com.selvivo.models;

/**
 * A music file found on the phone's storage. duration is in ms.
 */
public class LocalSong {
    private final String title;
    private final String artist;
    private final String path;
    /**
     * duration keeps whatever value the caller passed; nothing here checks that it is positive.
     */
    private final long duration;

    public LocalSong(String title, String artist, String path, long duration) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
