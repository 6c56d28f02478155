/*
 * Hosts the picker screen that ZhihuImagePicker's @Gallery methods name as their component. On
 * creation it applies the SelectionSpec theme and asks for write-storage permission; once granted
 * it attaches the picker fragment, preselecting any items saved in SelectedImagesStorage. The
 * gallery fragment and the camera fragment opened by capture() feed one shared observer that
 * forwards results and errors to ActivityPickerViewController, and completion, permission denial
 * or the back button all end through closure().
 */
package com.calvidor.littlehome.picker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.ui.ActivityPickerViewController;
import com.qingmei2.rximagepicker.ui.camera.BasicCameraFragment;
import com.qingmei2.rximagepicker_extension.entity.Item;
import com.qingmei2.rximagepicker_extension.entity.SelectionSpec;
import com.qingmei2.rximagepicker_extension.model.SelectedItemCollection;
import com.qingmei2.rximagepicker_extension.ui.adapter.AlbumMediaAdapter;
import com.calvidor.littlehome.R;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CustomZhihuImagePickerActivity extends AppCompatActivity implements AlbumMediaAdapter.OnPhotoCapture {

    public static int REQUEST_CODE_PREVIEW = 23;

    private CustomZhihuImagePickerFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fragment is created first because displayPickerView sets its arguments and
        // subscribes to it; it is attached to the container only there.
        fragment = new CustomZhihuImagePickerFragment();
        super.onCreate(savedInstanceState);
        setTheme(SelectionSpec.Companion.getInstance().getThemeId());
        setContentView(R.layout.activity_picker_zhihu);

        this.requestPermissionAndDisplayGallery();
    }

    private void requestPermissionAndDisplayGallery() {
        int hasWriteExternalPermission =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When permission is missing nothing is shown yet; the answer arrives in
        // onRequestPermissionsResult, which opens or closes the picker.
        if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    99);
        } else {
            this.displayPickerView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, matching the single permission requested; an empty array,
        // as on a cancelled request, closes the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.displayPickerView();
        } else {
            this.closure();
        }
    }

    private void displayPickerView() {
        // 여기서 저장된 이미지의 Item 여부를 확인하고 만약 이미지가 존재하면, 해당 이미지들을 checked 상태로 변경한다.
        /*
        * 이전에 선택한 리스트가 만약 존재한다면
        * 존재하는 Items 을 넘겨준다.
        * */
        ArrayList<Item> items = SelectedImagesStorage.getInstance().getSelectedItems();
        // Saved items are replayed into a fresh SelectedItemCollection and its bundle becomes the
        // fragment's arguments, so the fragment opens with them already checked; with no stored
        // items the fragment gets no arguments.
        if(items != null && items.size() > 0) {
            SelectedItemCollection selectedItemCollection = new SelectedItemCollection(this);
            // Called with no saved state so the collection starts empty before the stored items
            // are added.
            selectedItemCollection.onCreate(null);

            for(int index=0; index<items.size(); index++) {
                Item item = items.get(index);
                selectedItemCollection.add(item);
            }

            Bundle arg = selectedItemCollection.getDataWithBundle();
            fragment.setArguments(arg);
        }

        // commitAllowingStateLoss lets the transaction go through even if the activity's state was
        // already saved, for example when this runs from the permission callback.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, fragment)
                .commitAllowingStateLoss();

        // Each Result and the completion of the gallery stream go through the shared observer.
        fragment.pickImage().subscribe(observer);
    }

    @SuppressLint("CheckResult")
    @Override
    public void capture() {
        // The camera fragment is shown in the same container and uses the same observer, so a
        // captured photo is forwarded and its completion closes the activity just like a gallery
        // pick.
        BasicCameraFragment cameraFragment = new BasicCameraFragment();
        cameraFragment.display(this, R.id.fl_container, null);
        cameraFragment.pickImage().subscribe(observer);
    }

    /**
     * Shared by the gallery and camera subscriptions; the Disposable is not kept, so neither
     * subscription is cancelled from here.
     */
    private Observer<Result> observer = new Observer<Result>() {

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Result result) {
            ActivityPickerViewController.Companion.getInstance().emitResult(result);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            ActivityPickerViewController.Companion.getInstance().emitError(e);
        }

        @Override
        public void onComplete() {
            // Completion is what closes the screen after a pick; errors are forwarded but do not
            // call closure here.
            closure();
        }
    };

    /**
     * Tells the controller no more results follow and resets it, then finishes; reached on
     * completion, permission denial and back press.
     */
    public void closure() {
        ActivityPickerViewController.Companion.getInstance().endResultEmitAndReset();
        finish();
    }

    @Override
    public void onBackPressed() {
        this.closure();
    }
}
