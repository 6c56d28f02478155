// Stand-in for RxImagePicker (com.qingmei2.rximagepicker): the results stream between a picker activity
// and the Observable that RxImagePicker.create(...) handed out.
package com.qingmei2.rximagepicker.ui;

import com.qingmei2.rximagepicker.entity.Result;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class ActivityPickerViewController {
    public static final Companion Companion = new Companion();
    private static final ActivityPickerViewController instance = new ActivityPickerViewController();

    private PublishSubject<Result> results = PublishSubject.create();

    public static final class Companion {
        public ActivityPickerViewController getInstance() {
            return instance;
        }
    }

    /** The stream of the picker run now open; it ends at endResultEmitAndReset or emitError. */
    public Observable<Result> pickImage() {
        return results;
    }

    public void emitResult(Result result) {
        results.onNext(result);
    }

    public void emitError(Throwable e) {
        PublishSubject<Result> ended = results;
        results = PublishSubject.create();
        ended.onError(e);
    }

    public void endResultEmitAndReset() {
        PublishSubject<Result> ended = results;
        results = PublishSubject.create();
        ended.onComplete();
    }
}
