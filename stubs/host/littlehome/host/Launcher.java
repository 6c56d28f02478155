// The start: runs the app under Robolectric (the Android host) and prints what it did.
// Run through Maven (see README): mvn -q test -Dtest=Launcher [-Duri=...] [-Dextra.KEY=VALUE ...]
//   -Dactivity=CLASS    the activity to start (default: the launcher MainActivity)
//   -Duri=URI           the intent's data, e.g. littlehome://open/store/products/15
//   -Dextra.KEY=VALUE   a String extra; KEY:int / KEY:bool for int and boolean; A.KEY puts it in bundle A
//   -Dpush              delivers the extras as a push (as FCM does), then taps the notification it showed
//   -Dclick=ID          clicks the view with that id name, then starts the activity it asked for
//   -Dgallery=DIR       serves the image files of DIR as the device's gallery (MediaStore stand-in)
//   -Dfiles=DIR         files the backend stand-in serves
//   -Dpng=FILE          saves a PNG of the last activity's window
package littlehome.host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.main.MainActivity;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String files = System.getProperty("files");
        Backend backend = files == null ? Backend.shared() : new Backend(new File(files)).startAsUrlBase();
        System.out.println("backend stand-in: " + GlobalDefine.URL_BASE);
        if (System.getProperty("gallery") != null) {
            MediaStoreProvider.register(new File(System.getProperty("gallery")));
        }
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", MainActivity.class.getName());
        Intent intent = new Intent(app, Class.forName(name));
        if (System.getProperty("uri") != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("uri")));
        }
        Bundle extras = extras();
        if (System.getProperty("push") != null) {
            // FCM starts the service that its action resolves to in the app, the extras being the message.
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(extras);
            String service = app.getPackageManager().resolveService(message, 0).serviceInfo.name;
            System.out.println("push delivered to: " + service);
            Robolectric.buildService(Class.forName(service).asSubclass(Service.class), message).create().startCommand(0, 1);
            List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications();
            if (!shown.isEmpty()) {
                intent = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
            }
        } else if (!extras.isEmpty()) {
            intent.putExtras(extras);
        }
        Activity activity = show(intent);
        String click = System.getProperty("click");
        if (click != null) {
            View view = activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()));
            System.out.println("click: " + click);
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                activity = show(next);
            }
        }
        report(activity);
        if (System.getProperty("png") != null) {
            // Images load off the main thread (Picasso): give them a second to arrive and fade in.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + System.getProperty("png"));
        }
        backend.stop();
    }

    private static Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // links wait a second after the start
        System.out.println("activity shown: " + type.getName() + " " + intent);
        return controller.get();
    }

    private static Bundle extras() {
        Bundle extras = new Bundle();
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (!key.startsWith("extra.")) {
                continue;
            }
            key = key.substring("extra.".length());
            Bundle target = extras;
            int dot = key.indexOf('.');
            if (dot > 0) {
                String inner = key.substring(0, dot);
                if (extras.getBundle(inner) == null) {
                    extras.putBundle(inner, new Bundle());
                }
                target = extras.getBundle(inner);
                key = key.substring(dot + 1);
            }
            String value = e.getValue().toString();
            if (key.endsWith(":int")) {
                target.putInt(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                target.putBoolean(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                target.putString(key, value);
            }
        }
        return extras;
    }

    private static void report(Activity activity) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        if (app.getReactNativeHost().hasInstance()) {
            ReactContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            if (context != null) {
                for (ReactContext.EmittedEvent event : context.getEmittedEvents()) {
                    System.out.println("event to JS: " + event);
                }
            }
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + " " + started.getExtras());
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
