// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension): the MIME type sets a
// picker can be configured with.
package com.qingmei2.rximagepicker_extension;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class MimeType {
    public static final MimeType INSTANCE = new MimeType();

    public Set<String> ofImage() {
        return new HashSet<>(Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp"));
    }
}
