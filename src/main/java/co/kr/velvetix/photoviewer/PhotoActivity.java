/*
 * Keeps the selection in two parallel lists, photo ids and Photo objects, filled from saved state
 * or the intent and written back on save. Buckets are loaded from MediaStore on first request and
 * cached by id, each with a selected count. setSelected and removeSelected change both lists and
 * that count together, then broadcast ACTION_ON_SELECTED_PHOTO.
 */
package co.kr.velvetix.photoviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import co.kr.velvetix.photo.model.Bucket;
import co.kr.velvetix.photo.model.Photo;
import co.kr.velvetix.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Photo picker: shows the gallery's photos in PhotoViewerFragment and keeps the selection in
 * selection order. Done returns it as RESULT_OK with the selected photos under
 * EXTRA_SELECTED_PHOTO_LIST.
 */
public class PhotoActivity extends FragmentActivity implements View.OnClickListener {
    public static final String ACTION_ON_SELECTED_PHOTO = "co.kr.velvetix.photoviewer.ACTION_ON_SELECTED_PHOTO";
    public static final String EXTRA_SELECTED_PHOTO_LIST = "selected_photo_list";
    /** The whole gallery, which is no single media bucket. */
    public static final int ALL_PHOTOS_BUCKET_ID = Bucket.EMPTY_PHOTO_BUCKET_ID;

    /**
     * With 10 photos selected, setSelected refuses an eleventh.
     */
    protected int maxSelectCount = 10;
    /**
     * Index i here and index i in selectedPhotoList are the same photo, because every change
     * touches both lists at the same position.
     */
    protected final ArrayList<Long> selectedPhotoIdList = new ArrayList<Long>();
    protected final ArrayList<Photo> selectedPhotoList = new ArrayList<Photo>();
    /**
     * Filled by getBucket, so each bucket is read from MediaStore at most once per activity
     * instance.
     */
    protected final SparseArray<Bucket> buckets = new SparseArray<Bucket>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoviewer_activity_photo);
        findViewById(R.id.btnDone).setOnClickListener(this);
        // Saved state wins over the intent, so changes made before recreation survive.
        ArrayList<Photo> photos = (ArrayList<Photo>) (savedInstanceState != null
                ? savedInstanceState.getSerializable(EXTRA_SELECTED_PHOTO_LIST)
                : getIntent().getSerializableExtra(EXTRA_SELECTED_PHOTO_LIST));
        if (photos != null) {
            for (Photo photo : photos) {
                selectedPhotoList.add(photo);
                selectedPhotoIdList.add(photo.getId());
            }
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flPhotoContainer, PhotoViewerFragment.newInstance(ALL_PHOTOS_BUCKET_ID)).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the Photo list is saved; onCreate rebuilds the id list from it.
        outState.putSerializable(EXTRA_SELECTED_PHOTO_LIST, selectedPhotoList);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_PHOTO_LIST, selectedPhotoList));
            finish();
        }
    }

    /**
     * Loaded once per activity; the bucket's selected count covers the photos already selected.
     */
    public Bucket getBucket(int bucketId) {
        // The selected count is computed only here, on first load. After that it changes only
        // through addSelectedCount and subSelectedCount. For example, if photos 5 and 9 are
        // selected and the bucket holds only photo 9, the count starts at 1.
        Bucket bucket = buckets.get(bucketId);
        if (bucket == null) {
            bucket = loadBucket(this, bucketId);
            for (Photo photo : bucket.getPhotoList()) {
                if (selectedPhotoIdList.contains(photo.getId())) {
                    bucket.addSelectedCount();
                }
            }
            buckets.put(bucketId, bucket);
        }
        return bucket;
    }

    /** The same list instance for the activity's life, in selection order. */
    public ArrayList<Long> getSelectedPhotoList() {
        // This holds ids, not Photo objects. Changes made through the returned list are not
        // mirrored in selectedPhotoList or in the bucket counts.
        return selectedPhotoIdList;
    }

    public boolean isSelected(int bucketId, Photo photo) {
        // Selection is by photo id across all buckets, so a photo counts as selected in whichever
        // bucket shows it.
        return selectedPhotoIdList.contains(photo.getId());
    }

    /**
     * False when maxSelectCount photos are already selected.
     */
    public boolean setSelected(int bucketId, Photo photo) {
        if (isSelected(bucketId, photo)) {
            // An already selected photo returns true without touching the count or broadcasting,
            // so repeated calls never count twice.
            return true;
        }
        if (selectedPhotoIdList.size() >= maxSelectCount) {
            Toast.makeText(this, "You can select up to " + maxSelectCount + " photos.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Both lists are appended together to keep their indices aligned.
        selectedPhotoIdList.add(photo.getId());
        selectedPhotoList.add(photo);
        getBucket(bucketId).addSelectedCount();
        // setPackage limits delivery to receivers in this app's package.
        sendBroadcast(new Intent(ACTION_ON_SELECTED_PHOTO).setPackage(getPackageName()));
        return true;
    }

    public void removeSelected(int bucketId, Photo photo) {
        int index = selectedPhotoIdList.indexOf(photo.getId());
        // A photo that is not selected changes nothing and sends no broadcast.
        if (index < 0) {
            return;
        }
        // index is an int, so remove(int) deletes by position, the same position in both lists.
        selectedPhotoIdList.remove(index);
        selectedPhotoList.remove(index);
        getBucket(bucketId).subSelectedCount();
        sendBroadcast(new Intent(ACTION_ON_SELECTED_PHOTO).setPackage(getPackageName()));
    }

    /**
     * Reads the bucket's images from MediaStore, newest id first; ALL_PHOTOS_BUCKET_ID reads every
     * image. Each photo keeps its own media bucket.
     */
    public static Bucket loadBucket(Context context, int bucketId) {
        ContentResolver cr = context.getContentResolver();
        Bucket bucket = new Bucket(bucketId);
        String selection = null;
        String[] selectionArgs = null;
        // Any other id restricts the query to that media bucket.
        if (bucketId != ALL_PHOTOS_BUCKET_ID) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
            selectionArgs = new String[] {String.valueOf(bucketId)};
        }
        // A null projection returns every column, which createFromCursor and the column lookups
        // below read from.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs,
                MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            // With no cursor, the result is an empty bucket.
            return bucket;
        }
        // Maps each media bucket id seen in this query to one Bucket object, shared by all photos
        // of that bucket.
        SparseArray<Bucket> photoBuckets = new SparseArray<Bucket>();
        while (cursor.moveToNext()) {
            int photoBucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
            Bucket photoBucket = photoBuckets.get(photoBucketId);
            if (photoBucket == null) {
                // A row from the requested bucket reuses the returned Bucket, which takes its name
                // from the first such row; other ids get new Bucket objects.
                photoBucket = photoBucketId == bucketId ? bucket : new Bucket(photoBucketId);
                photoBucket.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                photoBuckets.put(photoBucketId, photoBucket);
            }
            Photo photo = Photo.createFromCursor(cr, cursor, photoBucket);
            // One extra query per photo. The path is null when MediaStore has no mini thumbnail
            // row.
            photo.setThumbnail(ImageUtils.getThumbnailPath(cr, photo.getId()));
            // Every row goes into the returned bucket, whatever its own media bucket is.
            bucket.addPhoto(photo);
        }
        cursor.close();
        return bucket;
    }
}
