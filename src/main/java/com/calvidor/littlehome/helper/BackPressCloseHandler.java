/*
 * Implements press-back-twice-to-exit. The first back press, or any press more than 2000 ms after
 * the last recorded one, stores the time and shows a toast. A second press within that window
 * finishes the activity and cancels the toast.
 */
package com.calvidor.littlehome.helper;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler {
    private long mBackKeyPressedTime = 0;
    private Toast mToast;
    private Activity mActivity;

    public BackPressCloseHandler(Activity context) {
        this.mActivity = context;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > mBackKeyPressedTime + 2000) {
            mBackKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= mBackKeyPressedTime + 2000) {
            // mToast was set by the earlier press that opened the window, so it is non-null
            // whenever this branch runs.
            mActivity.finish();
            mToast.cancel();
        }
    }

    public void showGuide() {
        mToast = Toast.makeText(mActivity,
                "'뒤로'버튼을 한번 더 누르시면 종료됩니다." , Toast.LENGTH_SHORT);
        mToast.show();
    }
}
