// Stand-in for react-native-push-notification's helper: posts a notification built from the
// bundle (title, message, smallIcon/smallIconDefType, largeIconUrl, color, id); tapping it opens
// intentClassName (else the launch activity) with the bundle's entries and the whole bundle as
// "notification".
package com.dieam.reactnativepushnotification.modules;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.URL;

public class RNPushNotificationHelper {
    private static final String CHANNEL_ID = "rn-push-notification-channel";
    private final Context mContext;

    public RNPushNotificationHelper(Application context) {
        mContext = context;
    }

    public void sendToNotificationCentre(Bundle bundle) {
        String message = bundle.getString("message");
        if (message == null) {
            Log.d("RNPushNotification", "No message specified for the notification, skipped");
            return;
        }
        String title = bundle.getString("title");
        if (title == null) {
            title = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
        }
        int smallIcon = 0;
        if (bundle.getString("smallIcon") != null) {
            String defType = bundle.getString("smallIconDefType", "mipmap");
            smallIcon = mContext.getResources().getIdentifier(bundle.getString("smallIcon"), defType, mContext.getPackageName());
        }
        if (smallIcon == 0) {
            smallIcon = mContext.getApplicationInfo().icon != 0 ? mContext.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        }

        String className = bundle.getString("intentClassName");
        Intent intent = className != null ? new Intent().setClassName(mContext, className)
                : mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        int notificationId = Integer.parseInt(bundle.getString("id"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        intent.putExtra("notification", bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH));
        }
        // The notification carries only the title, text, small icon, tap intent, colour and large
        // icon. Bundle keys such as subText, bigText, playSound, vibrate or actions are ignored in
        // this stub, unlike the library, which applies them.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (bundle.getString("color") != null) {
            builder.setColor(Color.parseColor(bundle.getString("color")));
        }
        String largeIconUrl = bundle.getString("largeIconUrl");
        if (largeIconUrl != null) {
            try (InputStream in = new URL(largeIconUrl).openStream()) {
                Bitmap largeIcon = BitmapFactory.decodeStream(in);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            } catch (Exception e) {
                Log.w("RNPushNotification", "Could not load the large icon " + largeIconUrl, e);
            }
        }
        manager.notify(notificationId, builder.build());
    }
}
