package com.calvidor.littlehome;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.push_notification.MyFirebaseInstanceIDService;

/**
 * Holds the signed-in user as JSON in the shared "com.calvidor.littlehome" preferences.
 */
public class App {

    private static final String USER_KEY = "APP_USER_JSON_KEY";

    private static App mInstance;

    private final Gson gson = new Gson();

    /**
     * Set on start and logout; the next signed-in setUser sends the push token once.
     */
    private boolean isAbleToSendRegistration = false;

    private App() {
    }

    public static App getInstance() {
        if (mInstance == null) {
            mInstance = new App();
        }
        return mInstance;
    }

    public static Context getAppContext() {
        return MainApplication.getContext();
    }

    public SharedPreferences getPreference() {
        return getAppContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
    }

    public User getUser() {
        return gson.fromJson(getUserString(), User.class);
    }

    /**
     * The stored JSON, or that of a new (signed-out) User when none is stored.
     */
    public String getUserString() {
        String userJson = getPreference().getString(USER_KEY, null);
        return userJson != null ? userJson : gson.toJson(new User());
    }

    public void setUser(String userJson) {
        getPreference().edit().putString(USER_KEY, userJson).commit();
        if (isAbleToSendRegistration && getUser().isAuthenticated()) {
            isAbleToSendRegistration = false;
            MyFirebaseInstanceIDService.getInstance().onTokenRefresh();
        }
    }

    public void clearUser() {
        getPreference().edit().remove(USER_KEY).commit();
    }

    public void setIsAbleToSendRegistration(boolean isAbleToSendRegistration) {
        this.isAbleToSendRegistration = isAbleToSendRegistration;
    }
}
