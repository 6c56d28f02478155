/*
 * Parses a JSON payload with the keys path, shareUrl, content_type and object_id, resolves path
 * against GlobalDefine.URL_BASE, and starts ReviewNaverBlogPostActivity with the four values as
 * intent extras. Unparseable JSON, or JSON missing any of the four keys, ends silently and starts
 * no activity. A malformed URL only prints a stack trace.
 */
package com.calvidor.littlehome.review.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.review.activity.ReviewNaverBlogPostActivity;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewNaverBlogPostNavigateUtil {

    public static void navigateToReviewNaverBlogPost(String jsonString, Activity activity) {
        try {
            Log.d("test", "navigateToReviewNaverBlogPost");
            JSONObject jsonObject = new JSONObject(jsonString);

            // getString and getInt throw JSONException when a key is absent or holds the wrong
            // type, so one missing field skips the whole navigation.
            String path = jsonObject.getString("path");
            String shareUrl = jsonObject.getString("shareUrl");
            int contentType = jsonObject.getInt("content_type");
            int object_id = jsonObject.getInt("object_id");

            URL baseUrl = new URL(GlobalDefine.URL_BASE);
            // Relative resolution: a path that starts with "/" replaces the base's whole path, one
            // without it resolves against the base's last directory, and an absolute URL in path
            // replaces the base entirely.
            URL fullUrl = new URL(baseUrl, path);
            String fullPath = fullUrl.toString();

            Intent it = new Intent(activity, ReviewNaverBlogPostActivity.class);

            // The receiving screen must read these exact key strings, character for character.
            it.putExtra("com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.ARG_FULL_PATH", fullPath);
            it.putExtra("com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.SHARE_URL", shareUrl);
            it.putExtra("com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.CONTENT_TYPE", contentType);
            it.putExtra("com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.OBJECT_ID", object_id);

            activity.startActivity(it);

        } catch (JSONException e) {

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
