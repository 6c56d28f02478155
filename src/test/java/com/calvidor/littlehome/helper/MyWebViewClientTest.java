/*
 * Drives the web view client inherited from WebScreens and checks which URLs stay in the web view,
 * which start an outside activity, and which are posted on the main bus as dynamic-link events. It
 * also checks that finishing a page backs up the web cookies only once a session cookie exists,
 * along with the web view settings, the geolocation answer and the create-button script call. The
 * test registers itself on the bus only around its posting calls, so onLink collects links in that
 * test alone.
 */
package com.calvidor.littlehome.helper;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainEventBus;
import com.calvidor.littlehome.event.FirebaseDynamicLinkEvent;
import com.calvidor.littlehome.fragment.WebScreens;
import com.calvidor.littlehome.util.cookie.CookieUtil;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest extends WebScreens {
    /**
     * Links received by onLink, in the order they were posted.
     */
    private final List<String> links = new ArrayList<>();

    @Test
    public void ownAndLoginPagesStayInWebViewOthersOpenOutside() {
        // Site pages, one short link and the login dialogs of other sites return false, so the web
        // view loads them itself and no activity starts.
        for (String url : new String[] {"https://www.littlehome.kr/p", "https://goo.gl/a",
                "https://accounts.kakao.com/login", "https://m.facebook.com/dialog/oauth"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(web, url));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Other pages, including other paths on the same hosts as above and a non-http scheme,
        // return true and start an activity with the URL as its data.
        for (String url : new String[] {"https://youtube.com/w", "https://m.facebook.com/p", "https://goo.gl/ex_1", "market://x"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Subscribe
    public void onLink(FirebaseDynamicLinkEvent event) {
        links.add(event.url);
    }

    @Test
    public void dynamicLinksArePostedToTheApp() {
        MainEventBus.getInstance().register(this);
        try {
            // Each of the three dynamic-link hosts returns true and reaches the bus as a
            // FirebaseDynamicLinkEvent with the URL unchanged, without starting an activity.
            assertTrue(client.shouldOverrideUrlLoading(web, "https://f9yd6.app.goo.gl/a"));
            assertTrue(client.shouldOverrideUrlLoading(web, "https://link.littlehome.kr/b"));
            assertTrue(client.shouldOverrideUrlLoading(web, "https://littlehome.page.link/c"));
        } finally {
            // Unregistering in finally keeps this object off the shared bus even if an assertion
            // fails.
            MainEventBus.getInstance().unregister(this);
        }
        assertEquals("[https://f9yd6.app.goo.gl/a, https://link.littlehome.kr/b, https://littlehome.page.link/c]", links.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlySessionCookieIsBackedUpWhenPageFinishes() {
        CookieManager cookies = CookieManager.getInstance();
        // Starts with no cookies in the manager and no backup string.
        cookies.removeAllCookies(null);
        CookieUtil.getInstance().setCookieString(null);
        cookies.setCookie(GlobalDefine.URL_BASE, "theme=dark");
        client.onPageFinished(web, page);
        // A page with only a non-session cookie leaves the backup empty.
        assertNull(CookieUtil.getInstance().getCookieString());
        cookies.setCookie(GlobalDefine.URL_BASE, "sessionid=s1");
        client.onPageFinished(web, page);
        // Once sessionid is set, the whole cookie string for the site is backed up, including the
        // earlier cookie.
        assertEquals("theme=dark; sessionid=s1", CookieUtil.getInstance().getCookieString());
    }

    @Test
    public void webViewSettingsGeolocationAndCreateButton() {
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().endsWith(" LittleHome/1/Android"));

        List<Object> answer = new ArrayList<>();
        // The chrome client answers a geolocation prompt by allowing that origin without retaining
        // the choice.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.kr",
                (origin, allow, retain) -> { answer.add(origin); answer.add(allow); answer.add(retain); });
        assertEquals("[https://a.kr, true, false]", answer.toString());

        // The create button is forwarded to the page as a JavaScript call on app.currentScreen.
        new MainActivityFragmentHelper(fragment).onClickCreate();
        assertEquals("javascript:app.currentScreen.onClickCreate()", lastUrl(web));
    }
}
