/*
 * Shares a link to Instagram by downloading the share image to external storage and sending it
 * with a caption through an ACTION_SEND chooser limited to the Instagram package. Writing that
 * file needs WRITE_EXTERNAL_STORAGE. So shareLink either proceeds at once or stores a Runnable and
 * asks for the permission, and onRequestPermissionsResult runs the stored Runnable once the
 * permission is held. If Instagram is not installed, an alert is shown instead of the chooser.
 */
package com.calvidor.littlehome.share;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.calvidor.littlehome.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramShare implements ActivityCompat.OnRequestPermissionsResultCallback {

    Activity mActivity;

    /**
     * Request code matched in onRequestPermissionsResult to recognise this class's permission
     * request.
     */
    public static final int WRITE_EXTERNAL_STORATE_PERMISSION_REQUEST_CODE = 2018;
    /**
     * Deferred share kept between the permission request and its result. Each new request
     * overwrites it, so only the latest pending share runs.
     */
    private Runnable mPermissionCallback;

    public InstagramShare(Activity activity){
        this.mActivity = activity;
    }

    public void shareLink(JSONObject shareOption){
        requestPermissionForShareLink(shareOption);
    }

    private void requestPermissionForShareLink(JSONObject shareOption) {
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            _shareLink(shareOption);
        } else {
            mPermissionCallback = new Runnable() {
                @Override
                public void run() {
                    _shareLink(shareOption);
                }
            };
            // The result goes to the activity's own callback, so the activity must pass it on to
            // this object for the deferred share to run.
            ActivityCompat.requestPermissions(mActivity,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORATE_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORATE_PERMISSION_REQUEST_CODE : {
                boolean isGranted = true;
                // Checks the current permission state rather than grantResults; if any requested
                // permission is still missing, the deferred share is dropped.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    this.mPermissionCallback.run();
                }
            }
        }
    }

    private void _shareLink(JSONObject shareOption){
        try {
            String contentUrl = shareOption.getString("contentUrl");
            String contentTitle = shareOption.getString("contentTitle");
            String imageUrl = shareOption.getString("imageUrl");
            String contentDescription = shareOption.getString("contentDescription");

            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            // Fixed file name, so each share overwrites the image downloaded for the previous one.
            String path = Environment.getExternalStorageDirectory() + "/instagram_share.ig";
            Ion.with(this.mActivity)
                    .load(imageUrl)
                    .write(new File(path))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            // A failed download is only logged; neither the chooser nor the alert
                            // follows.
                            if( e != null){
                                e.printStackTrace();
                                return;
                            }
                            // The file is exposed through a FileProvider whose authority is the
                            // package name plus ".provider", and the read-grant flag lets
                            // Instagram open that content URI.
                            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName()
                                    + ".provider", file);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            if (isAvailableIntent("com.instagram.android")) {
                                // Title, description and URL joined with a blank line between
                                // each, sent as EXTRA_TEXT alongside the image stream.
                                String caption = contentTitle + "\n\n" + contentDescription + "\n\n" + contentUrl;
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.putExtra(Intent.EXTRA_TEXT, caption);
                                share.setPackage("com.instagram.android");
                                mActivity.startActivity(Intent.createChooser(share, "Share to"));
                            } else {
                                new AlertDialog.Builder(mActivity)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(R.string.app_name)
                                        .setMessage("Not installed Instagram")
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create()
                                        .show();
                            }
                        }
                    }
                    );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a package is installed by asking PackageManager for it;
     * NameNotFoundException means it is absent.
     */
    public boolean isAvailableIntent(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
}
