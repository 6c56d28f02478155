/*
 * Checks MainActivity's in-app update flow against the update manager and remote config, both
 * reset in setUp. A check runs on resume at most once a day, unless remote config forces an
 * update. An available update starts a flexible flow; a required version above the installed 1.0
 * starts an immediate one. A downloaded update shows a snackbar in live activities, and its action
 * completes the install. Failed checks are retried and then reported, and both versionCompare
 * methods are tested case by case.
 */
package com.calvidor.littlehome.main;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        AppUpdateManager.reset();
        config.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so queued checks have run, then reports the check count and the started flow
     * types, for example "2 [0]".
     */
    private static String checks() {
        idle();
        return AppUpdateManager.getCheckCount() + " " + AppUpdateManager.getStartedFlowTypes();
    }

    @Test
    public void availableUpdateIsCheckedDailyAndForcedByRemoteConfig() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup ran the first check; an available update alone does not check again on a resume
        // the same day.
        assertEquals("1 []", checks());
        AppUpdateManager.setUpdateAvailable(true);
        controller.pause().resume();
        assertEquals("1 []", checks());

        SharedPreferences prefs = controller.get().getSharedPreferences("com.calvidor.littlehome", 0);
        // Moves the stored last-check time back one day (86,400,000 ms), so the next resume counts
        // as a new day.
        prefs.edit().putLong("APP_CHECK_UPDATE_AT_KEY", prefs.getLong("APP_CHECK_UPDATE_AT_KEY", 0) - 86_400_000L).commit();
        controller.pause().resume();
        assertEquals("2 [0]", checks()); // FLEXIBLE

        // A forced update whose required version equals the installed 1.0 adds no check.
        config.setValue("force_update_required", "true");
        config.setValue("force_update_current_version", "1.0");
        controller.pause().resume();
        assertEquals("2 [0]", checks());
        // 1.0.1 is above 1.0, so a check runs at once, ignoring the daily limit, and starts an
        // immediate flow.
        config.setValue("force_update_current_version", "1.0.1");
        controller.pause().resume();
        assertEquals("3 [0, 1]", checks()); // IMMEDIATE
    }

    @Test
    public void downloadedUpdateShowsSnackbarWhoseInstallCompletesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.getSharedPreferences("com.calvidor.littlehome", 0).edit().remove("APP_CHECK_UPDATE_AT_KEY").commit();
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.pause().stop().destroy(); // a screen closed since hears no more

        // After DOWNLOADED is reported, only the live activity shows the snackbar.
        AppUpdateManager.setInstallStatus(InstallStatus.DOWNLOADED);
        idle();
        assertEquals("New app is ready!", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertNull(closed.get().findViewById(com.google.android.material.R.id.snackbar_text));
        // Clicking the action completes the update, which the info query below reads back as
        // INSTALLED.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        // A one-element array lets the listener lambda write its result out.
        int[] status = {0};
        AppUpdateManagerFactory.create(activity).getAppUpdateInfo()
                .addOnSuccessListener(info -> status[0] = info.installStatus());
        idle();
        assertEquals(InstallStatus.INSTALLED, status[0]);
    }

    @Test
    public void failedChecksRetryThreeTimesThenToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Resetting after setup leaves only the checks started by the explicit call below.
        AppUpdateManager.reset();
        Analytics.with(activity).getMessages().clear();

        // A required 2.0 above the installed 1.0 forces the check, and every check fails with
        // offline.
        config.setValue("force_update_required", "true");
        config.setValue("force_update_current_version", "2.0");
        AppUpdateManager.setCheckFailure(new Exception("offline"));
        activity.checkForUpdate();
        idle();

        // Four checks: the first try plus three retries, then exactly one Update Failed toast and
        // a RetryAppUpdateFail event carrying the error message.
        assertEquals(4, AppUpdateManager.getCheckCount());
        assertEquals("1 Update Failed", ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
        assertTrue(Analytics.with(activity).getMessages().toString().contains("event=RetryAppUpdateFail, properties={error=offline"));
    }

    @Test
    public void forceUpdateCheckerGivesStoreUrlOnlyWhenRequiredAndOlder() {
        List<String> urls = new ArrayList<>();
        // the installed version is 1.0
        for (String c : new String[] {"false 1.1", "true 1.0", "true 0.9.9", "true 1.1"}) {
            String[] v = c.split(" ");
            config.setValue("force_update_required", v[0]);
            config.setValue("force_update_current_version", v[1]);
            config.setValue("force_update_store_url", c);
            ForceUpdateChecker.with(RuntimeEnvironment.getApplication()).onUpdateNeeded(urls::add).check();
        }
        assertEquals("[true 1.1]", urls.toString());
    }

    @Test
    public void versionCompareRules() {
        // M: MainActivity's (shared prefix, then part counts, then numeric parts);
        // F: ForceUpdateChecker's (missing parts are 0, letters count after digits)
        for (String c : new String[] {"M 2.3.1 2.3.1 0", "M 2.3.1 2.4 -1", "M 2.10 2.9 1", "M 1.2 1.2.0 -1", "M 1.2.1 1.2 1",
                "F 1.0 1.0 0", "F 1.0 1.0.1 -1", "F 1.0.1 1.0 1", "F 1.10 1.9 1", "F 1.9 1.10 -1", "F 1.0a 1.0b -1"}) {
            String[] v = c.split(" ");
            // Each case names the method, two versions and the exact expected result. For example,
            // M 1.2 against 1.2.0 gives -1 from the part count, and F 1.9 against 1.10 gives -1
            // because 9 is less than 10.
            int result = v[0].equals("M") ? MainActivity.versionCompare(v[1], v[2]) : ForceUpdateChecker.versionCompare(v[1], v[2]);
            assertEquals(c, Integer.parseInt(v[3]), result);
        }
    }
}
