/*
 * Holds one media bucket: its id, display name, a running count of selected photos and the photos
 * added through addPhoto. The photo list is transient, so serialization keeps only id, name and
 * count, and readObject gives a read-back bucket a fresh empty list.
 */
package co.kr.velvetix.photo.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Bucket implements Serializable {
    public static final int EMPTY_PHOTO_BUCKET_ID = -1;

    private static final long serialVersionUID = 7133860920134065856L;
    protected String bucketName;
    protected int id;
    protected int selectedCount;
    protected transient ArrayList<Photo> photoList;

    public Bucket() {
        id = EMPTY_PHOTO_BUCKET_ID;
        photoList = new ArrayList<Photo>();
    }

    public Bucket(int bucketId) {
        id = bucketId;
        photoList = new ArrayList<Photo>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public ArrayList<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<Photo> photoList) {
        this.photoList = photoList;
    }

    public void addPhoto(Photo photo) {
        photoList.add(photo);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    public void addSelectedCount() {
        this.selectedCount += 1;
    }

    /**
     * Floors the count at zero, so calling this on a count of 0 leaves 0 rather than -1.
     */
    public void subSelectedCount() {
        this.selectedCount -= 1;
        if (this.selectedCount < 0) {
            this.selectedCount = 0;
        }
    }

    /**
     * Without this step the transient list would come back null after deserialization and addPhoto
     * would throw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        photoList = new ArrayList<Photo>();
    }
}
