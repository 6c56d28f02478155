/*
 * Tests two custom views. CustomInputConnection must turn a one-character backward delete into DEL
 * key events. CustomSwipeRefreshLayout must report whether its child can scroll up, which decides
 * whether a pull starts a refresh.
 */
package com.calvidor.littlehome.view;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    @Test
    public void oneCharacterDeleteBecomesDelKeyDownAndUp() {
        // The window and the EditText get focus before any key events are sent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        editText.requestFocus();
        List<String> keys = new ArrayList<>();
        // Records "action:keyCode" for each key; the trailing && false returns false, so the event
        // is not consumed and normal handling goes on.
        editText.setOnKeyListener((v, keyCode, event) ->
                keys.add(event.getAction() + ":" + keyCode) && false);
        shadowOf(Looper.getMainLooper()).idle();

        // Of the three deletes, only (1, 0) yields key events; deleting two characters before or
        // one after sends none, so exactly one down/up pair is recorded.
        CustomInputConnection connection = new CustomInputConnection(editText, true);
        connection.deleteSurroundingText(1, 0);
        connection.deleteSurroundingText(2, 0);
        connection.deleteSurroundingText(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0:67, 1:67]", keys.toString()); // KEYCODE_DEL down, up
    }

    @Test
    public void refreshStartsOnlyWithTheWebViewAtTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSwipeRefreshLayout layout = new CustomSwipeRefreshLayout(activity);
        // With no view set, the layout reports that it can scroll up, so no refresh starts.
        assertTrue(layout.canChildScrollUp());

        WebView webView = new WebView(activity);
        layout.setView(webView);
        assertFalse(layout.canChildScrollUp());
        // Scrolling the WebView 40 px down means it can scroll up again, which blocks the refresh.
        webView.scrollTo(0, 40);
        assertTrue(layout.canChildScrollUp());
    }
}
