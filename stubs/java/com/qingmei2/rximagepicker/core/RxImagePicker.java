// Stand-in for RxImagePicker (com.qingmei2.rximagepicker): builds a picker interface whose @Gallery
// methods start the named activity and return its results stream.
package com.qingmei2.rximagepicker.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.entity.sources.Gallery;
import com.qingmei2.rximagepicker.ui.ActivityPickerViewController;
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import io.reactivex.rxjava3.core.Observable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class RxImagePicker {

    public static <T> T create(Class<T> pickerInterface) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Gallery gallery = method.getAnnotation(Gallery.class);
                if (gallery == null) {
                    // Methods without @Gallery, such as @Camera ones, fail in this stub, unlike
                    // RxImagePicker, which opens the camera for them.
                    return Observable.error(new UnsupportedOperationException("No camera on this host: " + method.getName()));
                }
                Context context = null;
                for (Object arg : args) {
                    if (arg instanceof Context) {
                        context = (Context) arg;
                    } else if (arg instanceof ICustomPickerConfiguration) {
                        ((ICustomPickerConfiguration) arg).onDisplay();
                    }
                }
                Observable<Result> results = ActivityPickerViewController.Companion.getInstance().pickImage();
                // openAsFragment is ignored, so the component is always started as an activity;
                // RxImagePicker can show it as a fragment instead.
                Intent intent = new Intent(context, gallery.componentClazz());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return results;
            }
        };
        return pickerInterface.cast(Proxy.newProxyInstance(pickerInterface.getClassLoader(),
                new Class<?>[]{pickerInterface}, handler));
    }
}
