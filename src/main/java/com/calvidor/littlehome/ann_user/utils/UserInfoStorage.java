/*
 * Stores two values in the app's private preferences file: the last time the user was asked for
 * profile info, and a map of "open attributes" saved as JSON. shouldAsk combines the stored ask
 * time with the current user's state, and setAskUserInfoTime and cleanAskUserInfoTime reset or
 * clear that weekly timer. The open-attributes map is written, read and removed under its own key.
 */
package com.calvidor.littlehome.ann_user.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.ann_user.model.User;

import java.lang.reflect.Type;
import java.util.Map;

public class UserInfoStorage {

    private static UserInfoStorage mInstance = null;

    private final static String userInfoKey = "ASK_USER_INFO_TIME_KEY";

    private final static String OPEN_ATTRIBUTES_KEY = "OPEN_ATTRIBUTES_KEY";


    Gson gson = new Gson();

    public SharedPreferences prefs = App.getAppContext().getSharedPreferences(
            "com.calvidor.littlehome", Context.MODE_PRIVATE);

    /**
     * singleton
     */
    private UserInfoStorage() {
    }

    /**
     * singleton, 해당 class의 instance return. class는 한번만 생성한다
     *
     * @return instance
     */
    public static UserInfoStorage getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoStorage();
        }
        return mInstance;
    }

    public void setAskUserInfoTime() {
        long time = System.currentTimeMillis();
        SharedPreferences.Editor prefsEditor = UserInfoStorage.getInstance().prefs.edit();
        prefsEditor.putLong(userInfoKey, time);
        // commit writes synchronously, so a shouldAsk call right after this sees the new time.
        prefsEditor.commit();
    }

    /**
     * Returns true only for an authenticated user who has no user info and whose last ask is at
     * least a week old; a missing timestamp reads as 0, so a user never asked is asked at once.
     * Example: asked 3 days ago gives about 259,200,000 ms, below WEEK_IN_MILLIS (604,800,000), so
     * the result is false.
     */
    public boolean shouldAsk() {

        User user = App.getInstance().getUser();
        boolean authenticated = user.isAuthenticated();
        if (authenticated == true) {
            if (user.isExistUserInfo()) return false;
            long existsTime = UserInfoStorage.getInstance().prefs.getLong(userInfoKey, 0);
            long times = System.currentTimeMillis();
            if (times - existsTime < DateUtils.WEEK_IN_MILLIS) return false;
        } else {
            return false;
        }
        return true;
    }

    public void cleanAskUserInfoTime() {
        SharedPreferences.Editor prefsEditor = UserInfoStorage.getInstance().prefs.edit();
        prefsEditor.remove(userInfoKey);
        prefsEditor.commit();
    }

    public void saveOpenAttributes(Map<String, Object> dic) {
        String dicJsonString = new Gson().toJson(dic);
        prefs.edit().putString(OPEN_ATTRIBUTES_KEY, dicJsonString).apply();
    }

    public Map<String, Object> getOpenAttributes() {
        String dicJsonString = UserInfoStorage.getInstance().prefs.getString(OPEN_ATTRIBUTES_KEY, "");
        Type Tmap = new TypeToken<Map<String, Object>>(){}.getType();
        // With nothing saved, the default "" makes Gson return null, so callers get null rather
        // than an empty map; because the value type is Object, JSON numbers come back as Double.
        Map<String, Object> map = gson.fromJson(dicJsonString, Tmap);
        return map;
    }

    public void removeOpenAttributes() {
        SharedPreferences.Editor prefsEditor = UserInfoStorage.getInstance().prefs.edit();
        prefsEditor.remove(OPEN_ATTRIBUTES_KEY);
        prefsEditor.commit();
    }
}
