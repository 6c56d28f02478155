/*
 * Drives the web page's Login JavaScript bridge on the blog-post screen and checks what reaches
 * React. MainActivity is built first, and the blog-post activity is built from an intent. The
 * Kakao, Facebook and Naver logins are then triggered through the WebView's registered bridge
 * object. The React context's SocialAuthEvent emissions are collected in order and compared.
 * Finally the screen is run through its teardown lifecycle.
 */
package com.calvidor.littlehome.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.review.activity.ReviewNaverBlogPostActivity;
import com.calvidor.littlehome.review.fragment.ReviewNaverBlogPostFragment;
import com.facebook.AccessToken;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.kakao.sdk.auth.AuthApiClient;
import com.navercorp.nid.NaverIdLoginSDK;

import littlehome.host.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginWebappInterfaceTest {

    @Test
    public void pageLoginObjectStartsTheThreeSocialLogins() throws Exception {
        Backend.shared();
        // Kakao and Facebook have no token and Naver holds "n2", so the expected answers are two
        // failures and one success carrying n2.
        AuthApiClient.setToken(null);
        AccessToken.setCurrentAccessToken(null);
        NaverIdLoginSDK.INSTANCE.setAccessToken("n2");
        // MainActivity is built first because the events are read later from the React context
        // that belongs to its application's React host.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(main, ReviewNaverBlogPostActivity.class)
                .putExtra(ReviewNaverBlogPostFragment.ARG_FULL_PATH, GlobalDefine.URL_BASE + "review/1/")
                .putExtra(ReviewNaverBlogPostFragment.SHARE_URL, "share");
        ActivityController<ReviewNaverBlogPostActivity> screen =
                Robolectric.buildActivity(ReviewNaverBlogPostActivity.class, intent).setup();
        WebView webView = screen.get().findViewById(R.id.webview);

        // The page's "Login" bridge object is the LoginWebappInterface that page JavaScript would
        // call.
        LoginWebappInterface page = (LoginWebappInterface) shadowOf(webView).getJavascriptInterface("Login");
        page.onClickKakaoLogin();
        page.onClickFacebookLogin();
        page.onClickNaverLogin();
        // Idling the main looper runs any posted emits, so they are recorded before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ReactContext context = ((MainApplication) main.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        List<String> answers = new ArrayList<>();
        for (ReactContext.EmittedEvent event : context.getEmittedEvents()) {
            if (event.name.endsWith("SocialAuthEvent")) {
                // Each event payload wraps its JSON as a string under "jsonString". optString
                // gives "" for a missing access_token, which is why failure entries end in a
                // space, as in "FailSocialAuthEvent kakao ".
                JSONObject json = new JSONObject(((WritableMap) event.data).getString("jsonString"));
                answers.add(event.name + " " + json.getString("provider") + " " + json.optString("access_token"));
            }
        }
        // The expected list follows call order: Kakao, then Facebook, then Naver.
        assertEquals(List.of("FailSocialAuthEvent kakao ", "FailSocialAuthEvent facebook ",
                "DoSocialAuthEvent naver n2"), answers);
        // The screen's lifecycle reaches its LoginHelper without error.
        screen.saveInstanceState(new Bundle()).pause().stop().destroy();
    }
}
