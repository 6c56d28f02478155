/*
 * Robolectric tests for the "ImagePicker" module. openPicker starts
 * CustomZhihuImagePickerActivity, the tests drive that screen's grid and confirm button, and the
 * module settles a promise with a list of image maps or a reject code. The anonymous Promise
 * appends each settlement to settled in order, so settled.get(n) belongs to the n-th settled
 * openPicker call. setUp resets the shared picker controller, builds the test gallery, sets bitmap
 * sizes for two content URIs and grants storage permission. Permission dialogs are answered by
 * feeding Robolectric's recorded request intent back as an activity result.
 */
package com.calvidor.littlehome.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.main.MainActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.qingmei2.rximagepicker.ui.ActivityPickerViewController;
import com.qingmei2.rximagepicker.ui.camera.BasicCameraFragment;
import com.qingmei2.rximagepicker_extension.entity.Item;

import co.kr.velvetix.photo.TestImages;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import littlehome.host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerModuleTest {
    /**
     * Image ids are appended to this base, as in IMAGES + 1.
     */
    private static final String IMAGES = "content://media/external/images/media/";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PickerModule module;
    private File gallery;
    /** What the promise was settled with: the resolved value, or "reject CODE". */
    private final List<Object> settled = new ArrayList<>();
    /**
     * The three code-taking reject overloads record "reject CODE". reject(Throwable) records the
     * throwable's toString, such as "reject java.lang.IllegalStateException: no gallery".
     */
    private final Promise promise = new Promise() {
        public void resolve(Object value) { settled.add(value); }
        public void reject(String code, String message) { settled.add("reject " + code); }
        public void reject(String code, Throwable e) { settled.add("reject " + code); }
        public void reject(String code, String message, Throwable e) { settled.add("reject " + code); }
        public void reject(Throwable e) { settled.add("reject " + e); }
    };

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        // The controller comes from a companion getInstance, so it is shared by every test in the
        // process.
        ActivityPickerViewController.Companion.getInstance().endResultEmitAndReset();
        gallery = TestImages.gallery();
        // Robolectric's MediaStore.Images.Media.getBitmap decodes nothing: it is told each file's size.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.parse(IMAGES + 1), 40, 20);
        // Image 1 decodes as 40×20 and image 2 as 30×31; the resolved maps' width and height must
        // match these.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.parse(IMAGES + 2), 30, 31);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        module = (PickerModule) ((MainApplication) main.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("ImagePicker");
        // Granting up front lets openPicker go straight to the picker. Tests that need a dialog
        // deny the permission first.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds the JS options: earlier picks as [{image:{uri}}] entries, and maxNumberOfItem only
     * when max is non-null, so null leaves the module's default.
     */
    private static WritableNativeMap options(Integer max, String... uris) {
        WritableNativeArray images = new WritableNativeArray();
        for (String uri : uris) {
            WritableNativeMap image = new WritableNativeMap();
            image.putString("uri", uri);
            WritableNativeMap entry = new WritableNativeMap();
            entry.put("image", image);
            images.add(entry);
        }
        WritableNativeMap options = new WritableNativeMap();
        options.put("images", images);
        if (max != null) {
            options.putInt("maxNumberOfItem", max);
        }
        return options;
    }

    /** The picker screen openPicker started, as the system shows it. */
    private CustomZhihuImagePickerActivity picker() {
        // Robolectric records the start instead of launching it. Building the activity from that
        // intent and running the looper lets its fragment attach.
        Intent started = shadowOf(main).getNextStartedActivity();
        CustomZhihuImagePickerActivity picker = Robolectric.buildActivity(CustomZhihuImagePickerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * Depth-first search that checks the root first and returns the first view of the type, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the image with this id; answers whether its cell then shows it as selected. */
    private static boolean tap(CustomZhihuImagePickerActivity picker, long id) {
        // The grid is found inside fl_container. Items are matched by adapter item id, not by
        // position.
        GridView grid = find(picker.findViewById(R.id.fl_container), GridView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemIdAtPosition(i) == id) {
                grid.performItemClick(grid.getChildAt(i), i, id);
                // A freshly bound cell is read instead of the clicked child, so it reflects the
                // state after the click; child 1 being visible counts as selected.
                FrameLayout cell = (FrameLayout) grid.getAdapter().getView(i, null, grid);
                return cell.getChildAt(1).getVisibility() == View.VISIBLE;
            }
        }
        // Fails the test when the grid has no item with that id.
        throw new AssertionError("no image " + id);
    }

    private static void confirm(CustomZhihuImagePickerActivity picker) {
        // Clicks the first Button found under fl_container.
        find(picker.findViewById(R.id.fl_container), Button.class).performClick();
    }

    @Test
    public void openPickerShowsEarlierImagesCheckedAndResolvesPickedMaps() {
        // Image 1 is passed as an earlier pick, so the picker should open with it already
        // selected.
        module.openPicker(options(null, IMAGES + 1), promise);

        CustomZhihuImagePickerActivity picker = picker();
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof CustomZhihuImagePickerFragment);
        // The module turns the earlier URI into a stored Item whose id, mime type and byte size
        // come from the gallery file a.jpg.
        Item earlier = SelectedImagesStorage.getInstance().getSelectedItems().get(0);
        assertEquals(1, earlier.id);
        assertEquals(Uri.parse(IMAGES + 1), earlier.contentUri);
        assertEquals("image/jpeg", earlier.mimeType);
        assertEquals(new File(gallery, "a.jpg").length(), earlier.size);
        // Tapping image 2 adds it, so confirming resolves two maps with the earlier pick first.
        assertTrue(tap(picker, 2));
        confirm(picker);

        assertTrue(picker.isFinishing());
        List<?> images = (List<?>) settled.get(0);
        Map<?, ?> first = (Map<?, ?>) images.get(0), second = (Map<?, ?>) images.get(1);
        assertEquals("file://" + new File(gallery, "a.jpg").getAbsolutePath(), first.get("path"));
        assertEquals(IMAGES + 1, first.get("uri"));
        assertEquals("image/jpeg", first.get("mime"));
        assertEquals(40, first.get("width"));
        assertEquals(20, first.get("height"));
        assertEquals(IMAGES + 2, second.get("uri"));
        assertEquals("image/png", second.get("mime"));
        assertEquals(30, second.get("width"));
        assertEquals(31, second.get("height"));
        // Confirming settles the promise exactly once.
        assertEquals(1, settled.size());
    }

    /** The user answers the system's permission dialog that the activity opened. */
    private static void answer(Activity activity, int result) {
        // The started intent is the permission request. It must ask for WRITE_EXTERNAL_STORAGE
        // first, and the reply echoes its names with a one-element results array.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, dialog.getStringArrayExtra(names)[0]);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(names, dialog.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void rejectsWithoutPermissionOrActivity() {
        // With the permission denied, openPicker asks for it itself. A denied answer rejects and
        // starts no picker.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.openPicker(options(null), promise);
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals("reject E_PERMISSION_MISSING", settled.get(0));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A granted answer goes on to start the picker activity.
        module.openPicker(options(null), promise);
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(CustomZhihuImagePickerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<Throwable> unhandled = new ArrayList<>();
        // Undelivered RxJava errors would land in this list, which must stay empty. The finally
        // block restores the default handler for other tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try { // the picker fails: the promise is rejected and the error ends there
            ActivityPickerViewController.Companion.getInstance().emitError(new IllegalStateException("no gallery"));
            assertEquals("reject java.lang.IllegalStateException: no gallery", settled.get(1));
            assertEquals(List.of(), unhandled);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }

        // With the activity destroyed there is no current activity, so openPicker rejects
        // immediately.
        controller.pause().stop().destroy();
        module.openPicker(options(null), promise);
        assertEquals("reject E_ACTIVITY_DOES_NOT_EXIST", settled.get(2));
    }

    @Test
    public void pickerCapsTheSelectionAndBackPicksNothing() {
        // With no earlier images the storage holds null, not an empty list.
        module.openPicker(options(1), promise);
        assertNull(SelectedImagesStorage.getInstance().getSelectedItems());
        CustomZhihuImagePickerActivity picker = picker();

        // The first tap selects image 3; the tap on image 2 is refused because the cap of 1 is
        // already reached.
        assertTrue(tap(picker, 3));
        assertTrue(!tap(picker, 2));
        // Going back confirms nothing, so the promise rejects with E_CALLBACK_ERROR.
        picker.onBackPressed();

        assertTrue(picker.isFinishing());
        assertEquals("reject E_CALLBACK_ERROR", settled.get(0));
        // A URI that no provider resolves gives a size of 0 instead of an exception.
        assertEquals(0, module.getSize(main, Uri.parse("content://nowhere/1")));
        // an earlier image that has left the gallery does not stop the picker
        module.openPicker(options(null, IMAGES + 99), promise);
        assertEquals(CustomZhihuImagePickerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerAsksForStorageItselfAndTakesTheCameraPicture() {
        // The permission is revoked after openPicker, so the picker activity runs its own check
        // and opens its own dialog.
        module.openPicker(options(null), promise);
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomZhihuImagePickerActivity denied = picker();
        // Denying the picker's own dialog finishes it and rejects the first promise.
        answer(denied, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());
        assertEquals("reject E_CALLBACK_ERROR", settled.get(0));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.openPicker(options(null), promise);
        // Granted for openPicker, then denied so that only the picker's own request sees the
        // missing permission.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomZhihuImagePickerActivity picker = picker();
        // A granted answer loads the grid fragment after the looper runs.
        answer(picker, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof CustomZhihuImagePickerFragment);

        // capture swaps the container to the camera fragment. The taken picture resolves a
        // one-image list that carries image 1's hinted size.
        picker.capture();
        shadowOf(Looper.getMainLooper()).idle();
        BasicCameraFragment camera = (BasicCameraFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        camera.onPictureTaken(Uri.parse(IMAGES + 1));

        assertTrue(picker.isFinishing());
        Map<?, ?> image = (Map<?, ?>) ((List<?>) settled.get(1)).get(0);
        assertEquals(IMAGES + 1, image.get("uri"));
        assertEquals(40, image.get("width"));
    }
}
