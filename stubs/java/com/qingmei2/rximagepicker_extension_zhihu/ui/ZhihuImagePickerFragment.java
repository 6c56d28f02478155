// Stand-in for RxImagePicker's Zhihu picker fragment (com.qingmei2.rximagepicker_extension_zhihu): lists
// the MediaStore images of the configured MIME types, starts from the selection in its arguments, lets
// the user pick up to maxSelectable, and on confirm emits a Result per picked image, then completes.
package com.qingmei2.rximagepicker_extension_zhihu.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker_extension.entity.Item;
import com.qingmei2.rximagepicker_extension.entity.SelectionSpec;
import com.qingmei2.rximagepicker_extension.model.SelectedItemCollection;
import com.qingmei2.rximagepicker_extension.ui.adapter.AlbumMediaAdapter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows every matching image, newest first, in one three-column grid with no album chooser, unlike
 * the library's Zhihu picker, which lets the user switch albums.
 */
public class ZhihuImagePickerFragment extends Fragment {
    private final PublishSubject<Result> results = PublishSubject.create();
    private final SelectedItemCollection selection = new SelectedItemCollection(null);
    private final ArrayList<Item> items = new ArrayList<>();
    private AlbumMediaAdapter adapter;
    private Button confirmButton;

    public Observable<Result> pickImage() {
        return results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selection.onCreate(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SelectionSpec spec = SelectionSpec.Companion.getInstance();
        loadItems(spec);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (spec.capture) {
            Button cameraButton = new Button(getContext());
            cameraButton.setText("Camera");
            cameraButton.setOnClickListener(v -> ((AlbumMediaAdapter.OnPhotoCapture) requireActivity()).capture());
            root.addView(cameraButton);
        }
        confirmButton = new Button(getContext());
        confirmButton.setOnClickListener(v -> confirm());
        root.addView(confirmButton);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        adapter = new AlbumMediaAdapter(items, selection, spec.countable);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        showCount();
        return root;
    }

    private void loadItems(SelectionSpec spec) {
        items.clear();
        ArrayList<String> types = new ArrayList<>(spec.mimeTypes);
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE},
                MediaStore.MediaColumns.MIME_TYPE + " IN (" + TextUtils.join(",", Collections.nCopies(types.size(), "?")) + ")",
                types.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC, " + MediaStore.MediaColumns._ID + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            items.add(new Item(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    cursor.getString(1), cursor.getLong(2), 0));
        }
        cursor.close();
    }

    /** Selects the item, or unselects it when selected; refuses past maxSelectable. */
    private void toggle(Item item) {
        int max = SelectionSpec.Companion.getInstance().maxSelectable;
        if (!selection.remove(item)) {
            if (selection.asList().size() >= max) {
                Toast.makeText(getContext(), "You can select up to " + max + " images", Toast.LENGTH_SHORT).show();
                return;
            }
            selection.add(item);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        confirmButton.setText("Confirm (" + selection.asList().size() + ")");
    }

    /** Emits a Result per selected image, in selection order, then completes. */
    private void confirm() {
        for (Item item : new ArrayList<>(selection.asList())) {
            results.onNext(new Result(item.contentUri).putStringExtra(Result.EXTRA_OPTIONAL_MIME_TYPE, item.mimeType));
        }
        results.onComplete();
    }
}
