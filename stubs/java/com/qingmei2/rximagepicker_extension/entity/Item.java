// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): one gallery image.
// The project also reads it with Gson from {id, contentUri, mimeType, size, duration}.
package com.qingmei2.rximagepicker_extension.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels its five fields; the Parcel constructor reads them back in writeToParcel's order: id,
 * Uri, MIME type, size, duration.
 */
public class Item implements Parcelable {
    public long id;
    public Uri contentUri;
    public String mimeType;
    public long size;
    public long duration;

    public Item(long id, Uri contentUri, String mimeType, long size, long duration) {
        this.id = id;
        this.contentUri = contentUri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    private Item(Parcel in) {
        this(in.readLong(), in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readLong(), in.readLong());
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(contentUri, flags);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
    }
}
