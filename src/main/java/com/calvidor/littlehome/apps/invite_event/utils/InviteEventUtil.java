/*
 * Passes a JSON string of share options to one target: a FacebookShare or InstagramShare object,
 * the clipboard, or KakaoShare. The Facebook and Instagram paths parse the string and run the
 * share on the UI thread. The Facebook and clipboard paths first read "url" with its double quotes
 * stripped. The Kakao methods forward the raw string unchanged. A string that fails to parse, or
 * that lacks a "url" the method reads, is logged and nothing is shared.
 */
package com.calvidor.littlehome.apps.invite_event.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.share.FacebookShare;
import com.calvidor.littlehome.share.InstagramShare;
import com.calvidor.littlehome.share.KakaoShare;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteEventUtil {
    private static String ENCODING = "UTF-8";
    /**
     * Shows a modal dialog titled with the app name and one OK button, whose null listener only
     * dismisses it.
     */
    private static void alert(String msg, Activity activity) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    public static void shareLinkToFacebook(String shareOptionsJsonString, Activity activity, FacebookShare facebookShare) {
        try {
            Gson gson = new Gson();
            JSONObject shareOption = new JSONObject(shareOptionsJsonString);
            // getString throws when "url" is absent, which ends in the catch below. replaceAll
            // removes every double-quote character, so a value wrapped in its own quote marks
            // loses them.
            String url = shareOption.getString("url").replaceAll("\"","");
            Log.d("share", url);
            shareOption.put("contentUrl", url);
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise, so the share may happen after this method returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    facebookShare.shareLink(shareOption);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareToInstagram(String shareOptionsJsonString, Activity activity, InstagramShare instagramShare) {
        try {
            Gson gson = new Gson();
            JSONObject shareOption = new JSONObject(shareOptionsJsonString);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instagramShare.shareLink(shareOption);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void copyUrl(String shareOptionsJsonString, Activity activity) {
        Gson gson = new Gson();
        Context context = activity.getApplicationContext();
        String url = null;
        try {
            JSONObject jsonUrl = new JSONObject(shareOptionsJsonString);
            url = jsonUrl.getString("url").replaceAll("\"","");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copy and the toast happen only when "url" was read without a JSON error.
            ClipData clip = ClipData.newPlainText( "Copied Text", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "링크가 복사되었습니다. 블로그, 카페, 게시판 등에 소개시 붙여넣기 하여 사용해주세요.", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Log.e("test", "clipboardJSON failed");
        }
    }

    public static void sendKakaoLink(String shareOptionsJsonString, Activity activity) {
        KakaoShare.sendCustomKakaoLink(shareOptionsJsonString, activity);
    }

    public static void sendCustomTemplateKakaoLink(String shareOptionsJsonString, Activity activity) {
        KakaoShare.sendCustomTemplateKakaoLink(shareOptionsJsonString, activity);
    }
}
