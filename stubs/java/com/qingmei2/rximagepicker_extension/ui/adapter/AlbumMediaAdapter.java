// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): the picker's grid of
// images, each with its place in the selection shown on it.
package com.qingmei2.rximagepicker_extension.ui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qingmei2.rximagepicker_extension.entity.Item;
import com.qingmei2.rximagepicker_extension.model.SelectedItemCollection;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Fills a grid of image cells from a plain list, each cell with a badge for its place in the
 * selection; the library's adapter is instead a RecyclerView adapter over a MediaStore cursor.
 */
public class AlbumMediaAdapter extends BaseAdapter {

    /** Implemented by the picker activity; called when the user asks for the camera. */
    public interface OnPhotoCapture {
        void capture();
    }

    private final List<Item> items;
    private final SelectedItemCollection selection;
    private final boolean countable;

    public AlbumMediaAdapter(List<Item> items, SelectedItemCollection selection, boolean countable) {
        this.items = items;
        this.selection = selection;
        this.countable = countable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(parent.getContext());
            int side = parent.getResources().getDisplayMetrics().widthPixels / 3;
            ImageView image = new ImageView(parent.getContext());
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
            TextView badge = new TextView(parent.getContext());
            badge.setBackgroundColor(Color.BLUE);
            badge.setTextColor(Color.WHITE);
            badge.setPadding(12, 4, 12, 4);
            cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        Item item = items.get(position);
        Picasso.with(parent.getContext()).load(item.contentUri).fit().centerCrop().into((ImageView) cell.getChildAt(0));
        TextView badge = (TextView) cell.getChildAt(1);
        int index = selection.indexOf(item);
        badge.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
        badge.setText(countable ? String.valueOf(index + 1) : "\u2713");
        return cell;
    }
}
