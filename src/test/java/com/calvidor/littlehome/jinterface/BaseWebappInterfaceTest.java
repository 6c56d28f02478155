/*
 * Calls methods of the JavaScript interface registered as Base in the WebScreens web view through
 * js(). It checks each call's effect on the activity, toasts, stored user, analytics and started
 * intents. Arguments are passed as JSON strings. The second test also feeds malformed or
 * incomplete JSON and expects no intent and no toast. started() runs one call, checks the action
 * of the next started activity and returns its data.
 */
package com.calvidor.littlehome.jinterface;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.fragment.WebScreens;
import com.calvidor.littlehome.push_notification.MyFirebaseInstanceIDService;
import com.segment.analytics.Analytics;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebappInterfaceTest extends WebScreens {

    @Test
    public void baseObjectAnswersThePage() throws Exception {
        MyFirebaseInstanceIDService.getInstance().storeRegistrationId("reg-1");
        MyFirebaseInstanceIDService.getInstance().storeDevice("{\"id\":9,\"user\":4}");
        // With a registration id and a device JSON stored, the page is answered with the id and
        // the device's id field 9, not its user field.
        js(web, "Base", "requestDeviceInfo_j2n");
        assertEquals("javascript:app.currentScreen.setDeviceInfo_n2j('reg-1', 9)", lastUrl(web));
        js(web, "Base", "setTitle", "{\"title\":\"Blog\"}");
        assertEquals("Blog", activity.getSupportActionBar().getTitle());
        js(web, "Base", "refreshWebview");
        // Refreshing loads the page the web view was showing again.
        assertEquals(page, lastUrl(web));

        js(web, "Base", "showToast", "{\"message\":\"bye\",\"duration_type\":\"DURATION_TYPE_LONG\"}");
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
        // DURATION_TYPE_LONG maps to Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        js(web, "Base", "setCurrentUser", "{\"id\":4}");
        assertEquals("{\"id\":4}", App.getInstance().getUserString());
        js(web, "Base", "hideProgress");
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        Analytics.with(activity).getMessages().clear();
        // Properties arrive as a JSON string nested inside the JSON argument.
        js(web, "Base", "logEvent", "{\"key\":\"blog_click\",\"properties\":\"{}\"}");
        assertEquals("blog_click", Analytics.with(activity).getMessages().get(0).get("event"));
    }

    @Test
    public void dialMapAndDirectionIntents() throws Exception {
        // The number is trimmed before it becomes a tel: URI.
        assertEquals("tel:02-123", started("onClickPhonenumber", "{\"phonenumber\":\" 02-123 \"}", Intent.ACTION_DIAL));
        // Without a zoom, the geo URI holds the point itself, with longitude 2 written as 2.0.
        // With a zoom it becomes a query at 0,0 with z=9. A label replaces the zoom in
        // parentheses, and a street address becomes the encoded query in place of the label.
        assertEquals("geo:1.5,2.0", started("onClickMap", "{\"latitude\":1.5,\"longitude\":2}", Intent.ACTION_VIEW));
        assertEquals("geo:0,0?q=1.5,2.0&z=9", started("onClickMap", "{\"latitude\":1.5,\"longitude\":2,\"zoom\":9}", Intent.ACTION_VIEW));
        assertEquals("geo:0,0?q=1.5,2.0(Home)",
                started("onClickMap", "{\"latitude\":1.5,\"longitude\":2,\"zoom\":9,\"label\":\"Home\"}", Intent.ACTION_VIEW));
        assertEquals("geo:0.0,0.0?q=Main%20St",
                started("onClickMap", "{\"label\":\"Home\",\"myStreetAddress\":\"Main St\"}", Intent.ACTION_VIEW));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            // Coordinates are written with six decimals and a dot, even under a default locale
            // that uses a decimal comma.
            assertEquals("http://maps.google.com/maps?saddr=1.000000,2.000000&daddr=3.500000,4.000000",
                    started("onClickNavigation", "{\"startLatitude\":1,\"startLongitude\":2,"
                            + "\"destinationLatitude\":3.5,\"destinationLongitude\":4}", Intent.ACTION_VIEW));
        } finally {
            Locale.setDefault(locale);
        }

        // Malformed JSON sent to each of these methods must not throw or start anything.
        for (String method : new String[] {"onClickPhonenumber", "onClickMap", "onClickNavigation", "setTitle", "showToast"}) {
            js(web, "Base", method, "{bad");
        }
        // A navigation call with only a start latitude starts nothing either.
        js(web, "Base", "onClickNavigation", "{\"startLatitude\":1}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No toast at all also shows that the bad showToast call displayed nothing.
        assertNull(ShadowToast.getLatestToast());
    }

    private String started(String method, String json, String action) throws Exception {
        js(web, "Base", method, json);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }
}
