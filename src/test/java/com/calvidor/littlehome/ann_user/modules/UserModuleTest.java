/*
 * Checks when the app asks a user for their info. It never asks with no user. It asks a signed-in
 * user who lacks info until they choose later, then again only after more than a week, and never
 * once info exists. setUp clears the user and the ask time, then takes the UserManager native
 * module from a started MainActivity's React context.
 */
package com.calvidor.littlehome.ann_user.modules;

import android.text.format.DateUtils;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.ann_user.utils.UserInfoStorage;
import com.calvidor.littlehome.main.MainActivity;

import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {
    private static final String NO_INFO_USER = "{\"id\":5,\"is_authenticated\":true,\"is_exist_userinfo\":false}";

    private UserModule users;

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        App.getInstance().clearUser();
        UserInfoStorage.getInstance().cleanAskUserInfoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        users = (UserModule) ((MainApplication) main.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("UserManager");
    }

    private void askedDaysAgo(int days) {
        // Back-dates the last ask. The int day count times the long constant is computed as a
        // long, e.g. 8 days is 691,200,000 ms.
        UserInfoStorage.getInstance().prefs.edit().putLong("ASK_USER_INFO_TIME_KEY",
                System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS).commit();
    }

    @Test
    public void shouldAskSignedInUsersWithoutInfoOnceAWeek() {
        UserInfoStorage storage = UserInfoStorage.getInstance();
        assertFalse(storage.shouldAsk());

        users.setUser(NO_INFO_USER);
        assertTrue(storage.shouldAsk());
        users.handleClickSaveUserInfoLater();
        assertFalse(storage.shouldAsk());
        askedDaysAgo(6);
        // Six days is too soon; eight is past the week.
        assertFalse(storage.shouldAsk());
        askedDaysAgo(8);
        assertTrue(storage.shouldAsk());

        users.setIsExistUserInfo();
        assertFalse(storage.shouldAsk());
    }
}
