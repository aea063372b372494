/*
 * Carries the current-track answer between components. Gson fills its fields from JSON. The
 * Parcelable methods write and read artist, song and refresh in that fixed order, so the object
 * can travel inside an Intent extra. MainActivity reads it from a broadcast.
 */
package com.calteto.dr_psy.radio.gson;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of GET /current.php: the track on air and the ms until it changes.
 */
public class GsonRadioInfo implements Parcelable {

    private String artist;
    private String song;
    private long refresh;

    /**
     * No-argument constructor that Gson can use before setting fields from JSON.
     */
    public GsonRadioInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: artist, song, then refresh. Reordering
     * either side would mix up the values.
     */
    protected GsonRadioInfo(Parcel in) {
        artist = in.readString();
        song = in.readString();
        refresh = in.readLong();
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public long getRefresh() {
        return refresh;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artist);
        dest.writeString(song);
        dest.writeLong(refresh);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a static field named CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<GsonRadioInfo> CREATOR = new Creator<GsonRadioInfo>() {
        @Override
        public GsonRadioInfo createFromParcel(Parcel in) {
            return new GsonRadioInfo(in);
        }

        @Override
        public GsonRadioInfo[] newArray(int size) {
            return new GsonRadioInfo[size];
        }
    };
}
