/*
 * Records how the app was opened from a link: the link's host, path and query parameters become
 * properties of an "open_attribute" analytics event. A signed-in user's event is sent at once.
 * Otherwise the properties are stored in UserInfoStorage, and openAttributeAfterLogin sends them
 * after login and then clears them. When the link carries a user_id parameter, a POST also reports
 * the invite to the server's user acquisition endpoint. trackWithPercent samples other events by
 * chance.
 */
package com.calvidor.littlehome.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.ann_user.utils.UserInfoStorage;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.util.url.UrlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SegmentUtil {
    public static final String TAG = "OPEN_ATTRIBUTE";

    public static void openAttribute(Activity mActivity, Uri uri) {
        User user = App.getInstance().getUser();

        Set<String> param_names = uri.getQueryParameterNames();
        String server = uri.getAuthority();
        String path = uri.getPath();

        Properties properties = new Properties();

        properties.putValue("server", server);
        properties.putValue("path", path);

        Iterator<String> itr = param_names.iterator();

        // A query parameter named "server" or "path" overwrites the values set above, and for a
        // repeated name only its first value is kept.
        while(itr.hasNext()) {
            String key = itr.next();
            properties.putValue(key, uri.getQueryParameter(key));
        }

        // Stored attributes get is_new_user only when they are replayed after login.
        if(user.isAuthenticated()) {
            properties.putValue("is_new_user", user.is_new);

            _openAttribute(mActivity, properties);
        } else {
            UserInfoStorage.getInstance().saveOpenAttributes(properties);
        }
    }

    public static void openAttributeAfterLogin(Activity mActivity) {
        Map<String, Object> openAttribute = UserInfoStorage.getInstance().getOpenAttributes();
        User user = App.getInstance().getUser();

        // Returns while signed out and leaves the stored attributes in place for a later call.
        if (!user.isAuthenticated()) {
            return;
        }

        if(openAttribute == null) {
            return;
        }

        Properties properties = new Properties();

        Iterator<String> itr = openAttribute.keySet().iterator();

        while(itr.hasNext()) {
            String key = itr.next();
            properties.putValue(key, openAttribute.get(key));
        }

        properties.putValue("is_new_user", user.is_new);

        // The flag is cleared and the user is saved again, so later replays report is_new_user
        // false. The value for this event was already copied above.
        user.is_new = false;
        String userJson = new Gson().toJson(user);
        App.getInstance().setUser(userJson);

        _openAttribute(mActivity, properties);

        // Cleared only after sending, so the stored attributes are used once.
        UserInfoStorage.getInstance().removeOpenAttributes();
    }

    private static void _openAttribute(Activity mActivity, Properties properties) {
        Analytics.with(mActivity).track("open_attribute", properties);

        String ratingHistoryId = properties.getString("rating_history_id");
        String userInviteId = properties.getString("user_id");

        String path = properties.getString("path");
        String referUrl = UrlUtil.getInstance().combineUrlPath(GlobalDefine.URL_BASE, path);

        Log.d(TAG, "userInviteId : "+userInviteId);
        Log.d(TAG, "path : "+path);

        // Only properties holding a user_id value trigger the acquisition request, and
        // rating_history_id is optional.
        if(userInviteId != null) {
            JsonObject body = new JsonObject();

            User user = App.getInstance().getUser();

            if(ratingHistoryId != null) {
                body.addProperty("rating_history_id", ratingHistoryId);
            }

            body.addProperty("user_invite", userInviteId);
            body.addProperty("url", referUrl);

            acquireUser(mActivity, body);
        }
    }

    private static void acquireUser(Activity mActivity, JsonObject body) {
        JwtStorage jwtStorage = JwtStorage.getInstance();

        // The request is authorised with the stored access token as a bearer header.
        String jwtAccess = "Bearer " + jwtStorage.getJwtAccess();

        String url = UrlUtil.getInstance().combineUrlPath(GlobalDefine.URL_BASE, "/affiliate/rest_api/user_acquire/acquire_user");

        Ion.with(mActivity)
                .load("POST", url)
                .setHeader("Authorization", jwtAccess)
                .setJsonObjectBody(body)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // The request runs asynchronously and its outcome is only logged, so the
                    // caller never learns whether it failed.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e != null) {
                            Log.e(TAG, e.toString());
                        } else {
                            Log.d(TAG, result.toString());
                        }
                    }
                });
    }

    /**
     * randNum is uniform over 1 to 100, so percent 30 sends for 30 of the 100 values. A percent of
     * 0 or less never sends, and 100 or more always does.
     */
    public static void trackWithPercent(Context mContext, String eventName, Properties properties, int percent) {
        int randNum = new Random().nextInt(100)+1;

        if(randNum <= percent) {
            Analytics.with(mContext).track(eventName, properties);
        }

    }
}
