// Stand-in for RxImagePicker (com.qingmei2.rximagepicker): the configuration handed to a picker method.
package com.qingmei2.rximagepicker.ui;

public interface ICustomPickerConfiguration {
    /** Called when the picker screen is about to open with this configuration. */
    void onDisplay();
}
