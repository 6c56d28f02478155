/*
 * Opens a screen holding one fragment chosen by the caller: startActivity packs the fragment's
 * class name and argument Bundle into the intent, and onCreate rebuilds the fragment from them and
 * adds it over the whole content view.
 */
package co.kr.velvetix.photoviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows one fragment, named in the intent, with the arguments given to startActivity.
 */
public class FragmentViewerActivity extends FragmentActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "fragment_arguments";

    public static void startActivity(Activity activity, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        Intent intent = new Intent(activity, FragmentViewerActivity.class);
        // Stored as a name; onCreate turns it back into a class with this activity's class loader.
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS));
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
