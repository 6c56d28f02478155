// Stand-in for the Kakao SDK KakaoTalk link (com.kakao.sdk.link.LinkClient): checks with the
// PackageManager that KakaoTalk is installed and builds, locally, the kakaolink:// intent that hands
// it the message (no Kakao server is asked to validate the template).
package com.kakao.sdk.link;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LinkClient {
    static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static final LinkClient INSTANCE = new LinkClient();

    public static LinkClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoLinkAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Answers before returning, on the caller's thread; the Kakao SDK answers later, after its
     * server replies.
     */
    public void defaultTemplate(Context context, FeedTemplate template, Function2<LinkResult, Throwable, Unit> callback) {
        send(context, new Uri.Builder().appendQueryParameter("template_json", new Gson().toJson(template)), callback);
    }

    public void customTemplate(Context context, long templateId, Map<String, String> templateArgs, Function2<LinkResult, Throwable, Unit> callback) {
        send(context, new Uri.Builder().appendQueryParameter("template_id", String.valueOf(templateId))
                .appendQueryParameter("template_args", new Gson().toJson(templateArgs)), callback);
    }

    private void send(Context context, Uri.Builder query, Function2<LinkResult, Throwable, Unit> callback) {
        if (!isKakaoLinkAvailable(context)) {
            callback.invoke(null, new IllegalStateException("KakaoTalk is not installed"));
            return;
        }
        // The URI holds only the template query; the Kakao SDK's link URI also carries the app
        // key.
        Uri uri = query.scheme("kakaolink").authority("send").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(KAKAOTALK_PACKAGE);
        callback.invoke(new LinkResult(intent), null);
    }
}
