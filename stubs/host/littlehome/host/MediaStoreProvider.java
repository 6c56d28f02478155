// Stand-in for the device's MediaStore provider (authority "media"): serves the image and video files
// of one folder as the images, video and thumbnails tables, and opens those files. Each image gets a
// mini thumbnail as MediaStore keeps one: a smaller JPEG without the EXIF orientation (the orientation
// column tells how to turn it), which also answers ContentResolver.loadThumbnail (Thumbnails.getThumbnail).
package littlehome.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ContentProviderController;

import co.kr.velvetix.photo.ui.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"images", "thumbnails", "video", "videothumbnails"};
    private static final String[] PATHS = {"images/media", "images/thumbnails", "video/media", "video/thumbnails"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // code = table index * 2, plus 1 for a single row (".../#")
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i], i * 2);
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i] + "/#", i * 2 + 1);
        }
    }

    private File folder;
    private SQLiteDatabase db;

    /** Serves the files of this folder (not its subfolders) as MediaStore rows, for the running app. */
    public static MediaStoreProvider register(File folder) {
        ContentProviderController<MediaStoreProvider> controller = Robolectric.buildContentProvider(MediaStoreProvider.class);
        controller.get().folder = folder;
        return controller.create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        String media = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, mini_thumb_magic INTEGER, date_modified INTEGER, ";
        db.execSQL("CREATE TABLE images (" + media + "orientation INTEGER)");
        db.execSQL("CREATE TABLE video (" + media + "duration INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)");
        db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER, kind INTEGER)");
        File[] files = folder.listFiles();
        if (files == null) {
            return true;
        }
        Arrays.sort(files);
        long id = 0;
        for (File file : files) {
            String mime = mimeOf(file.getName());
            if (!file.isFile() || mime == null) {
                continue;
            }
            boolean image = mime.startsWith("image/");
            ContentValues row = new ContentValues();
            row.put("_id", ++id);
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", file.getName());
            row.put("_size", file.length());
            row.put("mime_type", mime);
            row.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", folder.getName());
            row.put("date_modified", file.lastModified() / 1000);
            if (image) {
                row.put("mini_thumb_magic", id);
                row.put("orientation", orientationOf(file));
                db.insert("images", null, row);
                String thumbnail = thumbnailOf(file);
                if (thumbnail != null) {
                    ContentValues thumb = new ContentValues();
                    thumb.put("_id", id);
                    thumb.put("_data", thumbnail);
                    thumb.put("image_id", id);
                    thumb.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
                    db.insert("thumbnails", null, thumb);
                }
            } else {
                db.insert("video", null, row);
            }
        }
        return true;
    }

    private static int orientationOf(File file) {
        try {
            return Utils.getImageOrientation(file.getAbsolutePath());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A JPEG of at most about 512 px in the cache, decoded without the EXIF orientation; null if undecodable. */
    private String thumbnailOf(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 512);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        try {
            File thumb = File.createTempFile("thumb", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "bmp": case "webp": return "image/" + ext;
            case "mp4": case "webm": return "video/" + ext;
            case "3gp": return "video/3gpp";
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            return null;
        }
        if (code % 2 == 1) {
            selection = DatabaseUtils.concatenateWhere("_id = ?", selection);
            String[] id = {uri.getLastPathSegment()};
            selectionArgs = selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
        }
        return db.query(TABLES[code / 2], projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The file of a single-row Uri, or null. */
    private String pathOf(Uri uri) {
        if (MATCHER.match(uri) % 2 != 1) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        String path = pathOf(uri);
        return path == null ? null : mimeOf(path);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = pathOf(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode argument is ignored and the file always opens read-only in this stub, unlike
        // the system MediaStore provider, which can open a media file for writing when a write
        // mode such as "w" or "rw" is asked.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** loadThumbnail asks an image row for a sized image (EXTRA_SIZE): that is its thumbnail. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        if (opts == null || !opts.containsKey(ContentResolver.EXTRA_SIZE) || MATCHER.match(uri) != 1) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        Uri thumbnail = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, uri.getLastPathSegment());
        return new AssetFileDescriptor(openFile(thumbnail, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row is added and null comes back in this stub, unlike the system MediaStore provider,
        // which creates the row and returns its content Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing changes and 0 comes back in this stub, unlike the system MediaStore provider,
        // which updates the matching rows and returns how many it changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed and 0 comes back in this stub, unlike the system MediaStore provider,
        // which deletes the matching rows and returns their count.
        return 0;
    }
}
