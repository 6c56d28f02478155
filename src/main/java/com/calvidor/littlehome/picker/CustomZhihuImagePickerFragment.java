package com.calvidor.littlehome.picker;

import com.qingmei2.rximagepicker_extension_zhihu.ui.ZhihuImagePickerFragment;

/**
 * The gallery part of CustomZhihuImagePickerActivity. Its arguments, when set, come from
 * SelectedItemCollection.getDataWithBundle() and hold the images to show as already selected.
 */
public class CustomZhihuImagePickerFragment extends ZhihuImagePickerFragment {
}
