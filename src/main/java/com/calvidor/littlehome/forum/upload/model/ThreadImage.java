/*
 * Pairs an ImageInfo with its position in a thread and carries both through a Parcel, writing and
 * reading the fields in the same order.
 */
package com.calvidor.littlehome.forum.upload.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThreadImage implements Parcelable {
    
    public ImageInfo image;
    /**
     * 1-based position set by ThreadInfo.setImageIndex; 0 until then.
     */
    public int order_in_thread;
    
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(image, flags);
		dest.writeInt(order_in_thread);
	
	}
	
	public ThreadImage(){};
	
    public ThreadImage(Parcel parcel){
        // The read order must match writeToParcel: image first, then order_in_thread.
        this.image = parcel.readParcelable(ImageInfo.class.getClassLoader());
        this.order_in_thread = parcel.readInt();
    }
    
    public static final Creator<ThreadImage> CREATOR = new Creator<ThreadImage>() {

        @Override
        public ThreadImage createFromParcel(Parcel source) {
            return new ThreadImage(source);
        }

        @Override
        public ThreadImage[] newArray(int size) {
            return new ThreadImage[size];
        }

    };
}
