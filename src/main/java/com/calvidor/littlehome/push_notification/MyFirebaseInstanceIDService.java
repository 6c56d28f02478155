/*
 * Keeps this device's FCM registration token in the app's shared preferences and registers it with
 * the app server. A new or fetched token goes through sendRegistrationToServer, which stores it
 * with the installed version code and, only for an authenticated user, posts it with the user id,
 * CSRF token and JWT bearer header. A successful reply with no "detail" field is saved by
 * storeDevice under a per-user key. getRegistrationId reads the token back and reports it as empty
 * once the installed version differs from the stored one, and getDevice rebuilds a Device from the
 * current user's stored entry. The device field holds whichever Device storeDevice or getDevice
 * produced last.
 */
package com.calvidor.littlehome.push_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.push_notification.model.Device;
import com.calvidor.littlehome.util.cookie.CookieUtil;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Holds the object handed out by getInstance; it is created on the first call and reused after
     * that.
     */
    private static MyFirebaseInstanceIDService mInstance;

    public static final int INVALID_DEVICE_ID = 0;

    private static final String DEVICE_MODEL_ID = "DEVICE_MODEL_ID";

    /**
     * Replaced by storeDevice and getDevice, and read by getDeviceModelId, so its id reflects
     * whichever of those calls ran last.
     */
    Device device = new Device();

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public static MyFirebaseInstanceIDService getInstance() {
        if (mInstance == null) {
            mInstance = new MyFirebaseInstanceIDService();
        }

        return mInstance;
    }

    /**
     * 새로운 토큰이 생성될 때마다 해당 콜백이 호출된다.
     * 해당 토큰을 앱 서버로 전송한다.
     */
    @Override
    public void onNewToken(@NonNull String refreshedRegId) {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________onNewToken____________________ ");
        // A non-null token is stored locally and, if a user is signed in, also sent to the server.
        if (refreshedRegId != null) {
            Log.d("DEVICE_TEST", "DEVICE_TEST refreshToken null" );
            sendRegistrationToServer(refreshedRegId);
        }
    }

    public void onTokenRefresh() {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________onTokenRefresh____________________ ");
        // Fetches the current token asynchronously. The listener runs when the task finishes; on
        // failure it only logs and returns, so nothing is stored or sent.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("FIREBASE TEST 4 failed",
                            task.getException()
                        );
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    Log.w("FIREBASE TEST 5", token);

                    if (token != null) {
                        sendRegistrationToServer(token);
                    }
                }
            });
    }

    /**
     * 등록 토큰을 app server 에 전송하기 위해 호출된다.
     *
     * @param token 새로운 등록 토큰
     */
    private void sendRegistrationToServer(String token) {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________sendRegistrationToServer____________________ ");
        Log.d("FCM_TEST", "DEVICE_TEST sendRegistrationToServer: " + token);

        // The token is stored before the authentication check, so it is kept locally even when no
        // user is signed in and no request is made.
        this.storeRegistrationId(token);

        JsonObject deviceData = new JsonObject();
        deviceData.addProperty(PROPERTY_REG_ID, token);

        final User user = App.getInstance().getUser();

        // Without an authenticated user the method stops here: no request is made and the stored
        // Device entry is left unchanged.
        if (!user.isAuthenticated()) {
            return;
        }

        deviceData.addProperty("user_id", user.id);

        // The request body is {"registration_id": token, "user_id": id}, posted to the devices URL
        // with "/maybe_create" appended.
        String url = GlobalDefine.URL_ANDROID_DEVICES + "/maybe_create";
        // The CSRF token is read from the base URL's cookies and sent as X-CSRFToken, next to an
        // Authorization header built as "Bearer " plus the stored access token.
        String csrftoken = CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken");
        CookieManager cookieManager = CookieManager.getInstance();
        CookieUtil.getInstance();
        String cookie = CookieUtil.getCookieString(GlobalDefine.URL_BASE);
        String jwtAccess = "Bearer " + JwtStorage.getInstance().getJwtAccess();
        Log.d("DEVICE_TEST", "DEVICE_TEST jwtAccess set");
        // 디바이스 정보를 서버로 전달한다.
        Ion.with(MainApplication.getContext())
            .load("POST", url)
            .setHeader("X-CSRFToken", csrftoken)
            .setHeader("Authorization", jwtAccess)
            .setJsonObjectBody(deviceData)
            .asJsonObject() // 서버에 등록한 디바이스 정보가 담겨있다.
            .setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        if (result != null) {
                            // A reply that carries "detail" is only logged and nothing is stored.
                            // Any other non-null reply is persisted through
                            // successSendRegistration.
                            if (result.get("detail") == null) {
                                Log.d("DEVICE_TEST", "DEVICE_TEST " + result.toString());
                                successSendRegistration(result);
                            } else {
                                Log.d("DEVICE_TEST", "DEVICE_TEST " + result.get("detail").toString());
                            }
                        }
                    } else {
                        // Network and parse failures are recorded in Crashlytics; the locally
                        // stored token stays in place.
                        Log.d("DEVICE_TEST", "DEVICE_TEST ERROR!" + e.getMessage());
                        crashlytics.recordException(e);
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * GCM (Google Cloud Messaging) 서비스 등록 표시에 대한 등록 아이디를 저장한다.
     * 앱 버전과 함께 등록 표시를 저장한다.
     *
     * @param regId 디바이스를 위한 레지스트레이션 아이디
     */
    public void storeRegistrationId(String regId) {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________storeRegistrationId____________________ ");
        Context context = MainApplication.getContext();

        final SharedPreferences prefs = getGcmPreferences(context);
        // The version code is saved with the token so getRegistrationId can detect an update. For
        // example, a token saved at version 12 reads back as empty once version 13 is installed.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the log reads below already see the new value.
        editor.commit();

        Log.d("regid", "storeRegistrationId regid: " + prefs.getString(PROPERTY_REG_ID, ""));
        Log.i(TAG, "regId" + prefs.getString(PROPERTY_REG_ID, ""));
    }

    /**
     * Returns the installed package's versionCode. A NameNotFoundException is rethrown unchecked,
     * so callers never receive a fallback number.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * 현재 등록 id 를 얻기 위한 매소드
     * @return 등록 형상이 없다면, 빈 문자열을 반환환다.
     */
    public String getRegistrationId(Context context) {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________getRegistrationId____________________ ");
        final SharedPreferences prefs = getGcmPreferences(context);
        String regid = prefs.getString(PROPERTY_REG_ID, "");
        Log.d("FIREBASE", "getRegistrationId regid: "+regid);

        // An empty string means no token has been stored yet.
        if (regid.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // 앱의 버전이 업데이트 되었는지 확인한다.
        // 최신 앱 버전이 아니면 새로운 레지스트레이션 아이디를 다시 등록 시켜야 한다.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return regid;
    }

    public String getRegistrationId() {
        Log.d("FIREBASE", "getRegistrationId");
        // Uses the application context, so it can be called without a Context at hand.
        return getRegistrationId(MainApplication.getContext());
    }

    /**
     * 서버 등록 응답에 해당 디바이스 객체를 저장해둔다.
     * 디바이스 객체는 공유 환경설정(Shared preferences)에 저장한다.
     */
    public void storeDevice(String deviceJsonString) {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________storeDevice____________________ ");
        Context context = MainApplication.getContext();
        Log.d("DEVICE_TEST", "DEVICE_TEST store deviceJsonString : "+ deviceJsonString);
        try {
            Gson gson = new Gson();

            // deviceJsonString 값을 기반으로 객체를 생성하여 Device 객체에 할당한다.
            device = gson.fromJson(deviceJsonString, Device.class);
            int userId = device.user;

            Log.d("DEVICE_TEST", "DEVICE_TEST store device  user : " + userId);

            // The key comes from the reply's user field; for example, user 42 gives
            // "device-for-user-42". The raw JSON string is stored, not the parsed object.
            String storeName = String.format("device-for-user-%d", userId);

            SharedPreferences prefs = getGcmPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(storeName, deviceJsonString);
            editor.commit();
        } catch (IllegalStateException e) {
            crashlytics.log("device_jsonString : " + deviceJsonString);
            crashlytics.recordException(e);
        } catch (JsonParseException e) {
            crashlytics.log("device_jsonString2 : " + deviceJsonString);
            crashlytics.recordException(e);
        }
    }
    /**
     * 공유 환경설정(Shared preferences)로부터 디바이스 객체를 얻는다.
     */
    public Device getDevice() {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________getDevice____________________ ");
        Context context = MainApplication.getContext();

        final User user = App.getInstance().getUser();
        Gson gson = new Gson();
        Log.d("DEVICE_TEST", "DEVICE_TEST get device  user : " + user.id);

        // The string is empty when no user is authenticated or when nothing was stored for the
        // current user. In that case a fresh Device is returned.
        String deviceJsonString = getDeviceJsonString();
        // 저장된 디바이스 정보가 있는지 확인한다.
        if (deviceJsonString != "") {
            Log.d("DEVICE_TEST", "DEVICE_TEST deviceJsonString : " + deviceJsonString);
            // deviceJsonString 값을 기반으로 객체를 생성하여 Device 객체에 할당한다.
            device = gson.fromJson(deviceJsonString, Device.class);
            // registration_id is overwritten with the locally stored token. That value is "" when
            // the app version changed after the token was saved.
            device.registration_id = this.getRegistrationId();
        } else {
            device = new Device();
            Log.d("DEVICE_TEST", "DEVICE_TEST deviceJsonString Empty device id : " + Integer.toString(device.id));
        }

        return device;
    }

    public String getDeviceJsonString() {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________getDeviceJsonString____________________ ");
        Context context = MainApplication.getContext();
        String deviceJsonString = "";

        final User user = App.getInstance().getUser();

        if (!user.isAuthenticated()) {
            return deviceJsonString;
        }

        Gson gson = new Gson();
        // 1.해당 객체를 찾기 위해서 key 값이 필요하다.
        String pattern = "device-for-user-%d";
        // The key must match the format used in storeDevice. Because it uses the current user's
        // id, an entry saved for another user is not returned.
        String key = String.format(pattern, user.id);

        // 2.key값을 기반으로 객체를 가져온다.
        SharedPreferences devicePrefs = getGcmPreferences(context);
        deviceJsonString = devicePrefs.getString(key, "");

        return deviceJsonString;
    }

    public void successSendRegistration(JsonObject result) {
        Log.d("DEVICE_TEST", "DEVICE_TEST______________________successSendRegistration____________________ ");
        Log.d("DEVICE_TEST", "DEVICE_TEST successSendRegistration : " + result.toString());
        // The whole server reply, not just selected fields, becomes the stored device JSON.
        this.storeDevice(result.toString());
    }

    public int getDeviceModelId() {
        Log.d("DEVICE_TEST", "DEVICE_TEST getDeviceModelId: " + device.id);
        // Returns the id of the in-memory device. Before storeDevice or getDevice has run, this is
        // whatever a new Device holds.
        return device.id;
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // The context argument is ignored; every key in this class lives in the preference object
        // returned by App.
        return App.getInstance().getPreference();
    }
}
