/*
 * Checks whether the installed app version is below a minimum published in Firebase Remote Config
 * and, if so, passes the configured store URL to a listener. Build it with with(context),
 * optionally attach a listener, then call check(). check() only reads values Remote Config already
 * holds and never fetches them, so any fetch and activation must happen beforehand. The installed
 * versionName is stripped of letters and hyphens and then compared segment by segment by
 * versionCompare. The listener fires only when the flag is true, versionCompare returns a negative
 * value and a listener is set.
 */
package com.calvidor.littlehome.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.apache.commons.lang3.StringUtils;

public class ForceUpdateChecker {

    private static final String TAG = "ForceUpdateChecker";
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_FORCE_UPDATE_LAST_VERSION = "force_update_last_update_version";

    private Context context;

    private OnUpdateNeededListener onUpdateNeededListener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        boolean updateRequired = firebaseRemoteConfig.getBoolean(KEY_UPDATE_REQUIRED);
        if(updateRequired){
            String currentVersion = firebaseRemoteConfig.getString(KEY_CURRENT_VERSION);
            String appVersion = getAppVersion(context);
            String updateUrl = firebaseRemoteConfig.getString(KEY_UPDATE_URL);
            boolean needForceUpdate = false;
            // A negative result means the installed version sorts lower: installed 1.2 against
            // required 1.10 compares segments as 12 against 110 and triggers the update.
            int result = versionCompare(appVersion, currentVersion);
            if (result < 0) {
                needForceUpdate = true;
            }
            if (onUpdateNeededListener != null && needForceUpdate) {
                onUpdateNeededListener.onUpdateNeeded(updateUrl);
            }
        }
    }


    /**
     * Removes every ASCII letter and hyphen, so 2.3.1-beta becomes 2.3.1; if the package lookup
     * fails, it logs the error and returns the initial empty string.
     */
    private String getAppVersion(Context context) {
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Returns 0 for identical strings after padding, otherwise 1 or -1. The version with fewer
     * dots first gets ".0" segments appended, so 1.2 against 1.2.0 becomes 1.2.0 against 1.2.0 and
     * returns 0.
     */
    public static int versionCompare(String str1, String str2) {
        int numPoint1 = StringUtils.countMatches(str1, ".");
        int numPoint2 = StringUtils.countMatches(str2, ".");
        if (numPoint1 != numPoint2) {
            int diff = Math.abs(numPoint1 - numPoint2);
            if (numPoint1 > numPoint2) {
                for (int i = 1; i <= diff; i++) {
                    str2 += ".0";
                }
            } else {
                for (int i = 1; i <= diff; i++) {
                    str1 += ".0";
                }
            }
        }
        if (str1.equals(str2)) {
            return 0;
        }
        String[] v1 = StringUtils.split(str1, ".");
        String[] v2 = StringUtils.split(str2, ".");
        // Each segment becomes a number: digits are kept and each letter becomes its two-digit
        // position counted from 'a', so 3b becomes 302.
        for (int i = 0; i < v1.length; i++) {
            char[] chars = v1[i].toCharArray();
            int len = chars.length;

            String s1 = "";
            for (int j = 0; j < len; j++) {
                char c2 = chars[j];
                if (Character.isLetter(c2)) {
                    int t = (c2 - 'a') + 1;
                    if (t < 10) {
                        s1 += "0" + t;
                    } else {
                        s1 += String.valueOf(t);
                    }
                } else {
                    s1 += String.valueOf(c2);
                }
            }

            chars = v2[i].toCharArray();
            len = chars.length;
            String s2 = "";
            for (int j = 0; j < len; j++) {
                char c2 = chars[j];
                if (Character.isLetter(c2)) {
                    int t = (c2 - 'a') + 1;
                    if (t < 10) {
                        s2 += "0" + t;
                    } else {
                        s2 += String.valueOf(t);
                    }
                } else {
                    s2 += String.valueOf(c2);
                }
            }

            // The leading 1 keeps leading zeros significant, so 05 becomes 105 while 5 becomes 15.
            // A segment longer than nine characters after conversion exceeds int range and makes
            // parseInt throw NumberFormatException.
            v1[i] = "1" + s1;
            v2[i] = "1" + s2;
            int n1 = Integer.parseInt(v1[i]);
            int n2 = Integer.parseInt(v2[i]);

            if (n1 != n2) {
                if (n1 > n2) {
                    return 1;
                }
                return -1;
            }
        }

        // Reached when every segment parsed equal although the strings differed; that case counts
        // as older.
        return -1;
    }

    /**
     * Holds the context and optional listener until build() or check() creates the checker.
     */
    public static class Builder {
        private Context context;

        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        /**
         * Builds the checker, runs the check synchronously on the caller's thread and returns the
         * checker.
         */
        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();

            return forceUpdateChecker;
        }

    }

    /**
     * Called synchronously from check() with the store URL string read from Remote Config.
     */
    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }
}
