// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): the ordered selection
// of a picker, carried in a Bundle.
package com.qingmei2.rximagepicker_extension.model;

import android.content.Context;
import android.os.Bundle;

import com.qingmei2.rximagepicker_extension.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectedItemCollection {
    private static final String STATE_SELECTION = "state_selection";

    private ArrayList<Item> items = new ArrayList<>();

    public SelectedItemCollection(Context context) {
    }

    /** Starts from the selection in the bundle (one made by getDataWithBundle), or empty. */
    public void onCreate(Bundle bundle) {
        ArrayList<Item> saved = bundle == null ? null : bundle.<Item>getParcelableArrayList(STATE_SELECTION);
        items = saved != null ? saved : new ArrayList<Item>();
    }

    public boolean add(Item item) {
        return indexOf(item) < 0 && items.add(item);
    }

    public boolean remove(Item item) {
        int index = indexOf(item);
        if (index >= 0) {
            items.remove(index);
        }
        return index >= 0;
    }

    /** Position in the selection of the item with this id, or -1. */
    public int indexOf(Item item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == item.id) {
                return i;
            }
        }
        return -1;
    }

    public List<Item> asList() {
        return items;
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STATE_SELECTION, items);
        return bundle;
    }
}
