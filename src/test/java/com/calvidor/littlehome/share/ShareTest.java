/*
 * Tests the share calls made from JavaScript, under Robolectric with the shared local backend. The
 * first test goes through the React Native InviteEventManager module. Sharing to Instagram first
 * asks for storage permission; once the permission is granted and Instagram is missing, a dialog
 * appears on the current screen. After three apps are marked as installed, the Facebook, copy,
 * Kakao feed, Kakao template and Instagram calls are checked through the activities they start.
 * The second test checks the web page bridges of a review screen: Branch link creation, the reply
 * to the page, and copying through the shared ShareWebappInterface after an earlier screen was
 * destroyed.
 */
package com.calvidor.littlehome.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.calvidor.littlehome.*;
import com.calvidor.littlehome.apps.invite_event.InviteEventWebappInterface;
import com.calvidor.littlehome.apps.invite_event.modules.InviteEventModule;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.review.activity.ReviewNaverBlogPostActivity;
import com.calvidor.littlehome.review.fragment.ReviewNaverBlogPostFragment;
import com.calvidor.littlehome.share.ShareWebappInterface;

import io.branch.indexing.BranchUniversalObject;
import littlehome.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.nio.file.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    // FileProvider caches its roots statically, so the storage root must outlive a test.
    private static Path storage;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /**
     * Idles and sleeps 25 ms up to 200 times until an activity start is recorded. It then takes
     * that start off the queue, so the next call sees only later starts; it returns null when none
     * came.
     */
    private Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jsShareCallsHandTheLinkToTheOtherApps() throws Exception {
        if (storage == null) storage = Files.createTempDirectory("ext");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // The image is served at URL_BASE + "i.jpg", the URL in igJson's imageUrl, so the
        // Instagram share can download it.
        Backend.shared().putFile("i.jpg", new byte[]{1, 2, 3});
        // The options use unquoted keys and single-quoted strings, which the module's parsing
        // accepts here.
        String igJson = "{contentUrl:'http://s.kr/1',contentTitle:'T',imageUrl:'" + GlobalDefine.URL_BASE + "i.jpg',contentDescription:'D'}";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The module comes from the running React context of the app's React Native host, so
        // MainActivity has to be set up before this.
        InviteEventModule js = (InviteEventModule) ((MainApplication) app).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("InviteEventManager");
        js.shareToInstagram(0, igJson); // no storage permission: asks
        // The permission request shows up as a started activity whose extra lists the requested
        // permission names; the first of them must be WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getNextStartedActivity().getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // the screen is made again
        js.shareToInstagram(0, igJson); // Instagram is not installed: the screen shown now says so
        // The dialog appears only after main-looper work, so the test polls for it in the same way
        // as awaitStarted.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The dialog's context wraps the activity built most recently, which shows that the module
        // uses the screen that is current now.
        assertSame(activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        for (String name : new String[]{"com.facebook.katana", "com.kakao.talk", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The url value carries its own quotes, but the asserts below expect the bare link, so one
        // layer of quotes is removed on the way.
        String opts = "{url:'\"http://s.kr/1\"',contentTitle:'T',imageUrl:'i',contentDescription:'D'}";

        js.shareLinkToFacebook(0, opts);
        // The Facebook share hands over the link as EXTRA_TEXT.
        assertEquals("http://s.kr/1", awaitStarted().getStringExtra(Intent.EXTRA_TEXT));
        js.copyUrl(0, opts);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://s.kr/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("링크가 복사되었습니다"));
        // Malformed JSON leaves the clipboard holding the earlier link, so a failed parse copies
        // nothing.
        js.copyUrl(0, "{");
        assertEquals("http://s.kr/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        js.sendKakaoLink(0, "{label:'L',webLink:{text:'W',url:'u'},image:{src:'i'},appButton:{},"
                + "social:{likeCount:1,commentCount:2,sharedCount:3}}");
        // The Kakao feed leaves as a started activity whose data URI holds template_json; label
        // becomes the title and the social counts pass through.
        String feed = awaitStarted().getData().getQueryParameter("template_json");
        assertTrue(feed, feed.contains("\"title\":\"L\"") && feed.contains("\"sharedCount\":3"));
        js.sendCustomTemplateKakaoLink(0, "{templateId:42,templateArgs:{PATH:'http://s.kr/p'}}");
        assertEquals("42", awaitStarted().getData().getQueryParameter("template_id"));
        js.shareToInstagram(0, igJson);
        // The started intent wraps the real share intent in EXTRA_INTENT.
        Intent ig = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", ig.getPackage());
        // The text is the title, the description and the link, joined by blank lines.
        assertEquals("T\n\nD\n\nhttp://s.kr/1", ig.getStringExtra(Intent.EXTRA_TEXT));
        // The image is shared as a content Uri under the app's "<package>.provider" authority.
        assertEquals(app.getPackageName() + ".provider", ((Uri) ig.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        int closed; // an image that cannot be downloaded shares nothing
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening on it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        js.shareToInstagram(0, igJson.replaceFirst(":[0-9]+/", ":" + closed + "/"));
        // Null means no activity was started within the polling window.
        assertNull(awaitStarted());
    }

    @Test
    public void pageRequestGetShareLinkBuildsBranchLink() throws Exception {
        // Points URL_BASE at the local server before the screens build URLs from it.
        Backend.shared();
        Intent intent = new Intent(app, ReviewNaverBlogPostActivity.class)
                .putExtra(ReviewNaverBlogPostFragment.ARG_FULL_PATH, GlobalDefine.URL_BASE + "review/");
        // This earlier screen gets the shared instance and is then destroyed; the copy checks
        // below show that the instance moves on to the later screen.
        ActivityController<ReviewNaverBlogPostActivity> earlier = Robolectric.buildActivity(ReviewNaverBlogPostActivity.class, intent).setup();
        ShareWebappInterface.getInstance(earlier.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        earlier.destroy(); // an earlier screen
        ReviewNaverBlogPostActivity screen = Robolectric.buildActivity(ReviewNaverBlogPostActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        // Cleared so that get(0) is the link created by this call.
        BranchUniversalObject.getCreatedLinks().clear();

        ((InviteEventWebappInterface) shadowOf(web).getJavascriptInterface("InviteEvent"))
                .requestGetShareLink_j2n("{channel:'kakao',feature:'share',path:'/review/1/'}");

        String created = BranchUniversalObject.getCreatedLinks().get(0);
        Uri link = Uri.parse(created);
        // The path "/review/1/" becomes the fallback URL_BASE + "review/1/", without the doubled
        // slash.
        assertEquals("kakao share /review/1/ " + GlobalDefine.URL_BASE + "review/1/", link.getQueryParameter("~channel") + " "
                + link.getQueryParameter("~feature") + " " + link.getQueryParameter("path") + " " + link.getQueryParameter("$fallback_url"));
        // Idling lets the posted javascript: call reach the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets the created link, up to its query string, through successGetShareLink_n2j.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:app.currentScreen.successGetShareLink_n2j('"
                + created.substring(0, created.indexOf('?'))));
        // the page's Share object copies too
        ((ShareWebappInterface) shadowOf(web).getJavascriptInterface("Share")).copyUrl("{url:'http://s.kr/2'}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://s.kr/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the shared instance follows the screen it is asked for
        ShareWebappInterface.getInstance(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .copyUrl("{url:'http://s.kr/3'}");
        assertEquals("http://s.kr/3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
