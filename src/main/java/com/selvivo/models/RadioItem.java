/*
 * Describes one radio entry and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel flattens the six fields, and the private Parcel constructor, reached through
 * CREATOR, rebuilds them by reading in exactly the same order. The setters change the object in
 * place and validate nothing.
 */
package com.selvivo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioItem implements Parcelable {
    private int radio_id;
    private String title;
    private String nick;
    private int radio_type;
    private String img;
    private int listen_count;

    public RadioItem(int radio_id, String title, String nick, int radio_type, String img, int listen_count) {
        this.radio_id = radio_id;
        this.title = title;
        this.nick = nick;
        this.radio_type = radio_type;
        this.img = img;
        this.listen_count = listen_count;
    }

    public int getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(int radio_id) {
        this.radio_id = radio_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRadio_type() {
        return radio_type;
    }

    public void setRadio_type(int radio_type) {
        this.radio_type = radio_type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getListen_count() {
        return listen_count;
    }

    public void setListen_count(int listen_count) {
        this.listen_count = listen_count;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, string, string, int, string, int) must match the reads in the
        // private constructor. Adding or reordering a field on only one side shifts every later
        // value.
        dest.writeInt(this.radio_id);
        dest.writeString(this.title);
        dest.writeString(this.nick);
        dest.writeInt(this.radio_type);
        dest.writeString(this.img);
        dest.writeInt(this.listen_count);
    }

    /**
     * Android looks up this static CREATOR by name to unparcel the object. newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<RadioItem> CREATOR = new Parcelable.Creator<RadioItem>() {
        public RadioItem createFromParcel(Parcel source) {
            return new RadioItem(source);
        }

        public RadioItem[] newArray(int size) {
            return new RadioItem[size];
        }
    };

    private RadioItem(Parcel source) {
        this.radio_id = source.readInt();
        this.title = source.readString();
        this.nick = source.readString();
        this.radio_type = source.readInt();
        this.img = source.readString();
        this.listen_count = source.readInt();
    }
}
