/*
 * Checks the two-press exit rule of BackPressCloseHandler on a Robolectric activity. A first back
 * shows a guide toast and keeps the activity, and a back more than two seconds later only shows
 * the guide again. A back soon after a guide finishes the activity and cancels that guide toast.
 */
package com.calvidor.littlehome.helper;

import android.app.Activity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackPressCloseHandlerTest {

    @Test
    public void secondBackWithinTwoSecondsFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackPressCloseHandler handler = new BackPressCloseHandler(activity);
        handler.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Thread.sleep(2100); // a back more than 2 s later shows the guide again
        handler.onBackPressed();
        assertEquals(2, shadowOf(activity.getApplication()).getShownToasts().size());
        assertFalse(activity.isFinishing());

        // The guide shown by the second press is kept so that, after the third press finishes the
        // activity, it can be checked as cancelled.
        Toast guide = ShadowToast.getLatestToast();
        handler.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(guide).isCancelled());
    }
}
