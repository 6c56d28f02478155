/*
 * Receives FCM messages and shows them as system notifications, either built here or handed to the
 * React Native push-notification helper. For messages flagged all_user, a receive counter per id,
 * kept in a private preference file, suppresses repeats. Each arrival increments the counter, a
 * count above one returns early, and the first arrival schedules a main-thread task that reports
 * duplicates to analytics and deletes the counter five minutes later. Messages with a notification
 * payload, or arriving while the app is in the foreground, go to sendNotification, which builds
 * the notification from the data map. Other data-only messages go to sendBackgroundNotification,
 * which builds a Bundle and waits for a React context before posting it from a worker thread.
 */
package com.calvidor.littlehome.push_notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dieam.reactnativepushnotification.helpers.ApplicationBadgeHelper;
import com.dieam.reactnativepushnotification.modules.RNPushNotificationHelper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.utils.SegmentUtil;

import io.invertase.firebase.common.SharedUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    Gson gson = new Gson();
    /**
     * 1000 * 60 * 5 = 300000 ms: how long a received counter lives before
     * setDuplicateNotificationTracker checks and clears it.
     */
    private static int NOTIFICATION_TRACK_TIME_OUT = 1000 * 60 * 5; // 5분

    /**
     * 새로운 토큰이 생성되면 호출된다.
     * @param token The token used for sending messages to this application instance. This is
     *              the same API as the one used by getToken.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        // The token is only logged here; this service neither stores it nor sends it anywhere.
        super.onNewToken(token);
        Log.d("FCM_TEST","onNewToken: " + token);
    }

    /**
     * 메시지 수신 시 호출한다.
     * @param remoteMessage FCM server 로부터 데이터가 페이로드되어 있다.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // 메시지로부터 데이터가 페이로드 되어 있는 경우에 대한 체크
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // 메시지에서 알림 페이로드가 포함되어 있는 경우
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // 푸시를 받을 사용자가 모두인 경우
        if(Boolean.parseBoolean(remoteMessage.getData().get("all_user"))){
            // The id must parse as an int here; a missing or non-numeric id throws
            // NumberFormatException out of onMessageReceived.
            int notification_id = Integer.parseInt(remoteMessage.getData().get("id"));
            boolean isDuplicateNotification = false;

            Log.d(TAG, "All User ");
            // 푸시 수신 기록
            this.saveNotificationReceived(notification_id);
            Log.d(TAG, "All User 1: "+notification_id);

            // segment track_notificationReceived
            Properties notificationReceivedProperty = new Properties();
            notificationReceivedProperty.putValue("notification_id",notification_id);
            // The received event is sent before the duplicate check, so repeated arrivals are
            // tracked as well.
            SegmentUtil.trackWithPercent(this, "notification_received",notificationReceivedProperty, 10);
            // 해당 푸시 수신 카운트 조회
            int notificationReceivedCount = this.getNotificationReceivedCount(notification_id);

            // Example: a counter at 2 marks a repeat. The method returns without showing anything
            // and without scheduling another timer; the first arrival's pending timer still clears
            // the key.
            if(notificationReceivedCount > 1) {
                //실행 중복
                isDuplicateNotification = true;
            }

            Log.d(TAG, "All User 2");
            if(isDuplicateNotification) {
                // 중복된 알림인 경우 return 해버린다.
                Log.d(TAG, "All User 3 return count:"+notificationReceivedCount);
                return;
            } else {
                // 해당 푸시에 대한 5분 뒤 중복 수신 처리 기록을 남긴다.
                this.setDuplicateNotificationTracker(notification_id);
                Log.d(TAG, "All User 4 setTimer");
            }
        }

        // A notification payload always goes to sendNotification. Data-only messages are split by
        // whether the app is in the foreground.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage);
        } else {
            // 앱이 포그라운드에 있을 때
            if (SharedUtils.isAppInForeground(getApplicationContext())) {
                sendNotification(remoteMessage);
            } else {
                // 중요도가 높은 데이터 메시지
                try {
                    sendBackgroundNotification(remoteMessage);
                } catch (IllegalStateException ex) {
                    Log.e(TAG, "Background messages will only work if the message priority is set to 'high'", ex);
                }
            }
        }
    }

    private String getNotificationKey(int notification_id) {
        // For example, id 7 maps to the key "notification-received-7".
        return "notification-received-" + notification_id;
    }

    /**
     * Counters live in the preference file "com.calvidor.littlehome". A missing key returns null,
     * which callers treat as count 0.
     */
    private JsonObject getReceivedNotification(String key) {

        SharedPreferences prefs = this.getSharedPreferences(
                "com.calvidor.littlehome", Context.MODE_PRIVATE);

        // The stored value is a JSON object shaped like {"notification_id": 7, "count": 2}.
        String jsonString = prefs.getString(key, null);

        if (jsonString != null) {
            return gson.fromJson(jsonString, JsonObject.class);
        } else {
            return null;
        }
    }

    private void setReceivedNotification(String key, String data) {
        SharedPreferences prefs = getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);

        // commit is synchronous, so a count read right after saveNotificationReceived already sees
        // the increment.
        prefs.edit().putString(key, data).commit();
    }

    private void clearReceivedNotification(String key) {
        SharedPreferences prefs = getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);

        prefs.edit().remove(key).commit();
    }

    private void saveNotificationReceived(int notification_id) {
        JsonObject notificationReceivedData = new JsonObject();
        String key = this.getNotificationKey(notification_id);
        // Read-modify-write: a stored count of 1 is rewritten as 2. A missing key reads as 0 and
        // is written as 1.
        int count = this.getNotificationReceivedCount(notification_id);
        notificationReceivedData.addProperty("notification_id", notification_id);
        notificationReceivedData.addProperty("count", count+1);

        this.setReceivedNotification(key,gson.toJson(notificationReceivedData));
    }

    private int getNotificationReceivedCount(int notification_id) {
        String key = this.getNotificationKey(notification_id);
        JsonObject notificationData = this.getReceivedNotification(key);
        if (notificationData != null) {
            // Assumes every stored object has a "count" field, as saveNotificationReceived always
            // writes one.
            return notificationData.get("count").getAsInt();
        } else {
            return 0;
        }
    }

    private void setDuplicateNotificationTracker(int notification_id){

        // The task is queued on the main looper with a 300000 ms delay. It exists only in memory,
        // so it runs only if the process is still alive then.
        Handler handler = new Handler(Looper.getMainLooper());

        // 해당 시간 이후에 코드를 실행
        handler.postDelayed(new Runnable() {
            public void run() {
                // 결과를 확인
                int notificationReceivedCount = getNotificationReceivedCount(notification_id);
                boolean isDuplicateNotification = false;

                // The count is read when the window closes. For example, three arrivals give a
                // duplicate event carrying count 3.
                if(notificationReceivedCount > 1) {
                    //실행 중복
                    isDuplicateNotification = true;
                }

                if (isDuplicateNotification) {
                    // 애널리틱스에 duplicate_notification_received 카운트한다.
                    Properties duplicateNotificationProperty = new Properties();
                    duplicateNotificationProperty.putValue("notification_id", notification_id);
                    duplicateNotificationProperty.putValue("count", notificationReceivedCount);
                    Analytics.with(MyFirebaseMessagingService.this)
                            .track("duplicate_notification_received", duplicateNotificationProperty);
                    Log.d(TAG, "All User 4_ Duplicate count: "+notificationReceivedCount);
                }
                // The counter is removed in every case, so the same id arriving after the window
                // is treated as a new first arrival.
                String key = getNotificationKey(notification_id);
                clearReceivedNotification(key);
                Log.d(TAG, "All User 4_ clear");
            }
        }, NOTIFICATION_TRACK_TIME_OUT);
    }

    /**
     * 알림 수신이 왔을 때 UI를 구성해주는 함수이다.
     */
    private void sendNotification(RemoteMessage message) {
        Notification notification;
        Bitmap bitmap = null;
        try {
            Intent intent = new Intent(this, MainActivity.class);

            // id and notification_type must parse as ints and target must be valid JSON. Any
            // failure falls into the Throwable catch below, and no notification is shown.
            int notification_id = Integer.parseInt(message.getData().get("id"));
            int notification_type = Integer.parseInt(message.getData().get("notification_type"));
            boolean all_user = Boolean.parseBoolean(message.getData().get("all_user"));
            String messageBody = message.getData().get("message");
            String target = message.getData().get("target");

            // 이 값을 이용하여 해당 푸시 수신 시 처리를 어떻게 할 것인지에 대한 로직을 만들 수 있다.
            intent.putExtra("id", notification_id);
            intent.putExtra("notification_type", notification_type);
            intent.putExtra("all_user",all_user);
            intent.putExtra("target", target);
            // MainActivityIntentHandler reads id, message and all_user from this bundle.
            Bundle notificationData = new Bundle();
            notificationData.putString("id", String.valueOf(notification_id));
            notificationData.putString("message", messageBody);
            notificationData.putBoolean("all_user", all_user);
            intent.putExtra("notification", notificationData);

            // target is parsed before the image download, so a malformed target stops the method
            // early. obj is used further down to read push.sound.
            JSONObject obj = new JSONObject(target);

            String messageImageUrl = message.getData().get("image_url");

            if(messageImageUrl != null && !messageImageUrl.equals("")){
                // The image is downloaded synchronously on this thread. A null result falls back
                // to the big-text style.
                bitmap = getBitmapfromUrl(messageImageUrl);
            }

            // A per-id action makes intents for different notifications distinct, so
            // FLAG_UPDATE_CURRENT doesn't overwrite another notification's extras. The request
            // code is the current time modulo Integer.MAX_VALUE, which always fits in a
            // non-negative int.
            intent.setAction(Integer.toString(notification_id));
            // SINGLE_TOP delivers the intent to a MainActivity already on top through onNewIntent
            // instead of starting a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)(System.currentTimeMillis()%Integer.MAX_VALUE), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder;
            // The same id is used to create the channel below on API 26 and later.
            String channelId = "Little Home";

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  // 노티를 관리할 매니저를 디바이스에 요청한다.

            notificationBuilder = new NotificationCompat.Builder(this, channelId)  // 노티 빌더를 준비한다.
                    .setSmallIcon(R.mipmap.ic_small_tab)                           // 작은 아이콘
                    .setContentTitle("Little Home")                                // 배너에 뜨는 헤더 제목
                    .setTicker("알림을 확인해보세요")                                 // 알람이 출력될 때 상단에 보실 문구 
                    .setContentText(messageBody)                                   // 큰 아이콘으로 볼 때 내용
                    .setContentIntent(pendingIntent)                               // 노티를 누를 경우 설정한 액티비티 실행
                    .setAutoCancel(false);

            // 큰 이미지 설정
            if (bitmap != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                notificationBuilder.setStyle(bigPictureStyle).setLargeIcon(bitmap);
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(messageBody);
                notificationBuilder.setStyle(bigTextStyle);
            }

            // The FLAG_AUTO_CANCEL set on the built notification takes effect over the earlier
            // setAutoCancel(false).
            notification = notificationBuilder.build();

            // 알람 터치시 자동 삭제
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Only a push.sound value of "default" inside target sets the notification's sound
            // field. On API 26 and later the channel's sound is used instead.
            JSONObject pushObject = obj.optJSONObject("push");

            if (pushObject != null) {
                String soundName = pushObject.optString("sound");

                if (soundName.equals("default")) {
                    notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            }

            // Creating an existing channel id again doesn't reset its importance or sound, so
            // running this on every message leaves user settings intact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 오레오 버전(api 26) 이상부터
                NotificationChannel channel = new NotificationChannel(channelId, "Little Home Notification", NotificationManager.IMPORTANCE_DEFAULT); // 노티 채널을 생성한다.
                notificationManager.createNotificationChannel(channel);  // 노티 매니저에 채널을 등록한다.
            }

            // The server id is used as the notification id, so a later message with the same id
            // replaces the one already shown.
            notificationManager.notify(notification_id, notification);   // 실제로 노티를 디바이스에 등록한다.
        } catch (Throwable t) {
            Log.d(TAG, "sendNotificationFail t");
            t.printStackTrace();
        }
    }
    private void sendBackgroundNotification(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        final Bundle data = new Bundle();

        if (notification != null) {
            data.putString("title", notification.getTitle());
            data.putString("message", notification.getBody());
        }
        Map<String, String> remoteMessageData = remoteMessage.getData();
        // Data-map values overwrite any keys of the same name set above.
        for (Map.Entry<String, String> entry : remoteMessageData.entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }

        // 받은 데이터를 파싱한다.
        JSONObject pushData = this.getPushData(data.getString("data"));

        // 알림을 눌렀을 때 실행할 액티비티를 저장한다.
        data.putString("intentClassName", MainActivity.class.getName());

        // A JSON string under the data key "data" was parsed into pushData above. It is null when
        // that key is missing or malformed, which skips the fallback block below.
        boolean all_user = Boolean.parseBoolean(remoteMessage.getData().get("all_user"));
        String target = null;

        data.putBoolean("all_user", all_user);

        String notification_id = remoteMessage.getData().get("id");
        String notification_type = remoteMessage.getData().get("notification_type");

        String messageImageUrl = remoteMessage.getData().get("image_url");


        // id and notification_type stay as strings here. handleRemotePushNotification supplies a
        // random id if "id" is missing.
        data.putString("id", notification_id);
        data.putString("notification_type", notification_type);

        // 아이콘을 설정한다.
        data.putString("smallIcon", "ic_small_tab");

        // 아이콘 type
        data.putString("smallIconDefType", "drawable");

        try {
            target = remoteMessage.getData().get("target");
            // target is parsed only as a check. On a JSONException, both the image keys and the
            // target key are skipped, but the rest of the bundle is still posted.
            JSONObject obj = new JSONObject(target);

            if( messageImageUrl != null && !messageImageUrl.equals("")){
                data.putString("largeIcon", messageImageUrl);
                data.putString("largeIconUrl", messageImageUrl);
            }

            if( target != ""){
                data.putString("target", target);
            }
        } catch (JSONException e) {
            Log.d(TAG, "fail create largeIcon , id, action");
        }

        if (pushData != null) {
            // Each fallback applies only when the key is absent. For example, pushData
            // {"alert":"Hi"} fills "message" when neither the payload nor the data map set one.
            if (!data.containsKey("message")) data.putString("message", pushData.optString("alert", null));
            if (!data.containsKey("title")) data.putString("title", pushData.optString("title", null));
            if (!data.containsKey("soundName")) data.putString("soundName", pushData.optString("sound", null));
            if (!data.containsKey("color")) data.putString("color", pushData.optString("color", null));

            // The default of -1 leaves the badge alone; any value of 0 or more sets it, so
            // "badge": 3 shows 3 on the icon.
            final int notificationCount = pushData.optInt("badge", -1);
            if (notificationCount >= 0) ApplicationBadgeHelper.INSTANCE.setApplicationIconBadgeNumber(this, notificationCount);
        }

        // The React instance is looked up and, if needed, created from the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReactInstanceManager mReactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();

                ReactContext context = mReactInstanceManager.getCurrentReactContext();

                // An existing React context is used right away; otherwise the bundle waits for
                // one.
                if (context != null) {
                    handleRemotePushNotification((ReactApplicationContext) context, data);
                } else {
                    // Otherwise wait for construction, then handle remote push notification.
                    mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        public void onReactContextInitialized(ReactContext context) {
                            // The listener removes itself first, so the bundle is delivered only
                            // once even if more contexts are initialized later.
                            mReactInstanceManager.removeReactInstanceEventListener(this);
                            handleRemotePushNotification((ReactApplicationContext) context, data);
                        }
                    });
                    // Creation is started only if it hasn't begun yet, so a pending startup isn't
                    // triggered a second time.
                    if (!mReactInstanceManager.hasStartedCreatingInitialContext()) {
                        // Construct it in the background
                        mReactInstanceManager.createReactContextInBackground();
                    }
                }
            }
        });
    }

    private void handleRemotePushNotification(ReactApplicationContext context, final Bundle bundle) {
        if (bundle.getString("id") == null) {
            // The id comes from a time-seeded Random and can be negative.
            bundle.putString("id", String.valueOf(new Random(System.currentTimeMillis()).nextInt()));
        }

        final Application applicationContext = (Application) context.getApplicationContext();
        // The helper call runs on a new thread, so the main-thread runnable returns immediately.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final RNPushNotificationHelper pushNotificationHelper = new RNPushNotificationHelper(applicationContext);
                pushNotificationHelper.sendToNotificationCentre(bundle);
            }
        });
        thread.start();
    }

    private JSONObject getPushData(String dataString) {
        try {
            // Any exception, including one from null or non-JSON input, yields null.
            return new JSONObject(dataString);
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {

            // This is a blocking network call. It returns null on any failure, and also when
            // decodeStream can't decode the data.
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
