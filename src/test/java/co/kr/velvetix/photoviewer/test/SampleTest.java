package co.kr.velvetix.photoviewer.test;

import android.content.Intent;

import co.kr.velvetix.photoviewer.PhotoActivity;
import co.kr.velvetix.photoviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {

    @Test
    public void buttonOpensPhotoActivity() {
        MainActivity sample = Robolectric.buildActivity(MainActivity.class).setup().get();

        sample.findViewById(R.id.btnPhotoActivity).performClick();

        Intent started = shadowOf(sample).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
    }
}
