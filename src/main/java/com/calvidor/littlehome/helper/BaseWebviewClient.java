/*
 * Decides, for each navigation in a WebView, whether the page loads inside it or is handed off.
 * shouldOverrideUrlLoadingHelper sorts the URL: http(s) URLs whose host matches a fixed set of
 * fragments stay in the WebView, and everything else is overridden. An overridden dynamic-link URL
 * is posted as a FirebaseDynamicLinkEvent on MainEventBus. Any other overridden URL is opened with
 * an ACTION_VIEW intent, and two URL prefixes fall back to startKakaoYellowUrl when no app can
 * open them.
 */
package com.calvidor.littlehome.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvidor.littlehome.MainEventBus;
import com.calvidor.littlehome.event.FirebaseDynamicLinkEvent;

public class BaseWebviewClient extends WebViewClient {
    /**
     * The activity serves both to start external intents and as the subscriber registered on
     * MainEventBus before a dynamic-link event is posted.
     */
    protected Activity mActivity;

    public BaseWebviewClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * Newer WebViews call this variant. It turns the request into a string and calls the String
     * overload, so a subclass that overrides that overload, such as MyWebViewClient, handles both
     * paths.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.i("shouldOverrideUrlLoading", "MyWebViewClient versionCodes.N");
        String url = request.getUrl().toString();
        return shouldOverrideUrlLoading(view, url);
    }

    /**
     * @return true : 웹뷰 밖에서 처리 (기기의 기본웹브라우저 등)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("shouldOverrideUrlLoading", "BaseWebViewClient");

        if (shouldOverrideUrlLoadingHelper(url)) {
            // override 적용대상
            Log.i("shouldOverrideUrlLoading", "B T : " + url);
            // Only ActivityNotFoundException is caught. For any other URL with no app to open it,
            // nothing opens, yet true is still returned, so the WebView does not load it either.
            try {
                // 다이나믹 링크는 이벤트로 전달
                if (url.contains("f9yd6.app.goo.gl")
                        || url.contains("littlehome.page.link")
                        || url.contains("link.littlehome.kr")
                ) {
                    // The activity is registered just before the post, so it is subscribed when
                    // the event is delivered.
                    MainEventBus.getInstance().register(mActivity);
                    MainEventBus.getInstance().post(new FirebaseDynamicLinkEvent(url));
                }
                else {
                    // 외부 앱/브라우저로 연다
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(i);
                }
            } catch (ActivityNotFoundException e) {
                // 외부앱 호출시 앱이 깔려있지 않으면 RuntimeException 발생
                if (url.startsWith("http://goto.kakao.com")) {
                    startKakaoYellowUrl();
                }
                if (url.startsWith("http://plus.kakao.com")) {
                    startKakaoYellowUrl();
                }
            }

            // Returning true keeps the WebView from loading the URL itself, whichever branch ran
            // above.
            return true;
        }
        // false 반환: 웹뷰에서 로딩
        Log.i("shouldOverrideUrlLoading", "B F : " + url);
        return false;
    }

    /**
     * 카카오 앱으로 열 수 없을 때 카카오 채널 웹 주소로 연다.
     */
    public void startKakaoYellowUrl(){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://goto.kakao.com/@리틀홈"));
        mActivity.startActivity(i);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoadingHelper(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        // 호스트가 다음 항목들을 포함하는 경우에는 override요청 안함. (웹뷰에서 처리하도록 함)
        if (Uri.parse(url).getScheme().contains("http")) {
            // ** 구글플러스 링크는 웹뷰에서 처리한다.
            if(host.contains("plus.google")) {
                return false;
            }
            // 다이나믹링크 호스트는 예외
            else if (!host.contains("f9yd6.app.goo.gl") && host.contains("goo.gl") && !url.contains("goo.gl/ex_")) {
                return false;
            }
            else if (host.contains("littlehome") && !host.contains("link.littlehome") && !host.contains("littlehome.page.link")) {
                return false;
            }
            else if (host.contains("calvidor")) {
                return false;
            }
            else if (host.contains("kakao")) {
                return false;
            }
            else if (host.contains("facebook") && url.contains("oauth")) {
                return false;
            }
            else if (host.contains("accounts.google")) {
                return false;
            }
            else if (host.contains("ticketmonster")) {
                return false;
            }
            else if (host.contains("wemakeprice")) {
                return false;
            }
            else if (host.contains("11st")) {
                return false;
            }
            else if (host.contains("coupang")) {
                return false;
            }
            else if (host.contains("nid.naver.com")) {
                return false;
            }
            else if (host.contains("instagram.com")) {
                return false;
            }
        }
        // 나머지는 외부로 처리.
        // (이 경우 shouldOverrideUrlLoading에서 처리하게 됨)
        return true;
    }

    /**
     * Both intercept overrides only delegate to WebViewClient, so requests load as they would by
     * default.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }
}
