package com.calvidor.littlehome.picker;

import android.content.Context;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.entity.sources.Camera;
import com.qingmei2.rximagepicker.entity.sources.Gallery;
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import io.reactivex.rxjava3.core.Observable;

/**
 * General interface for pictures and videos.
 *
 * Provide method body code will be automatically generated.
 *
 * @see com.qingmei2.rximagepicker.core.RxImagePicker#create(Class)
 */
public interface ZhihuImagePicker {

    /**
     * use `Dracula` style to start picker interface
     *
     * @param context context
     * @param config  picker config
     * @return Observable
     */
    @Gallery(componentClazz = CustomZhihuImagePickerActivity.class, openAsFragment = false)
    Observable<Result> openGalleryAsDracula(Context context, ICustomPickerConfiguration config);

    /**
     * use normal style to start picker interface
     *
     * @param context context
     * @param config  picker config
     * @return Observable
     */
    @Gallery(componentClazz = CustomZhihuImagePickerActivity.class, openAsFragment = false)
    Observable<Result> openGalleryAsNormal(Context context, ICustomPickerConfiguration config);

    /**
     * start with camera
     *
     * @param context context
     * @return Observable
     */
    @Camera
    Observable<Result> openCamera(Context context);
}
