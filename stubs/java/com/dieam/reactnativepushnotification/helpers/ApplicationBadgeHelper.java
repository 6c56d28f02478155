// Stand-in for react-native-push-notification's badge helper: the launcher that would draw the
// badge is another app, so the number is kept in memory for tests to read.
package com.dieam.reactnativepushnotification.helpers;

import android.content.Context;

public class ApplicationBadgeHelper {
    public static final ApplicationBadgeHelper INSTANCE = new ApplicationBadgeHelper();

    private int mBadgeNumber;

    public void setApplicationIconBadgeNumber(Context context, int number) {
        mBadgeNumber = number;
    }

    public int getApplicationIconBadgeNumber() {
        return mBadgeNumber;
    }
}
