/*
 * Tests shared web-screen fragment behavior on the blog post screen WebScreens opens. It covers
 * the progress view and the JWT copy into the page's localStorage on page load, the fallback to a
 * bundled error page, the screen-view hit, GTM pushes held until a page finishes, refresh,
 * scroll-to-top and keyboard detection. It also hosts a GoogleApiClientFragment in a bare
 * FragmentActivity. That screen must send the device's last known location to the page's JS, store
 * locations the page reports, and ask for location permission first when it lacks it.
 */
package com.calvidor.littlehome.fragment;

import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.search.temporary.SearchOptionStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Collections;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest extends WebScreens {
    /**
     * Bundled page loaded in place of a page that failed.
     */
    private static final String ERROR = "file:///android_asset/network_error.html";
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    private final SearchOptionStorage storage = SearchOptionStorage.getInstance();
    private FragmentActivity host;

    @Test
    public void pageLoadShowsProgressCopiesJwtAndFallsBackToErrorPage() {
        // With no JWT, finishing the page loads nothing more, so the last URL stays the page.
        JwtStorage.getInstance().cleanJwt();
        View progress = activity.findViewById(R.id.progress);
        client.onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, page);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(page, lastUrl(web));
        JwtStorage.getInstance().setJwtAccess("jwt-1");
        client.onPageFinished(web, page);
        assertEquals("javascript:window.localStorage.setItem('jwt_access', 'jwt-1');", lastUrl(web));

        // After an error, finishing the page loads the error page, and finishing the error page
        // itself loads nothing further.
        client.onReceivedError(web, -2, "offline", page);
        client.onPageFinished(web, page);
        assertEquals(ERROR, lastUrl(web));
        client.onPageFinished(web, ERROR);
        assertEquals(ERROR, lastUrl(web));
    }

    @Test
    public void screenViewPushEventRefreshAndScroll() {
        // The first hit recorded by the app tracker names the fragment class as its screen.
        assertEquals("ReviewNaverBlogPostFragment", ((MainApplication) activity.getApplication())
                .getTracker(MainApplication.TrackerName.APP_TRACKER).getHits().get(0).get("screenName"));

        // The push is held through three seconds of idling while the page has not finished; it
        // goes out only after onPageFinished, as a googleTagManager.pushEvent call with the map as
        // JSON.
        fragment.pushEvent_n2j(Collections.singletonMap("event", "buy"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(page, lastUrl(web));
        client.onPageFinished(web, page);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:googleTagManager.pushEvent({\"event\":\"buy\"})", lastUrl(web));

        web.loadUrl("about:blank");
        // When the web view shows another URL, refresh loads the page again; once it shows the
        // page, refresh calls reload, counted once here.
        fragment.doRefresh();
        assertEquals(page, lastUrl(web));
        fragment.doRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        fragment.scrollTopWebView();
        assertEquals("javascript:app.currentScreen.scrollTop()", lastUrl(web));
    }

    @Test
    public void keyboardOpenWhenVisibleFrameIsMuchShorterThanRoot() {
        assertFalse(fragment.getKeyboardOpen());
        Rect frame = new Rect();
        web.getWindowVisibleDisplayFrame(frame);
        // The root is laid out twice as tall as the visible frame reaches, so the visible part is
        // half the root, which the global-layout check reads as an open keyboard.
        web.getRootView().layout(0, 0, frame.right, frame.bottom * 2);
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(fragment.getKeyboardOpen());
    }

    // Nothing in the app hosts this fragment: shown with a layout id and ARG_FULL_PATH.
    private WebView show() {
        // Clearing the search-option preferences drops locations saved by earlier tests.
        storage.prefs.edit().clear().commit();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleApiClientFragment fragment = new GoogleApiClientFragment();
        fragment.mLayoutId = R.layout.fragment_webview;
        Bundle args = new Bundle();
        args.putString(GoogleApiClientFragment.ARG_FULL_PATH, GlobalDefine.URL_BASE + "near");
        fragment.setArguments(args);
        // Committed now and then idled, so the fragment's first load and location work have run
        // before the web view is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return webView(host);
    }

    private static String sent(String json) {
        // Expected JS call: single quotes become \" so the JSON sits escaped inside a
        // double-quoted string, e.g. {'latitude':'1'} becomes {\"latitude\":\"1\"}.
        return "javascript:app.currentScreen.setCurrentLocation_n2j(\"" + json.replace("'", "\\\"") + "\")";
    }

    @Test
    public void locationScreenSendsDeviceLocationAndSavesPageLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        ShadowLocationManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Permission is granted and the GPS provider enabled with a last known fix of 37.5, 127.25
        // before the screen opens, so it can send the device location at once.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        WebView web = show();
        String device = sent("{'latitude':'37.5','longitude':'127.25'}");
        assertEquals(device, lastUrl(web));
        js(web, "GoogleApiClient", "setCurrentLocation_j2n", "{\"latitude\":\"1\",\"longitude\":\"2\",\"distance\":\"3\"}");
        js(web, "GoogleApiClient", "setCurrentLocation_j2n", "{\"latitude\":\"4\",\"longitude\":\"5\",\"distance\":\"6\"}");
        // Each report overwrites the last location, while the default keeps the first one
        // reported.
        assertEquals("{\"latitude\":\"4\",\"longitude\":\"5\",\"distance\":\"6\"}", storage.getLastLocationJsonString());
        assertEquals("{\"latitude\":\"1\",\"longitude\":\"2\",\"distance\":\"3\"}", storage.getDefaultLocationJsonString());
        // Another URL is loaded first, so the next check proves the request sends the device
        // location again.
        web.loadUrl("javascript:x()");
        js(web, "GoogleApiClient", "requestCurrentLocation_n2j");
        assertEquals(device, lastUrl(web));
    }

    @Test
    public void locationScreenAsksPermissionThenSendsSavedLocation() throws Exception {
        WebView web = show();
        storage.saveLastLocation("{\"latitude\":\"1\"}");
        // Without permission the screen requests it and loads only the page URL.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(GlobalDefine.URL_BASE + "near", lastUrl(web));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Results of 0 mean granted for both permissions, after which the screen sends the saved
        // location.
        host.onRequestPermissionsResult(request.requestCode, LOCATION, new int[] {0, 0});
        assertEquals(sent("{'latitude':'1'}"), lastUrl(web));
        storage.saveLastLocation("{\"latitude\":\"2\"}");
        js(web, "GoogleApiClient", "requestCurrentLocation_n2j");
        // A page request after a new save sends the newly saved location.
        assertEquals(sent("{'latitude':'2'}"), lastUrl(web));
    }
}
