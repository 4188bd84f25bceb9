/*
 * Process-wide event bus: post pushes any object into one shared PublishSubject, and subscribers
 * of getEvents receive only what is posted after they subscribe.
 */
package ru.sytelix.geoeditor.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.subjects.PublishSubject;

public class RxBus {

    @Nullable
    private static RxBus sInstance;
    private PublishSubject<Object> mSubject = PublishSubject.create();

    private RxBus() {
    }

    @NonNull
    public static RxBus get() {
        // Created on the first call and reused after.
        if (sInstance == null) {
            sInstance = new RxBus();
        }
        return sInstance;
    }

    public void post(Object object) {
        mSubject.onNext(object);
    }

    public PublishSubject<Object> getEvents() {
        return mSubject;
    }
}
