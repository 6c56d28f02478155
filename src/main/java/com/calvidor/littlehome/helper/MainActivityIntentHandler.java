/*
 * Turns intents reaching the main activity into navigation, analytics and debug settings.
 * handleIntent passes each intent through three handlers in order. First, a custom-scheme URL
 * either navigates directly or, for dynamic-link hosts, is rebuilt as an https link. Next, push
 * extras are read for a notification target and a debug command. Last, Firebase Dynamic Links
 * resolves any pending link asynchronously. All navigation goes through the NavigationManager
 * singleton, which the constructor points at the activity, and consumed data is removed from the
 * intent so it is not acted on again.
 */
package com.calvidor.littlehome.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.deep_link.NavigationManager;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.utils.SegmentUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class MainActivityIntentHandler {
    private MainActivity mActivity;

    public MainActivityIntentHandler(MainActivity activity) {
        mActivity = activity;
        // This runs before any handler can use NavigationManager, since every navigation below
        // goes through that singleton.
        NavigationManager.getInstance().setMainActivity(activity);
    }

    public void handleIntent(Intent intent) {
        Log.d("MAIN INTENT TEST", "handleIntent : ");
        handleLittlehomeScheme(intent);
        handlePush(intent);
        // The dynamic-link lookup runs for every intent, including ones already handled above. Its
        // result arrives on the listener after handleIntent has returned.
        handleDynamicLink(intent);

        String action = intent.getStringExtra("action");
        if (action == null) {

        }
    }

    private boolean hasLittlehomeScheme(final Intent intent) {
        // Any exception, such as a URI with no scheme, counts as no match.
        try {
            Uri uri = intent.getData();
            if (uri != null && uri.getScheme().equals("littlehome")) {
                Log.d("MainActivity", "has littlehome scheme");
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only called after hasLittlehomeScheme has confirmed that getData() is non-null.
     */
    private String getPathFromIntent(final Intent intent) {
        return intent.getData().getPath();
    }

    public void handleLittlehomeScheme(final Intent intent) {
        if (!hasLittlehomeScheme(intent))
            return;
        final String path = getPathFromIntent(intent);

        // A null host becomes "" so the contains checks below cannot throw.
        String host = intent.getData().getHost();
        host = host == null ? "" : host;
        if (host.contains("f9yd6.app.goo.gl")) {
            // 다이나믹 링크인 경우 getDynamicLink를 다시 호출하자.
            String link = "https://" + host + path;
            handleDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        else if (host.contains("littlehome.page.link")) {
            // 다이나믹 링크인 경우 getDynamicLink를 다시 호출하자.
            String link = "https://" + host + path;
            handleDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        else if (host.contains("link.littlehome.kr")) {
            // 다이나믹 링크인 경우 getDynamicLink를 다시 호출하자.
            String link = "https://" + host + path;
            handleDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        else {
            // Clearing the data makes hasLittlehomeScheme false if this intent is handled again,
            // so the path is navigated to only once. Only the path is passed, not the host.
            intent.setData(null);
            NavigationManager.getInstance().navigateToPath(path);
        }
    }

    private void handlePush(Intent intent) {
        Log.d("MAIN INTENT TEST", intent.toString());
        // Without extras, neither notification nor command handling runs.
        if (intent.getExtras() != null) {
            handleNotification(intent);
            handleCommand(intent);
        }
        else {
            Log.d("MAIN INTENT TEST", "EXTRANS EMPTY");
        }
    }

    private void handleDynamicLink(final Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(mActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink == null)
                            return;

                        // SegmentUtil.openAttribute runs for every resolved link, whether it is
                        // routed in the app or opened externally.
                        SegmentUtil.openAttribute(mActivity, deepLink);

                        String path = deepLink.toString();
                        // Links containing URL_BASE are routed inside the app; any other link is
                        // opened externally.
                        if (path.contains(GlobalDefine.URL_BASE)) {
                            try {
                                // 다이나믹링크의 구글 analytics 데이터를 처리한다.
                                String utm_source = deepLink.getQueryParameter("utm_source");
                                String utm_medium = deepLink.getQueryParameter("utm_medium");
                                String utm_campaign = deepLink.getQueryParameter("utm_campaign");
                                // Missing UTM parameters are stored as empty strings rather than
                                // null.
                                utm_source = utm_source == null ? "" : utm_source;
                                utm_medium = utm_medium == null ? "" : utm_medium;
                                utm_campaign = utm_campaign == null ? "" : utm_campaign;
                                NavigationManager.getInstance().setUtmData(utm_source, utm_medium, utm_campaign);

                                // URL 형식 검증
                                new URL(path);
                                String asUser = deepLink.getQueryParameter("as_user");
                                // Paths starting with "/review/" go to navigateToReviewMeta with
                                // the full link, false, and the as_user parameter, which is null
                                // when absent. Everything else goes to navigateToPath with the
                                // full link.
                                if (deepLink.getPath().startsWith("/review/")) {
                                    NavigationManager.getInstance().navigateToReviewMeta(path, false, asUser);
                                } else {
                                    NavigationManager.getInstance().navigateToPath(path);
                                }
                                removeDynamicLinkIntent(intent);    //딥링크 소모됐으니 지운다
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            NavigationManager.getInstance().openExternalUrl(path);
                            removeDynamicLinkIntent(intent);//딥링크 소모됐으니 지운다
                        }
                    }
                })
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("MainActivity", "getDynamicLink:onFailure", e);
                    }
                });
    }

    private void removeDynamicLinkIntent(Intent intent) {
        // Removes the extra holding the dynamic-link payload, so this intent no longer carries the
        // consumed link.
        intent.removeExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
    }

    /**
     * Expects a "target" string holding JSON with a "url" field, either at the top level of the
     * extras or inside a "data" bundle. It also expects a "notification" bundle with "id",
     * "message" and an optional "all_user". A parse failure, a missing bundle or a non-numeric id
     * all land in the Throwable catch, which only logs.
     */
    private void handleNotification(Intent intent) {
        Log.d("MAIN INTENT TEST", "handleNotification");
        Bundle extras = intent.getExtras();
        String target = extras.getString("target");
        Bundle data = extras.getBundle("data");

        if (target == null && data == null) {
            Log.w("MainActivity", "handleNotification empty data && target");
            return;
        }

        // A top-level target wins. The nested one is used only when the top-level target is
        // absent, and the "data" bundle is removed in that case.
        if (target == null && data != null) {
            target = data.getString("target");
            intent.removeExtra("data");
        }

        // The target is removed before parsing, so even a malformed one is not read again if this
        // intent is handled a second time.
        intent.removeExtra("target");
        try {
            String loc = new JSONObject(target).getString("url");

            // 푸시 종류
            int notificationType = extras.getInt("notification_type");
            Log.i( "--handleNotification--" , "test"+notificationType);
            final int kPushTypeReview = 300;

            Bundle notification = extras.getBundle("notification");

            final int messageID = Integer.parseInt(notification.getString("id"));
            final String messageStr = notification.getString("message");
            final boolean isAllUser = notification.getBoolean("all_user", false);

            String notificationId = "notification_id_" + messageID;
            // Source is "notification", medium is built from the id, and campaign is the message.
            // For example, id 42 gives medium "notification_id_42".
            NavigationManager.getInstance().setUtmData("notification", notificationId, messageStr);

            if (notificationType == kPushTypeReview) {
                // URL_BASE로 시작하는 주소는 상대경로로 바꾼다
                if (loc.startsWith(GlobalDefine.URL_BASE)) {
                    loc = loc.replace(GlobalDefine.URL_BASE, "/");
                }
                NavigationManager.getInstance().navigateToReviewMeta(loc, true, null);
            } else {
                NavigationManager.getInstance().navigateToPath(loc);
            }

            Context context = MainApplication.getContext();
            CustomProperties properties = new CustomProperties();
            properties.putValue("message", messageStr);
            properties.putValue("id", messageID);
            properties.putValue("all_user", isAllUser);
            // Every handled push sends a click-push-notification event with message, id and
            // all_user. Pushes flagged all_user also go through trackWithPercent with 10.
            Analytics.with(context).track("click-push-notification", properties);

            if (isAllUser) {
                Properties p = new Properties();
                p.putValue("notification_id", messageID);
                SegmentUtil.trackWithPercent(context, "notification_clicked", p, 10);
                Log.d("MainActivityIntentHandler", "All User 5");
            }
        } catch (Throwable t) {
            Log.e("error", "could not parse json:" + target);
        }
    }

    private void pushEvent_n2j(final Map<String, String> data) {
    }

    private void handleCommand(Intent intent) {
        Log.d("MAIN INTENT TEST", "handleCommand");
        Bundle extras = intent.getExtras();

        if (!intent.hasExtra("command"))
            return;

        String command = extras.getString("command");
        // Any app can start this activity with extras, so only a debug build takes a new server.
        boolean debuggable = (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (command.equals("setUrlBase") && debuggable) {
            String urlBase = extras.getString("urlBase");
            // URL_BASE is a shared static, so from here on the new value changes which dynamic
            // links and review URLs count as internal, and which cookies are backed up.
            GlobalDefine.URL_BASE = urlBase;

            Toast.makeText(mActivity, "setting URL_BASE: " + urlBase, Toast.LENGTH_SHORT).show();
        }
    }
}
