/*
 * ArrayAdapter over TagInfo that writes each tag's name into a TextView found by the resource name
 * "tagView_" plus layoutColumn. One row layout can therefore hold several tag slots, and
 * setLayoutColumn, called before views are bound, picks which slot is filled.
 * parentTagViewLayoutColumn is only stored and returned.
 */
package com.calvidor.littlehome.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvidor.littlehome.search.model.TagInfo;

import java.util.ArrayList;

public class SearchTagAdapter extends ArrayAdapter<TagInfo> {

    ArrayList<TagInfo> tagInfos = new ArrayList<>();

    int textViewResourceId;

    private int layoutColumn = 0;
    /**
     * Stays -1 until setParentTagViewLayoutColumn is called.
     */
    private int parentTagViewLayoutColumn = -1;

    public SearchTagAdapter(Context context, int textViewResourceId, ArrayList<TagInfo> tagInfos) {
        super(context, textViewResourceId, tagInfos);
        // The same list is given to super, so ArrayAdapter's getItem and getCount read it
        // directly, and changes to it appear after notifyDataSetChanged.
        this.tagInfos = tagInfos;
        this.textViewResourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final TagInfo object = getItem(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        }

        // The lookup runs for every bind, so the column in effect at bind time decides the slot,
        // even for recycled views.
        TextView textView = (TextView) convertView.findViewById(getTextViewId(convertView));
        if (null == textView) {
            Log.d("SearchTagAdapter", "SearchTagAdapter : " + object.name);
        }
        textView.setText(object.name);

        return convertView;
    }

    public void setLayoutColumn(int layoutColumn) {
        this.layoutColumn = layoutColumn;
    }

    public int getTextViewId(View v) {
        // For example, layoutColumn 2 looks up "tagView_2". getIdentifier returns 0 when no id has
        // that name, and findViewById then finds no view.
        String textViewId = "tagView_" + layoutColumn;

        return v.getResources().getIdentifier(textViewId, "id", getContext().getPackageName());
    }

    public void setParentTagViewLayoutColumn(int parentTagViewLayoutColumn) {
        this.parentTagViewLayoutColumn = parentTagViewLayoutColumn;
    }

    public int getParentTagViewLayoutColumn() {
        return parentTagViewLayoutColumn;
    }
}
