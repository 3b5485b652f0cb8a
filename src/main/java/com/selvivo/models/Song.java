/*
 * Models a playable song that comes either from the server or from the device, telling the two
 * apart through the type field, and works out where to play it from. The factory methods and
 * constructors each fill a different subset of fields, and unset fields keep Java defaults, so
 * type stays 0 (TYPE_SERVER) unless a path sets it. getUriString and the file checks consult the
 * location StorageUtil.getMusicPath gives and the url field. The object is Parcelable with a fixed
 * field order, and equality depends on music_id alone.
 */
package com.selvivo.models;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selvivo.util.StorageUtil;

import java.io.File;

public class Song implements Parcelable {
    private String music_id;
    private String music_name;
    private String singer_id;
    private String singer;
    private String cover;
    private int music_type;
    private String url;
    private boolean is_new;
    /**
     * This is the source marker compared with TYPE_SERVER and TYPE_PHONE. It is separate from
     * from_type and music_type, which this class only stores.
     */
    private int type;
    private int copyright;
    /**
     * Holds one of NULL_LIKE, LIKE or UNLIKE by convention, but the setter accepts any int.
     */
    private int likeState;
    private String music_url;
    private int from_type;
    private String music_from;

    public static final int TYPE_SERVER = 0;
    public static final int TYPE_PHONE = 1;

    public static final int NULL_LIKE = 0;
    public static final int LIKE = 1;
    public static final int UNLIKE = 2;

    /**
     * isCopyright treats every value except CP_NONE as allowed, so CP_LISTEN and CP_TIME also
     * count as true there.
     */
    public static final int CP_NONE = 0;
    public static final int CP_ALL = 1;
    public static final int CP_LISTEN = 2;
    public static final int CP_TIME = 3;

    /**
     * Sets from_type but never type, so a song built here reports isServerMusic true.
     */
    public Song(String music_id, String music_name, String singer_id, String singer, String cover, int copyright, int music_type, int from_type) {
        this.music_id = music_id;
        this.music_name = music_name;
        this.singer_id = singer_id;
        this.singer = singer;
        this.cover = cover;
        this.copyright = copyright;
        this.music_type = music_type;
        this.from_type = from_type;
    }

    public static Song newServerSong(String music_id, String music_name, String singer_id, String singer, String cover, int copyright, int music_type) {
        return newServerSong(music_id, music_name, singer_id, singer, cover, copyright, music_type, false);
    }

    /**
     * Delegates to the nine-argument constructor with TYPE_SERVER. from_type, url and music_url
     * stay unset.
     */
    public static Song newServerSong(String music_id, String music_name, String singer_id, String singer, String cover, int copyright, int music_type, boolean is_new) {
        return new Song(music_id, music_name, singer_id, singer, cover, copyright, music_type, TYPE_SERVER, is_new);
    }

    public static Song newPhoneSong(String id, String music_name, String singer, String cover) {
        return new Song(id, music_name, null, singer, cover, Song.CP_ALL, -1, TYPE_PHONE, false);
    }

    /**
     * Has the same shape as newPhoneSong, but with no cover and with url set to the file path.
     * getUriString therefore returns that path directly instead of a MediaStore URI.
     */
    public static Song newLocalSong(String id, String music_name, String singer, String file_path) {
        Song ret = new Song(id, music_name, null, singer, null, Song.CP_ALL, -1, TYPE_PHONE, false);
        ret.setUrl(file_path);
        return ret;
    }

    public Song() {
    }

    /**
     * Stores outSideUrl in music_url and album_music in url, so only album_music feeds
     * getUriString. type is not set and stays TYPE_SERVER.
     */
    public Song(String music_id, String music_name, String singer, String cover, String outSideUrl, String album_music, int from_type) {
        this.music_id = music_id;
        this.music_name = music_name;
        this.singer = singer;
        this.cover = cover;
        this.music_url = outSideUrl;
        this.url = album_music;
        this.copyright = CP_ALL;
        this.from_type = from_type;
    }

    public Song(String music_id, String music_name, String singer, String cover, String outSideUrl, String album_music, int music_type, String music_from, int from_type) {
        this.music_id = music_id;
        this.music_name = music_name;
        this.singer = singer;
        this.cover = cover;
        this.music_url = outSideUrl;
        this.url = album_music;
        this.copyright = CP_ALL;
        this.music_type = music_type;
        this.music_from = music_from;
        this.from_type = from_type;
    }

