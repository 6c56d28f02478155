// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): the picker settings;
// the one handed to a picker method becomes the shared instance the picker screen reads.
package com.qingmei2.rximagepicker_extension.entity;

import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;
import com.qingmei2.rximagepicker_extension.MimeType;

import java.util.Set;

public class SelectionSpec implements ICustomPickerConfiguration {
    public static final Companion Companion = new Companion();
    private static SelectionSpec instance = new SelectionSpec();

    public Set<String> mimeTypes = MimeType.INSTANCE.ofImage();
    public boolean capture;
    public int maxSelectable = 1;
    public boolean countable;
    private int themeId = androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar;

    public static final class Companion {
        public SelectionSpec getInstance() {
            return instance;
        }
    }

    public int getThemeId() {
        return themeId;
    }

    @Override
    public void onDisplay() {
        instance = this;
    }
}
