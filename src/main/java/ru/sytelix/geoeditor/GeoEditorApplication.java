/*
 * Keeps a static reference to the Application and creates the Configuration instance at process
 * start, so other code can use both without holding a Context.
 */
package ru.sytelix.geoeditor;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

public class GeoEditorApplication extends Application {

    private final static String TAG = GeoEditorApplication.class.getSimpleName();


    private static Context sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Configuration.newInstance(this);
    }

    @NonNull
    public static Context getContext(){
        return sInstance;
    }
}
