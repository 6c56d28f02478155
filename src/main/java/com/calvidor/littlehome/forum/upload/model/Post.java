/*
 * Carries a post's HTML across a Parcel: writeToParcel writes the single string, and the Parcel
 * constructor, called by CREATOR, reads it back.
 */
package com.calvidor.littlehome.forum.upload.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One post of a thread, as HTML.
 */
public class Post implements Parcelable {

    public String raw_html;

    public Post() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null raw_html is written as null and read back as null.
        dest.writeString(raw_html);
    }

    public Post(Parcel parcel) {
        this.raw_html = parcel.readString();
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {

        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
