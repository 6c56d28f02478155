/*
 * Exposes an image picker to React Native as the module named ImagePicker. openPicker reads the
 * options, stores the caller's promise and, after a storage-permission check, calls
 * initiatePicker, which saves the images the caller already holds to SelectedImagesStorage so the
 * picker activity can preselect them, then opens the gallery through RxImagePicker. Each picked
 * Result becomes a map via getImage and is collected in one array; completion resolves the promise
 * with it or rejects when it is empty, and a stream error rejects it. The promise field is shared
 * between openPicker and these asynchronous callbacks.
 */
package com.calvidor.littlehome.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.qingmei2.rximagepicker.core.RxImagePicker;
import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker_extension.MimeType;
import com.qingmei2.rximagepicker_extension.entity.SelectionSpec;
import com.qingmei2.rximagepicker_extension.utils.PathUtils;
import com.qingmei2.rximagepicker_extension.utils.PhotoMetadataUtils;
import com.qingmei2.rximagepicker_extension_zhihu.ZhihuConfigurationBuilder;
import com.calvidor.littlehome.helper.UriSerializer;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class PickerModule extends ReactContextBaseJavaModule {
    /**
     * Set by openPicker and read by the picker callbacks only when they fire, so a newer
     * openPicker call replaces the promise that an earlier pick would settle.
     */
    private Promise promise;

    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Uri.class, new UriSerializer())
            .create();

    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_PERMISSIONS_MISSING = "E_PERMISSION_MISSING";

    private static final String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public static final int REQUEST_CODE_CHOOSE = 23;

    public PickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Runs once permission is granted. allowedUris are the images the caller already holds;
     * maxItem caps the selection, and countable numbers the picks.
     */
    public void initiatePicker(final Activity activity, ArrayList<Uri> allowedUris, int maxItem) {

        SelectionSpec config = new ZhihuConfigurationBuilder(MimeType.INSTANCE.ofImage(), false)
                .maxSelectable(maxItem)
                .countable(true)
                .build();

        // Filled by the subscribe consumer and read in doOnComplete; final so the anonymous
        // classes can capture it.
        final WritableArray arrayResult = new WritableNativeArray();
        // Each URI becomes a JSON record that SelectedImagesStorage.getSelectedItems later maps
        // onto Item by Gson field names; with no URIs the stored list is removed so no earlier
        // selection is preselected.
        if(allowedUris != null && allowedUris.size() > 0) {
            ArrayList<JsonObject> initialJsons = new ArrayList<>();
            ContentResolver contentResolver = activity.getContentResolver();

            for(int i=0; i<allowedUris.size(); i++) {
                Uri sourceUri = allowedUris.get(i);
                String uriString = sourceUri.toString();

                Cursor returnCursor =
                        contentResolver.query(sourceUri, null, null, null, null, null);

                JsonObject newItem = new JsonObject();
                // If the query returns null or no row, or the row has no _ID, the item has no
                // "id". Only the first row's _ID is read.
                if (returnCursor != null) {
                    int idIndex = returnCursor.getColumnIndex(MediaStore.Images.Media._ID);
                    if (returnCursor.moveToNext() && idIndex >= 0) newItem.addProperty("id", returnCursor.getString(idIndex));
                    returnCursor.close();

                }
                newItem.addProperty("contentUri", uriString);
                // Every record is labelled image/jpeg with duration 0 regardless of the source;
                // size comes from getSize and is 0 when unknown.
                newItem.addProperty("mimeType", "image/jpeg");
                newItem.addProperty("size", getSize(activity, sourceUri));
                newItem.addProperty("duration", 0);

                initialJsons.add(newItem);
            }

            SelectedImagesStorage.getInstance().setSelectedItemJsons(initialJsons);
        } else {
            SelectedImagesStorage.getInstance().clearSelectedItemJsons();
        }

        // Launches the activity named in ZhihuImagePicker's @Gallery annotation; its results
        // arrive here as a stream of Result.
        RxImagePicker.create(ZhihuImagePicker.class).openGalleryAsDracula(activity, config)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("PICKER", "PICKER doOnError");
                        promise.reject(throwable);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d("PICKER", "PICKER doComplete");
                        // Completion with nothing collected is reported as a rejection with
                        // E_CALLBACK_ERROR rather than resolving with an empty array.
                        if(arrayResult.toArrayList().isEmpty()) {
                            promise.reject(E_CALLBACK_ERROR, "선택된 이미지가 없습니다.");
                        } else {
                            promise.resolve(arrayResult);
                        }}
                }).subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result imageResult) throws Exception {
                        // getImage runs once per Result, and its map is appended in emission
                        // order.
                        WritableMap imageInfo = getImage(activity, imageResult);
                        arrayResult.pushMap(imageInfo);
                    }
                }, new Consumer<Throwable>() {
                    // An error consumer is still passed because RxJava sends errors that have no
                    // consumer to its global error handler.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Already rejected in doOnError.
                    }
                });
    }

    /**
     * Reads OpenableColumns.SIZE from the first row of a query on the URI; a null cursor, no rows
     * or a null size all leave 0. The cursor is closed in finally even if reading throws.
     */
    public long getSize(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        long size = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }


    /**
     * Implemented by the host activity; openPicker casts the current activity to it and registers
     * this module.
     */
    public interface ImagePickerClient {
        void setImagePicker(PickerModule newImagePicker);
    }

    public void handleResponse(Intent data) {
    }

    @ReactMethod
    public void openPicker(final ReadableMap options, final Promise promise) {
        // Default cap of 10 selectable images unless the options carry maxNumberOfItem.
        int maxItemNumber = 10;

        if(options.hasKey("maxNumberOfItem") == true) {
            maxItemNumber = options.getInt("maxNumberOfItem");
        }

        ReadableArray imageObjectReadable = options.getArray("images");

        final Activity currentActivity = getCurrentActivity();

        ArrayList<Uri> allowedUris = new ArrayList<>();
        Gson gson = new Gson();

        if(imageObjectReadable != null) {
            for (int imageEachIndex = 0; imageEachIndex < imageObjectReadable.size(); imageEachIndex++) {
                ReadableMap imageObjectReadableMap = imageObjectReadable.getMap(imageEachIndex);
                ReadableMap imageMapReadableMap = imageObjectReadableMap.getMap("image");

                if(imageMapReadableMap.hasKey("uri")) {
                    allowedUris.add(Uri.parse(imageMapReadableMap.getString("uri")));
                }
            }
        }

        // Stored before the activity check, so the field always refers to the latest call's
        // promise, including one rejected right below.
        this.promise = promise;

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        ((ImagePickerClient) currentActivity).setImagePicker(this);

        // Copied into a final local because maxItemNumber is reassigned and the Callable can only
        // capture effectively final values.
        final int maxItem = maxItemNumber;

        // The Callable runs either at once or from the permission listener; an exception from it
        // rejects the promise.
        permissionsCheck(currentActivity, promise, Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), new Callable<Void>() {
            @Override
            public Void call() {
                initiatePicker(currentActivity, allowedUris, maxItem);
                return null;
            }
        });
    }


    private WritableMap getImage(Context context, Result imageResult) {
        String mime = imageResult.getStringExtra("EXTRA_OPTIONAL_MIME_TYPE", "");
        Uri uri = imageResult.getUri();

        WritableMap image = new WritableNativeMap();

        String path = PathUtils.INSTANCE.getPath(context, uri);
        Log.d("PICKER", "PICKER subscribe" + path);

        image.putString("path", "file://" + path);
        image.putString("uri", uri.toString());
        image.putString("mime", mime);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);

        ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
        Bitmap bitmap = null;
        // Width and height come from decoding the full bitmap through MediaStore; the
        // PhotoMetadataUtils size is only logged. On IOException the map is returned without width
        // and height.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);

            Point size = PhotoMetadataUtils.Companion.getBitmapSize(uri, this.getCurrentActivity());
            Log.d("PICKER", "size x" + size.x);
            Log.d("PICKER", "size y" + size.y);

            Log.d("PICKER", "width" + bitmap.getWidth());
            Log.d("PICKER", "height" + bitmap.getHeight());
            image.putInt("width", bitmap.getWidth());
            image.putInt("height", bitmap.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Collects the permissions not yet granted; with none missing the callback runs synchronously,
     * otherwise only after the user answers.
     */
    private void permissionsCheck(final Activity activity, final Promise promise, final List<String> requiredPermissions, final Callable<Void> callback) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            int status = ActivityCompat.checkSelfPermission(activity, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ((PermissionAwareActivity) activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    // Request code 1 matches the one passed to requestPermissions; a single denial
                    // rejects with E_PERMISSIONS_MISSING and the callback never runs.
                    if (requestCode == 1) {
                        for (int grantResult : grantResults) {
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                promise.reject(E_PERMISSIONS_MISSING, "Required permission missing");
                                return true;
                            }
                        }

                        try {
                            callback.call();
                        } catch (Exception e) {
                            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
                        }
                    }

                    return true;
                }
            });

            return;
        }

        try {
            callback.call();
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "ImagePicker";
    }

}
