package com.calvidor.littlehome.forum.upload.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a thread: the local photo it came from (photo_id, uri_string) and, once uploaded,
 * the server's image id. The Parcel constructor reads fields in the order writeToParcel writes
 * them.
 */
public class ImageInfo implements Parcelable {

    public long id;
    public int photo_id;
    public long image_id_server;
    public String uri_string;

    public ImageInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPhotoId() {
        return photo_id;
    }

    public void setPhotoId(int photo_id) {
        this.photo_id = photo_id;
    }

    public long getImageIdServer() {
        return image_id_server;
    }

    /**
     * An image is uploaded once the server has given it an id.
     */
    public boolean isUploaded() {
        return image_id_server != 0;
    }

    public void setUriString(String uri_string) {
        this.uri_string = uri_string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(photo_id);
        dest.writeLong(image_id_server);
        dest.writeString(uri_string);
    }

    public ImageInfo(Parcel parcel) {
        this.id = parcel.readLong();
        this.photo_id = parcel.readInt();
        this.image_id_server = parcel.readLong();
        this.uri_string = parcel.readString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {

        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
