/*
 * Checks that each of NaviModule's three navigation starters opens its app's store page when only
 * the store can take the intent, and builds a deep link from a JSON place once the app's scheme
 * resolves. install() registers an activity in Robolectric's package manager with a VIEW filter
 * for one scheme, so intents with that scheme resolve. started() runs posted main-looper tasks and
 * returns the data of the next intent the activity started, or null.
 */
package com.calvidor.littlehome.modules;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.calvidor.littlehome.main.MainActivity;

import littlehome.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviManagerTest {
    /**
     * The source is at 127.0/37.5 and the destination at 127.25/37.75. The links below must carry
     * these coordinates and the place name.
     */
    private static final String JSON = "{\"placeName\":\"Little Home\",\"source\":{\"longitude\":127.0,"
            + "\"latitude\":37.5},\"destination\":{\"longitude\":127.25,\"latitude\":37.75}}";
    private MainActivity activity;

    /**
     * The component name is made up from the package with a .Main suffix; only its intent filter
     * matters for resolving.
     */
    private void install(String packageName, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity starts only match filters that declare CATEGORY_DEFAULT; BROWSABLE is
        // added alongside it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    private String started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, which the failure cases below rely on.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void navigatesWithTheAppInstalledOrOpensItsStorePage() throws Exception {
        Backend.shared();
        // As on a device, an intent no installed app takes is refused; the store is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.android.vending", "market");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NaviModule navi = BaseManagerTest.module("NaviManager");
        navi.startKakaoNavi(JSON);
        assertEquals("market://details?id=com.locnall.KimGiSa", started());
        navi.startNaverNavi(JSON);
        assertEquals("market://details?id=com.nhn.android.nmap", started());
        navi.startTmapNavi(JSON);
        assertEquals("market://details?id=com.skt.tmap.ku", started());

        // With each app's scheme registered, the starters open app links instead of the store.
        install("com.locnall.KimGiSa", "kakaonavi-sdk");
        install("com.nhn.android.nmap", "navermaps");
        install("com.skt.tmap.ku", "tmap");
        navi.startKakaoNavi(JSON);
        // The first starter puts JSON in the param query: the destination longitude as x, its
        // latitude as y, and the place name as name.
        String param = Uri.parse(started()).getQueryParameter("param");
        assertTrue(param, param.contains("\"name\":\"Little Home\",\"x\":\"127.25\",\"y\":\"37.75\""));
        navi.startNaverNavi(JSON);
        // The second starter's link splits source and destination into slng, slat, elng and elat,
        // with the place name as etitle.
        Uri naver = Uri.parse(started());
        assertEquals("navermaps", naver.getScheme());
        assertEquals("127.0 37.5 127.25 37.75 Little Home", naver.getQueryParameter("slng") + " "
                + naver.getQueryParameter("slat") + " " + naver.getQueryParameter("elng") + " "
                + naver.getQueryParameter("elat") + " " + naver.getQueryParameter("etitle"));
        // T map is installed but its licence server refuses the key: nothing starts, not the store.
        navi.startTmapNavi(JSON);
        assertNull(started());

        // JSON that does not parse starts nothing and throws nothing out of the module.
        navi.startKakaoNavi("{bad");
        navi.startNaverNavi("{bad");
        navi.startTmapNavi("{bad");
        assertNull(started());

        controller.pause().stop().destroy(); // no screen: nothing starts, nothing fails
        navi.startKakaoNavi(JSON);
        navi.startNaverNavi(JSON);
        navi.startTmapNavi(JSON);
    }
}
