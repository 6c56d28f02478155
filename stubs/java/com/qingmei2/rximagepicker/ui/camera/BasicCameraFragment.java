// Stand-in for RxImagePicker's camera fragment (com.qingmei2.rximagepicker): there is no device camera
// here, so the picture's Uri is handed in (onPictureTaken) and joins the results stream.
package com.qingmei2.rximagepicker.ui.camera;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class BasicCameraFragment extends Fragment {
    private final PublishSubject<Result> results = PublishSubject.create();

    /** Shows this fragment in the activity's container, in place of what is there. */
    public void display(FragmentActivity activity, int containerId, ICustomPickerConfiguration config) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, this)
                .commitAllowingStateLoss();
    }

    public Observable<Result> pickImage() {
        return results;
    }

    /** What the camera does once a picture is saved: emits it (a JPEG) and ends the stream. */
    public void onPictureTaken(Uri uri) {
        results.onNext(new Result(uri).putStringExtra(Result.EXTRA_OPTIONAL_MIME_TYPE, "image/jpeg"));
        results.onComplete();
    }
}
