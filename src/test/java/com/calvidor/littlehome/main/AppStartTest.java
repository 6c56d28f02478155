package com.calvidor.littlehome.main;

import android.widget.FrameLayout;

import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.R;
import com.facebook.react.ReactRootView;
import com.segment.analytics.Analytics;

import littlehome.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchHostsReactRootAndLogsMainTabView() throws Exception {
        Backend.shared();
        Analytics.with(RuntimeEnvironment.getApplication()).getMessages().clear();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        FrameLayout container = activity.findViewById(R.id.fragmentContainer);
        ReactRootView root = (ReactRootView) container.getChildAt(0);
        assertEquals("RNMain", root.getJSModuleName());
        assertEquals(GlobalDefine.URL_BASE, root.getAppProperties().getString("URL_BASE"));
        boolean logged = false;
        for (Map<String, Object> message : Analytics.with(activity).getMessages()) {
            logged |= "main_tab_view".equals(message.get("event"));
        }
        assertTrue(logged);
    }
}
