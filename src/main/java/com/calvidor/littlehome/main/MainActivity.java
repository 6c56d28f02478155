/*
 * Hosts the React Native screen "RNMain" inside the layout's fragment container and connects it to
 * login, analytics, deep links and Play in-app updates. onCreate builds the React view, registers
 * this activity on the login and main event buses, creates the LoginHelper, identifies the user to
 * Segment, fetches Remote Config and starts an update check. Lifecycle callbacks are forwarded to
 * both the shared ReactInstanceManager and the LoginHelper. onResume checks for updates again and
 * routes the current intent through MainActivityIntentHandler. mPrefs and mRemoteConfig must be
 * assigned before identify and checkForUpdate run, because both read them without null checks.
 */
package com.calvidor.littlehome.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.squareup.otto.Subscribe;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.MainEventBus;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.deep_link.NavigationManager;
import com.calvidor.littlehome.event.FirebaseDynamicLinkEvent;
import com.calvidor.littlehome.facebook.react.CustomReactActivity;
import com.calvidor.littlehome.helper.MainActivityIntentHandler;
import com.calvidor.littlehome.picker.PickerModule;
import com.calvidor.littlehome.registration.LoginBus;
import com.calvidor.littlehome.registration.LoginCompleteEvent;
import com.calvidor.littlehome.registration.LoginHelper;
import com.calvidor.littlehome.registration.utils.LoginUtil;
import com.calvidor.littlehome.util.cookie.CookieUtil;
import com.calvidor.littlehome.utils.BaseUtil;
import com.calvidor.littlehome.utils.SegmentUtil;

import expo.modules.ReactActivityDelegateWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements InstallStateUpdatedListener so the activity itself can be registered with the
 * AppUpdateManager and receive download and install progress in onStateUpdate.
 */
