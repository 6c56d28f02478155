/*
 * Hosts a single ReviewNaverBlogPostFragment under a toolbar. onCreate attaches a ScreenObserver
 * to the activity lifecycle, installs the toolbar as the support action bar, and adds the fragment
 * only when the container is empty. The fragment later reads its URL and share values from this
 * activity's launch intent, so that intent must carry those extras.
 */
package com.calvidor.littlehome.review.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.calvidor.littlehome.R;
import com.calvidor.littlehome.analytics.ScreenObserver;
import com.calvidor.littlehome.review.fragment.ReviewNaverBlogPostFragment;

public class ReviewNaverBlogPostActivity extends AppCompatActivity {
    private static final String TAG = "ReviewNaverBlogPostActivity";
    private ScreenObserver mScreenObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Lifecycle lifecycle = getLifecycle();
        // Registering on the lifecycle lets the observer follow this screen's lifecycle events
        // without further calls from this class.
        mScreenObserver = new ScreenObserver(this, lifecycle);
        lifecycle.addObserver(mScreenObserver);

        Log.d("test", "ReviewNaverBlogPostActivity onCreate");

        setContentView(R.layout.activity_simple_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Up navigation is shown while the default home icon is hidden, and the chevron drawable
        // is set as the logo; a tap on it reaches the fragment as android.R.id.home.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("내블로그에 담기");
        actionBar.setLogo(R.drawable.ic_fa_chevron_left_narrow_white);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // After a configuration change the fragment manager restores the earlier fragment into the
        // container, so this check keeps a second copy from being added.
        if (fragment == null) {
            fragment = new ReviewNaverBlogPostFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragmentContainer, fragment);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
