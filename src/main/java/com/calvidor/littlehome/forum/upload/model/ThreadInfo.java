/*
 * Holds a forum thread draft: its row and server ids, review meta, title, three posts and images.
 * It is stored as JSON by the temp storage and passed between components as a Parcelable. Helper
 * methods count and check image uploads and number the images. Other helpers compare the draft
 * with an original to decide whether it is empty or edited.
 */
package com.calvidor.littlehome.forum.upload.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class ThreadInfo implements Parcelable {
	
	/**
	 * isCreate treats this id as a thread that does not exist on the server yet.
	 */
	public final static int INVALID_REVIEW_THREAD_ID = 0;
	
	public long threadTempDataId = 0; // database에 저장되어 있는 임시저장 글 ID
	public int id = INVALID_REVIEW_THREAD_ID; // server에 저장되어 있는 글의 ID
	public int review_meta = 0;
	public String title;
	public Post main_post;
	public Post negative_post; //negative
	public Post tip_post; //tip
	public boolean is_short;
	public String uploadUrlString;
	public String absolute_url;
	/**
	 * Starts non-null, and the Parcel constructor reads into this same list.
	 */
	public ArrayList<ThreadImage> thread_images = new ArrayList<>();
	
	public ThreadInfo() {
		
	}
	
	public int getTotalImageCount() {
		return thread_images.size();
	}
	
	public int getUploadedImageCount() {
		int uploaededImageCount = 0;
		for(ThreadImage threadImage : thread_images) {
			// Every entry is expected to carry an image; a null image throws here.
			if(threadImage.image.isUploaded()) {
				uploaededImageCount++;
			}
		}
		
		return uploaededImageCount;
	}
	
	public boolean isAllImageUploadFinished() {
		for(ThreadImage threadImage : thread_images) {
			if(!threadImage.image.isUploaded()) {
				return false;
			}
		}
		
		return true;
	}
	
	public void addThreadImage(ThreadImage threadImage) {
		if(thread_images == null) {
			thread_images = new ArrayList<>();
		}
		thread_images.add(threadImage);
	}
	
	//1 base, set image order in thread
	public void setImageIndex() {
		for(int i=0; i < thread_images.size(); i++) {
			// Example: three images get 1, 2 and 3 in list order.
			thread_images.get(i).order_in_thread = i+1;
		}
	}
	
	public void onImageUploadComplete(ThreadImage mergedThreadImage) {
		
	}
	
	public void setImageId() {
		for(int i=0; i < thread_images.size(); i++) {
			ThreadImage threadImage = thread_images.get(i);
			// Copies the server image id into id, which isEditedContent compares.
			threadImage.image.setId(threadImage.image.getImageIdServer());
		}
	}
	
	public boolean isCreate() {
		if(id == INVALID_REVIEW_THREAD_ID) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void mergeThreadImage(ThreadImage mergedThreadImage) {
		// Replaces only the first entry with the same local photo id; with no match the list is
		// unchanged.
		long photo_id = mergedThreadImage.image.getPhotoId();
		
		for(int i=0; i < thread_images.size(); i++) {
			ThreadImage savedThreadImage = thread_images.get(i);
			
			if(savedThreadImage.image.getPhotoId() == photo_id) {
				thread_images.set(i, mergedThreadImage);
				break;
			}
		}
	}
	
	public boolean isEmptyContent() {
		// Whitespace is stripped before comparing, so a title of spaces or a body of "<p> </p>"
		// counts as empty; an empty draft also needs no images.
		if ((title == null || removeWhitespace(title).equals("")) && (main_post == null || removeWhitespace(main_post.raw_html).equals("<p></p>"))
				&& (negative_post == null || removeWhitespace(negative_post.raw_html).equals("<p></p>")) && (tip_post == null || removeWhitespace(tip_post.raw_html).equals("<p></p>"))
				&& (thread_images.size() <= 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isEditedContent(ThreadInfo originalThreadInfo) {
		// A null original means there is nothing to compare, so the draft counts as edited.
		if(originalThreadInfo == null) {
			return true;
		}
		
		// Objects.equals treats two null titles as equal.
		if(!Objects.equals(originalThreadInfo.title, title)) {
			return true;
		}
		else if(originalThreadInfo.review_meta != review_meta) {
			return true;
		}
		else if(originalThreadInfo.main_post != null && main_post != null) {
			if(!originalThreadInfo.main_post.raw_html.equals(main_post.raw_html)) {
				return true;
			}
		}
		else if(originalThreadInfo.main_post != null || main_post != null) {
			return true;
		}
		
		if(originalThreadInfo.negative_post != null && negative_post != null) {
			if(!originalThreadInfo.negative_post.raw_html.equals(negative_post.raw_html)) {
				return true;
			}
		}
		else if(originalThreadInfo.negative_post != null || negative_post != null) {
			return true;
		}
		
		if(originalThreadInfo.tip_post != null && tip_post != null) {
			if(!originalThreadInfo.tip_post.raw_html.equals(tip_post.raw_html)) {
				return true;
			}
		}
		else if(originalThreadInfo.tip_post != null || tip_post != null) {
			return true;
		}
		
		if(originalThreadInfo.thread_images.size() != thread_images.size()) {
			return true;
		}
		else {
			// Images are compared by position, so the same images in a new order count as edited.
			for(int i=0; i < originalThreadInfo.thread_images.size(); i++) {
				ImageInfo originalImageInfo = originalThreadInfo.thread_images.get(i).image;
				ImageInfo imageInfo = thread_images.get(i).image;
				
				if(originalImageInfo.getId() != imageInfo.getId()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isEmptyOrNotEditedContent(ThreadInfo originalThreadInfo) {
		// An empty draft counts as unchanged even when it differs from the original.
		if(isEmptyContent()) {
			return true;
		}
		else {
			return !isEditedContent(originalThreadInfo);
		}
	}
	
	public String removeWhitespace(String input) {
		// The regex \s removes spaces, tabs and line breaks.
		return input.replaceAll("\\s", "");
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these fields in exactly this order, so both must change
		// together.
		dest.writeLong(threadTempDataId);
		dest.writeInt(id);
		dest.writeInt(review_meta);
		dest.writeString(title);
		dest.writeString(uploadUrlString);
		dest.writeString(absolute_url);
		// The boolean is written as 1 or 0 and read back as == 1.
		dest.writeInt(is_short ? 1 : 0);
		dest.writeParcelable(main_post, flags);
		dest.writeParcelable(negative_post, flags);
		dest.writeParcelable(tip_post, flags);
		dest.writeList(thread_images);
	}
	
    public ThreadInfo(Parcel parcel){
    	this.threadTempDataId = parcel.readLong();
    	this.id = parcel.readInt();
    	this.review_meta = parcel.readInt();
    	this.title = parcel.readString();
    	this.uploadUrlString = parcel.readString();
    	this.absolute_url = parcel.readString();
    	this.is_short = parcel.readInt() == 1;
    	this.main_post = parcel.readParcelable(Post.class.getClassLoader());
    	this.negative_post = parcel.readParcelable(Post.class.getClassLoader());
    	this.tip_post = parcel.readParcelable(Post.class.getClassLoader());
    	// readList appends to the list created by the field initializer.
    	parcel.readList(this.thread_images, ThreadImage.class.getClassLoader());
    	if(this.thread_images == null) {
    		this.thread_images = new ArrayList<>();
    	}
    }
    
    public static final Creator<ThreadInfo> CREATOR = new Creator<ThreadInfo>() {

        @Override
        public ThreadInfo createFromParcel(Parcel source) {
            return new ThreadInfo(source);
        }

        @Override
        public ThreadInfo[] newArray(int size) {
            return new ThreadInfo[size];
        }

    };
}
