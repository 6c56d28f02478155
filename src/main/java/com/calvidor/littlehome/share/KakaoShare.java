/*
 * Sends a share through KakaoTalk with the Kakao SDK in two forms: a feed template built here from
 * a JSON description, and a custom template addressed by id with arguments. Both methods first ask
 * LinkClient whether KakaoTalk link sharing is available. If it is, the intent from the link
 * result is started from the activity; otherwise the target URL is opened in a browser tab through
 * KakaoCustomTabsClient. Link and browser failures are logged under the class tag.
 */
package com.calvidor.littlehome.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.link.LinkClient;
import com.kakao.sdk.template.model.Button;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;
import com.kakao.sdk.template.model.Social;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoShare {

    static String TAG = "KakaoShare";

    public static void sendCustomKakaoLink(String custom, final Activity activity) {
        try {
            Gson gson = new Gson();
            // Expected input: a label, webLink with text and url, image with src, appButton, and
            // optional social counts. A missing required key throws JSONException, and the whole
            // share is skipped after logging.
            JSONObject info = new JSONObject(custom);
            String contentTitle = info.getString("label");
            String contentDescription = info.getJSONObject("webLink").getString("text");
            String contentUrl = info.getJSONObject("webLink").getString("url");
            // Without an appButton object getJSONObject throws, so only the text inside it is
            // optional; a missing text falls back to the fixed default label.
            String appBtnText = info.getJSONObject("appButton").optString("text", "Little Home 놀러가기");

            Uri uri = Uri.parse(contentUrl);
            // The same link serves the content card and the single button, so both open
            // contentUrl.
            Link link = new Link(contentUrl);

            List<Button> buttons = Arrays.asList(
                    new Button(appBtnText, link)
            );

            // An empty Social is used unless a social object is present, in which case all three
            // counts are required integers.
            Social social = new Social();
            JSONObject socialObj = info.optJSONObject("social");
            if (socialObj != null) {
                social = new Social(socialObj.getInt("likeCount"), socialObj.getInt("commentCount"), socialObj.getInt("sharedCount"));
            }

            FeedTemplate params = new FeedTemplate(
                    new Content(
                            contentTitle,
                            info.getJSONObject("image").getString("src"),
                            link,
                            contentDescription,
                            200,
                            200
                    ),
                    null,
                    social,
                    buttons
            );


            if (LinkClient.getInstance().isKakaoLinkAvailable(activity)) {
                // 카카오톡으로 공유하기
                LinkClient.getInstance().defaultTemplate(activity, params, (linkResult, error) -> {
                    if (error != null) {
                        Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", error);
                    } else if (linkResult != null) {
                        Intent intent = linkResult.getIntent();
                        Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc131\uacf5");

                        activity.startActivity(intent);

                        // 카카오링크 전송 결과를 로그로
                        Log.w(TAG, "Warning Msg: " + linkResult.getWarningMsg());
                        Log.w(TAG, "Argument Msg: " + linkResult.getArgumentMsg());
                    }
                    return null;
                });
            } else {
                // 카카오톡 미설치 시 브라우저로 열기
                try {
                    // Browser fallback: openWithDefault and then open are tried, each with its own
                    // catch, so an ActivityNotFoundException from one does not stop the other.
                    KakaoCustomTabsClient.INSTANCE.openWithDefault(activity, uri);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", e);
                }
                try {
                    KakaoCustomTabsClient.INSTANCE.open(activity, uri);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", e);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", e);
        }
    }

    public static void sendCustomTemplateKakaoLink(String custom, final Activity activity) {
        Gson gson = new Gson();
        JsonObject obj = gson.fromJson(custom, JsonObject.class);

        // Input shape: templateId as a number and templateArgs as an object that must contain
        // PATH, which also becomes the fallback browser URL.
        Long templateId = obj.get("templateId").getAsLong();
        JsonObject templateArgs = obj.getAsJsonObject("templateArgs");
        Uri uri = Uri.parse(templateArgs.get("PATH").getAsString());
        // Gson turns the whole templateArgs object into a Map, so every argument, PATH included,
        // is passed to the custom template.
        Map<String, String> transArgs = gson.fromJson(templateArgs, Map.class);

        if (LinkClient.getInstance().isKakaoLinkAvailable(activity)) {
            LinkClient.getInstance().customTemplate(activity, templateId, transArgs, (linkResult, error) -> {
                if (error != null) {
                    Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", error);
                } else if (linkResult != null) {
                    Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc131\uacf5");
                    activity.startActivity(linkResult.getIntent());
                    // 카카오링크 전송 결과를 로그로
                    Log.w(TAG, "Warning Msg: " + linkResult.getWarningMsg());
                    Log.w(TAG, "Argument Msg: " + linkResult.getArgumentMsg());
                }
                return null;
            });
        } else {
            // The outer catch also logs any other exception raised while opening the URL.
            try {
                try {
                    KakaoCustomTabsClient.INSTANCE.openWithDefault(activity, uri);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", e);
                }
                try {
                    KakaoCustomTabsClient.INSTANCE.open(activity, uri);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", e);
                }
            } catch (Exception e) {
                Log.e(TAG, "\uce74\uce74\uc624\ub9c1\ud06c \ubcf4\ub0b4\uae30 \uc2e4\ud328", e);
            }
        }

    }

}
