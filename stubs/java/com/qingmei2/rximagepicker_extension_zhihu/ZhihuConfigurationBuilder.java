// Stand-in for RxImagePicker's Zhihu extension (com.qingmei2.rximagepicker_extension_zhihu): builds the
// picker settings.
package com.qingmei2.rximagepicker_extension_zhihu;

import com.qingmei2.rximagepicker_extension.entity.SelectionSpec;

import java.util.Set;

public class ZhihuConfigurationBuilder {
    private final SelectionSpec spec = new SelectionSpec();

    /** mimeTypes: the images listed; capture: whether the picker offers the camera. */
    public ZhihuConfigurationBuilder(Set<String> mimeTypes, boolean capture) {
        spec.mimeTypes = mimeTypes;
        spec.capture = capture;
    }

    public ZhihuConfigurationBuilder maxSelectable(int maxSelectable) {
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public ZhihuConfigurationBuilder countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionSpec build() {
        return spec;
    }
}