    /**
     * Here the type parameter fills music_type, not the server/phone marker, which stays
     * TYPE_SERVER.
     */
    public Song(String music_id, String music_name, String singer, String cover, String songUrl, int type, int likeState) {
        this.music_id = music_id;
        this.music_name = music_name;
        this.singer = singer;
        this.cover = cover;
        this.url = songUrl;
        this.music_type = type;
        this.copyright = CP_ALL;
        this.likeState = likeState;
    }


    public Song(String music_id, String music_name, String singer, String cover, String songUrl, int type, String musicUrl) {
        this.music_id = music_id;
        this.music_name = music_name;
        this.singer = singer;
        this.cover = cover;
        this.url = songUrl;
        this.music_type = type;
        this.copyright = CP_ALL;
        this.music_url = musicUrl;
    }

    /**
     * The factories use this constructor. Its type argument is the server/phone marker, unlike the
     * type parameter of the seven-argument constructors.
     */
    public Song(String music_id, String music_name, String singer_id, String singer, String cover, int copyright, int music_type, int type, boolean is_new) {
        this.music_id = music_id;
        this.music_name = music_name;
        this.singer_id = singer_id;
        this.singer = singer;
        this.cover = cover;
        this.copyright = copyright;
        this.music_type = music_type;
        this.type = type;
        this.is_new = is_new;
    }

    public boolean isServerMusic() {
        return type == TYPE_SERVER;
    }

    public boolean isPhoneMusic() {
        return type == TYPE_PHONE;
    }

    /**
     * Checks only the path StorageUtil.getMusicPath derives from this song and ignores url.
     */
    public boolean isFileExist() {
        File file = new File(StorageUtil.getMusicPath(this));
        return file.exists();
    }

    /**
     * An empty url returns false before the storage path is tried, so a song with a stored copy
     * but no url reports false. Otherwise url is tested as a file path first, then the storage
     * path.
     */
    public boolean isMusicFileExist() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        File file = new File(url);

        if (file.exists()) {
            return true;
        } else {
            return isFileExist();
        }
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getSinger_id() {
        return singer_id;
    }

    public void setSinger_id(String singer_id) {
        this.singer_id = singer_id;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getMusic_type() {
        return music_type;
    }

    public void setMusic_type(int music_type) {
        this.music_type = music_type;
    }

    public boolean isCopyright() {
        return copyright != CP_NONE;
    }

    public int getCopyright() {
        return copyright;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public String getMusic_url() {
        return music_url;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getMusic_from() {
        return music_from;
    }

    public void setMusic_from(String music_from) {
        this.music_from = music_from;
    }

    /**
     * Server songs prefer the file at the storage path and fall back to url, and reach the final
     * null if neither is present. Phone songs return url when it is set; otherwise they return the
     * external audio content URI with music_id appended, so id "42" gives that URI followed by
     * "/42". Any other type value returns null.
     */
    public String getUriString() {
        if (type == TYPE_SERVER) {
            File file = new File(StorageUtil.getMusicPath(this));
            if (file.exists()) {
                return file.getAbsolutePath();
            } else if (!TextUtils.isEmpty(url)) {
                return Uri.parse(url).toString();
            }
        } else if (type == TYPE_PHONE) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else {
                // Long.parseLong throws NumberFormatException when music_id is null or not a
                // decimal number.
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(music_id)).toString();
            }
        }

        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.music_id);
        dest.writeString(this.music_name);
        dest.writeString(this.singer_id);
        dest.writeString(this.singer);
        dest.writeString(this.cover);
        dest.writeInt(this.music_type);
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeInt(this.is_new ? 1 : 0);
        dest.writeInt(this.copyright);
        dest.writeInt(this.likeState);
        dest.writeString(this.music_url);
        dest.writeInt(this.from_type);
        dest.writeString(this.music_from);
    }

    private Song(Parcel source) {
        this.music_id = source.readString();
        this.music_name = source.readString();
        this.singer_id = source.readString();
        this.singer = source.readString();
        this.cover = source.readString();
        this.music_type = source.readInt();
        this.type = source.readInt();
        this.url = source.readString();
        this.is_new = source.readInt() == 1;
        this.copyright = source.readInt();
        this.likeState = source.readInt();
        this.music_url = source.readString();
        this.from_type = source.readInt();
        this.music_from = source.readString();
    }

    /**
     * Android finds this CREATOR by name to rebuild Song objects from a Parcel.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Song song = (Song) o;

        return music_id.equals(song.music_id);
    }

    @Override
    public int hashCode() {
        return music_id.hashCode();
    }
}