public class MainActivity extends CustomReactActivity
implements DefaultHardwareBackBtnHandler, InstallStateUpdatedListener, PickerModule.ImagePickerClient {
    /**
     * App-private preferences that hold the last update-check time and the app open count read by
     * identify.
     */
    SharedPreferences mPrefs;
    private long startTimeMillis;
    protected Handler mHandler;
    PickerModule imagePicker;
    /**
     * Stays empty until setCodepushVersion is called, and identify only sends the trait once it is
     * non-empty.
     */
    private String codepushVersion = "";
    private AppUpdateManager mAppUpdateManager;
    public static String TAG = "INSTAPP_CHECKER";
    /**
     * Request code passed to startUpdateFlowForResult, so onActivityResult can send the update
     * flow's result to handleUpdateStatusCallback.
     */
    public static final int MY_REQUEST_CODE = 1099;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;
    private static final String appOpenAtKey = "APP_OPEN_AT_KEY";
    private static final String checkUpdateAtKey = "APP_CHECK_UPDATE_AT_KEY";
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private Runnable mRunnable;
    private MainActivityIntentHandler mIntentHandler;
    /**
     * Shared by every failed update-info request for the life of this activity instance, so at
     * most three retries happen in total.
     */
    private int maxRetryCount = 3;
    private LoginHelper mLoginHelper;
    private FirebaseRemoteConfig mRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the superclass gets no saved state to restore, while LoginHelper
        // still receives the real bundle below.
        super.onCreate(null);
        setContentView(R.layout.activity_react);
        startTimeMillis = System.currentTimeMillis();

        App.getInstance().setIsAbleToSendRegistration(true);

        CookieSyncManager.createInstance(this);
        // Has to run after setContentView, because setReactView looks up fragmentContainer in the
        // inflated layout.
        setReactView();

        mPrefs = getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);

        mIntentHandler = new MainActivityIntentHandler(this);
        NavigationManager.getInstanceWithActivity(this);

        // Both bus registrations are undone in onDestroy, and they let onLoginComplete and
        // handleFirebaseDynamicLink receive events.
        LoginBus.getInstance().register(this);

        MainEventBus.getInstance().register(this);

        mLoginHelper = new LoginHelper(this);
        mLoginHelper.onCreate(savedInstanceState);

        identify();
        BaseUtil.logEvent("main_tab_view","{}",this);

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // fetchAndActivate runs asynchronously, so the checkForUpdate call that follows reads
        // whichever Remote Config values are already active.
        mRemoteConfig.fetchAndActivate();

        // onResume runs right after this, but the timestamp written here makes its check return
        // early unless a forced update is needed.
        checkForUpdate();
    }

    public LoginHelper getLoginHelper() {
        return mLoginHelper;
    }

    public void setImagePicker(PickerModule imagePicker) {
        this.imagePicker = imagePicker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_CHOOSE is the image picker. Only successful results reach it, and
        // setImagePicker must have been called first.
        if (requestCode == PickerModule.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            this.imagePicker.handleResponse(data);
        }
        if (requestCode == MainActivity.MY_REQUEST_CODE) {
            handleUpdateStatusCallback(requestCode, resultCode, data);
        }

        // LoginHelper sees every result, including the picker and update request codes handled
        // above.
        mLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private SharedPreferences getPreferences(){
        return getSharedPreferences("react-native",Context.MODE_PRIVATE);
    }

    public void setReactView() {
        Bundle initialProperties = new Bundle();
        CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
        // The cookie string for the base URL goes to JavaScript as the initial prop
        // "cookieString", together with the base URL itself.
        initialProperties.putString("cookieString", CookieUtil.getCookieString(GlobalDefine.URL_BASE));
        initialProperties.putString("URL_BASE", GlobalDefine.URL_BASE);

        mReactRootView = new ReactRootView(this);

        // The instance manager comes from the application's React host, so this activity forwards
        // its pause, resume, destroy and back events to that shared manager.
        mReactInstanceManager = ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        mReactRootView.startReactApplication(
                mReactInstanceManager,
                "RNMain",
                initialProperties
        );
        FrameLayout frameLayout = findViewById(R.id.fragmentContainer);
        // The snackbar from popupSnackbarForCompleteUpdate is anchored to this same container.
        frameLayout.addView(mReactRootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLoginHelper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startSync in onResume, so cookies are synced only while the activity is in
        // the foreground.
        CookieSyncManager.getInstance().stopSync();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
        mLoginHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLoginHelper.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onResume, which follows onNewIntent, reads
        // getIntent() to route deep links.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // The activity is passed as the back-button handler that React Native falls back on
            // when JavaScript does not consume a back press.
            mReactInstanceManager.onHostResume(this, this);
        }
        AppEventsLogger.activateApp(this);
        CookieSyncManager.getInstance().startSync();

        checkForUpdate();

        Intent intent = getIntent();
        // Runs on every resume, including resumes where the stored intent has not changed.
        mIntentHandler.handleIntent(intent);

        mLoginHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginBus.getInstance().unregister(this);
        MainEventBus.getInstance().unregister(this);
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(this);
        }
        mLoginHelper.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // All back presses go to React Native while a manager exists, and the default handling
            // is used only when it is null.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onLoginComplete(LoginCompleteEvent event) {
        LoginUtil.onLoginComplete(event.jsonString, this);
        // Re-identifies after login so that Segment and Crashlytics get the now-authenticated
        // user's id and traits.
        identify();
    }

    public void clearOtherActivities() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if MainActivity is already in the task, the activities
        // above it are finished and the existing instance gets onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void handleFirebaseDynamicLink(FirebaseDynamicLinkEvent event) {
        Log.d("handleFirebaseDynamicLink", event.url);
        // Wrapping the link in an ACTION_VIEW intent sends it down the same handling path as links
        // that launch the activity.
        Intent fakeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.url));
        mIntentHandler.handleIntent(fakeIntent);
    }

    private void setCheckUpdateAt(){
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        // commit writes synchronously, so a needCheckUpdate call made straight afterwards already
        // sees the new time.
        mPrefs.edit().putLong(checkUpdateAtKey, now).commit();
    }
    private boolean needCheckUpdate(){
        long lastCheckUpdateAt = mPrefs.getLong(checkUpdateAtKey, 0);
        // The default of 0 makes the first check always pass. The window is 86,400,000 ms, so a
        // check stamped at 10:00 is not repeated until 10:00 the next day.
        return (System.currentTimeMillis() - lastCheckUpdateAt) >= 24 * 60 * 60 * 1000;
    }

    public void identify() {
        // Segment tracking
        User user = App.getInstance().getUser();
        // Defaults to 1 when no count is stored, and nothing in this activity writes the count.
        int open_index = mPrefs.getInt("app_open_count", 1);
        String buildVersion = "";

        try {
            PackageManager manager = MainApplication.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            buildVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String osVersion = Build.VERSION.SDK_INT + "";

        // Unauthenticated users are not identified at all, so none of the traits below are sent
        // for them.
        if (user.isAuthenticated()) {
            Date now = new Date();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // UTC ISO-8601 text with a literal 'Z', e.g. timestamps like
            // yyyy-MM-ddTHH:mm:ss.SSSZ.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(tz);
            try {
                String appOpenAt = df.format(now);
                String createdAt = "";
                if (user.created_at == null) {
                    Properties properties = new Properties();
                    properties.putValue("id", user.id);
                    properties.putValue("created_at", user.created_at);
                    Analytics.with(this).track("fail_created_at_formatting", properties);
                } else {
                    createdAt = df.format(user.created_at);
                }

                // created_at stays an empty string when the user has no creation date, and the
                // failure event above is tracked instead.
                Traits traits = new Traits()
                        .putName(user.username)
                        .putValue("app_open_index", open_index)
                        .putValue("app_open_at", appOpenAt)
                        .putValue("buildVersion", buildVersion)
                        .putValue("created_at", createdAt)
                        .putValue("osVersion", osVersion);

                if (!codepushVersion.contentEquals("")) {
                    traits.putValue("codepushVersion", codepushVersion);
                }

                // The same numeric user id, as a string, is used as the Segment userId and the
                // Crashlytics user id.
                Analytics.with(this).identify(String.valueOf(user.id), traits, null);
                SegmentUtil.openAttributeAfterLogin(this);

                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(user.id));

            } catch (RuntimeException e) {
                // A formatting exception is reported under the same event name as a missing
                // created_at.
                Properties properties = new Properties();
                properties.putValue("id", user.id);
                properties.putValue("created_at", user.created_at);
                Analytics.with(this).track("fail_created_at_formatting", properties);
            }
        }
    }

    public void setCodepushVersion(String codepushVersion) {
        Log.d("MainActivity", "MainActivity codepushVersion: " + codepushVersion);
        this.codepushVersion = codepushVersion;
        // Re-identifies at once so the new codepushVersion trait reaches Segment without waiting
        // for a login.
        identify();
    }

    public boolean fiveSecondPassedAfterStart() {
        long elapsedTime = System.currentTimeMillis() - this.startTimeMillis;
        Date elapsedDate = new Date();
        // startTimeMillis is set in onCreate, so a call 4,999 ms after creation returns false and
        // one at 5,000 ms returns true.
        return elapsedTime >= 5 * 1000;
    }

    /**
     * Check for update using official InApp update API
     */
    public void checkForUpdate() {
        String forceUpdateVersion = mRemoteConfig.getString(ForceUpdateChecker.KEY_CURRENT_VERSION);
        String currentVersion = getAppVersion(this);
        // A forced update needs both the Remote Config flag and an installed version below the
        // remote one. For example, installed "2.3" and remote "2.10" compare 3 against 10, giving
        // -1, so the update is forced.
        boolean needForceUpdate = mRemoteConfig.getBoolean(ForceUpdateChecker.KEY_UPDATE_REQUIRED) && versionCompare(currentVersion, forceUpdateVersion) < 0;

        // A forced update bypasses the 24-hour throttle, so while one is pending every call,
        // including each resume, checks again.
        if (!needCheckUpdate() && !needForceUpdate) {
            return;
        }

        // The check time is stamped as soon as a check starts, before its outcome is known.
        setCheckUpdateAt();
        // The old manager's listener is removed before a new manager is created, so only the
        // current manager reports to onStateUpdate.
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(this);
        }
        mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        mAppUpdateManager.registerListener(this);

        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener( (AppUpdateInfo appUpdateInfo) -> {
                    // A forced update uses the IMMEDIATE type and any other update uses FLEXIBLE,
                    // and the same type must be both allowed by Play and passed to the flow.
                    if ( appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(needForceUpdate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE)) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    needForceUpdate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE,
                                    this,
                                    MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            if (needForceUpdate) {
                                BaseUtil.logEvent("AppUpdateFail","{'needForceUpdate': true}",this);
                            } else {
                                BaseUtil.logEvent("AppUpdateFail","{'needForceUpdate': false}",this);
                            }
                            e.printStackTrace();
                        }
                    } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    } else {
                        Log.e(TAG, "checkForAppUpdateAvailability: something else: "+appUpdateInfo.installStatus());
                    }
                });

        appUpdateInfoTask.addOnFailureListener( new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                MainActivity.this.retryUpdateCheck(e);
            }
        });
    }

    private void retryUpdateCheck(Exception e) {
        // Starting from 3, the first three failures leave 2, 1 and 0 and each calls checkForUpdate
        // again. The fourth failure drops the count to -1 and shows the toast instead.
        maxRetryCount -= 1;
        if (maxRetryCount >= 0) {
            checkForUpdate();
        } else {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", e.getMessage());
            // The exception message is wrapped as a JSON object of the form {"error": message} for
            // the analytics event.
            String jsonStr = gson.toJson(jsonObject);

            Toast.makeText(this,
                "Update Failed", Toast.LENGTH_SHORT).show();
            BaseUtil.logEvent("RetryAppUpdateFail", jsonStr,this);
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // DOWNLOADED arrives when a flexible download finishes in the background, and INSTALLED
        // ends listening on the current manager.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (mAppUpdateManager != null) {
                mAppUpdateManager.unregisterListener(this);
            }
        } else {
            Log.i(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
        }

    }

    public void handleUpdateStatusCallback(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "is My Request Code");
        // Only reached for MY_REQUEST_CODE. A cancelled or failed flow calls checkForUpdate again,
        // which still honours the 24-hour throttle unless the update is forced.
        if (resultCode != RESULT_OK) {
            Log.d(TAG, "Update flow failed! Result code: " + resultCode);
            // If the update is cancelled or fails,
            // you can request to start the update again.
            if (requestCode == MY_REQUEST_CODE)
                checkForUpdate();
        }
    }

    private void popupSnackbarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the prompt on screen until the user acts or it is replaced.
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.fragmentContainer),
                        "New app is ready!",
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction("Install", view -> {
            if (mAppUpdateManager != null) {
                // completeUpdate asks Play to install the downloaded flexible update.
                mAppUpdateManager.completeUpdate();
            }
        });

        snackbar.setActionTextColor(getResources().getColor(R.color.littlehomeOrange));
        snackbar.show();
    }

    private String getAppVersion(Context context)
    {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Strips letters and hyphens so versionCompare sees only digits and dots, for example
            // "2.4.1-beta" becomes "2.4.1". If the package is not found, the result stays an empty
            // string.
            result = result.replaceAll("[a-zA-Z]|-", "");
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    public static int versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;

        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            // A differing segment must parse as an integer, otherwise Integer.valueOf throws
            // NumberFormatException.
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    public ReactInstanceManager _getReactInstanceManager() {
        // Returns the shared manager captured in setReactView, so it is null until onCreate has
        // run.
        return mReactInstanceManager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LoginHelper's state is saved here and given back through onCreate's savedInstanceState.
        mLoginHelper.onSaveInstanceState(outState);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The Expo wrapper wraps a standard delegate whose root view is replaced with a
        // gesture-handler-enabled root view.
        return new ReactActivityDelegateWrapper(
                this,
                new ReactActivityDelegate(this, getMainComponentName()) {
                    @Override
                    protected ReactRootView createRootView() {
                        return new RNGestureHandlerEnabledRootView(MainActivity.this);
                    }
                });
    }
}
