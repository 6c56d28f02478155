/*
 * Runs the Naver blog-post flow end to end. A React native module call starts
 * ReviewNaverBlogPostActivity from MainActivity, and that started intent is used to build the
 * screen. The test checks the loaded URL and the page's registered JS bridges. It then drives menu
 * items and bridge calls, reading each JavaScript URL the WebView was told to load. It also covers
 * the share URL answered from a background thread, navigation requests with and without object_id,
 * and back handling that goes back in the WebView until it can't, then finishes.
 */
package com.calvidor.littlehome.review.fragment;

import android.os.Looper;
import android.webkit.WebView;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.review.activity.ReviewNaverBlogPostActivity;
import com.calvidor.littlehome.review.jinterface.ReviewNaverBlogPostNavigateWebappInterface;
import com.calvidor.littlehome.review.modules.ReviewNaverBlogModule;

import littlehome.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.calvidor.littlehome.fragment.WebScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewNaverBlogPostFragmentTest {

    @Test
    public void jsOpensBlogPostScreenWhosePageJsPostsSharesAndCloses() throws Exception {
        Backend.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ReviewNaverBlogModule) ((MainApplication) main.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("ReviewNaverBlogManager")).navigateToReviewNaverBlogPost(
                "{\"path\":\"/reviews/3/blog\",\"shareUrl\":\"https://s.kr/a\\\"b'c\\\\d\",\"content_type\":2,\"object_id\":3}");
        // The screen is built from the intent MainActivity actually started, so the extras the
        // module put in are what it reads.
        ReviewNaverBlogPostActivity activity = Robolectric.buildActivity(ReviewNaverBlogPostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("내블로그에 담기", activity.getSupportActionBar().getTitle());
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        // The leading slash of "/reviews/3/blog" is not doubled after URL_BASE.
        assertEquals(GlobalDefine.URL_BASE + "reviews/3/blog", web.getUrl());
        // Each of the four bridge names must be registered on the WebView.
        for (String name : new String[] {"Base", "Login", "ReviewNaverBlogPost", "InviteEvent"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }

        shadowOf(activity).clickMenuItem(R.id.action_post_naver_blog);
        assertEquals("javascript:app.currentScreen.postNaverBlog()", lastUrl(web));
        // page JS calls come on the WebView's bridge thread; the page is answered on the UI thread
        Object page = shadow.getJavascriptInterface("ReviewNaverBlogPost");
        // requestShareUrl_j2n is looked up by reflection and run on a separate thread to stand in
        // for the bridge thread.
        java.lang.reflect.Method request = page.getClass().getMethod("requestShareUrl_j2n");
        request.setAccessible(true);
        Thread bridge = new Thread(() -> {
            try {
                request.invoke(page);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        // Right after the bridge thread ends, the WebView has loaded nothing new; the answer waits
        // on the main looper.
        assertEquals("javascript:app.currentScreen.postNaverBlog()", lastUrl(web));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:app.currentScreen.reviewNaverBlogPostView.renderShareUrl_n2j('https://s.kr/ab\\'c\\\\d')",
                lastUrl(web));

        // Page JS NaverBlogPostNavigate opens the screen; a missing key starts nothing.
        ReviewNaverBlogPostNavigateWebappInterface navigate =
                (ReviewNaverBlogPostNavigateWebappInterface) shadow.getJavascriptInterface("NaverBlogPostNavigate");
        // Without object_id no activity is started.
        navigate.navigateToReviewNaverBlogPost("{\"path\":\"x\",\"shareUrl\":\"s\",\"content_type\":1}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        navigate.navigateToReviewNaverBlogPost("{\"path\":\"/x\",\"shareUrl\":\"s\",\"content_type\":1,\"object_id\":2}");
        assertEquals(ReviewNaverBlogPostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadow.setCanGoBack(true);
        js(web, "ReviewNaverBlogPost", "CloseNaverBlogPost");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // While the WebView can go back, both the JS close call and the Home item go back instead
        // of closing, giving two goBack calls.
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        // Once there is no history, Home finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
