/*
 * Before each test, opens ReviewNaverBlogPostActivity on URL_BASE + "page" and exposes the
 * activity, its BaseFragment in fragmentContainer, the web view and the WebViewClient Robolectric
 * recorded, so subclasses can drive page events directly. The static helpers find the web view,
 * read its last loaded URL and call a registered JavaScript interface by reflection.
 */
package com.calvidor.littlehome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.review.activity.ReviewNaverBlogPostActivity;
import com.calvidor.littlehome.review.fragment.ReviewNaverBlogPostFragment;

import littlehome.host.Backend;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** Opens the blog post web screen on a page; js() calls page JS objects as the page would. */
public abstract class WebScreens {
    protected String page;
    protected ReviewNaverBlogPostActivity activity;
    protected BaseFragment fragment;
    protected WebView web;
    protected WebViewClient client;

    @Before
    public void openPage() throws Exception {
        Backend.shared();
        page = GlobalDefine.URL_BASE + "page";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ReviewNaverBlogPostActivity.class)
                .putExtra(ReviewNaverBlogPostFragment.ARG_FULL_PATH, page);
        activity = Robolectric.buildActivity(ReviewNaverBlogPostActivity.class, it).setup().get();
        // Idles the main looper before the lookups so work posted during setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        web = webView(activity);
        client = shadowOf(web).getWebViewClient();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void js(WebView webView, String name, String method, Object... args) throws Exception {
        Object target = shadowOf(webView).getJavascriptInterface(name);
        // Matches on name and argument count only, so among overloads with equal counts the first
        // one returned by getMethods is called.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // setAccessible lets the call go through even when the interface class is not
                // public.
                m.setAccessible(true);
                m.invoke(target, args);
                // Idles after the call so work the method posted to the main looper has run before
                // the caller checks lastUrl.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no public method has that name and argument count.
        throw new NoSuchMethodException(method);
    }
}
