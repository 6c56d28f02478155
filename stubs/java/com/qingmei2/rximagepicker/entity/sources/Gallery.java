// Stand-in for RxImagePicker (com.qingmei2.rximagepicker): marks a picker method that opens the gallery screen.
package com.qingmei2.rximagepicker.entity.sources;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Gallery {
    /** The activity that RxImagePicker.create(...) starts for this method. */
    Class<?> componentClazz();

    /** Only activities are opened here, as the project asks for (false). */
    boolean openAsFragment() default false;
}
