/*
 * Stores a few app settings in the default SharedPreferences behind one process-wide instance. The
 * application calls newInstance once at startup, and other code then reads and writes through
 * get(). Calling get() before that throws IllegalStateException.
 */
package ru.sytelix.geoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

public class Configuration {

    private static final String NOTICE_ENABLE = "notice_enable";
    private static final String INSTALL_TIME = "install_time";
    private static final String FEEDBACK_TIME = "feedback_time";
    private static final String MAP_TYPE = "map_type";

    @NonNull
    private final SharedPreferences mPrefs;

    @Nullable
    private static Configuration sInstance;

    private Configuration(@NonNull Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call creates the instance and later calls are ignored, so the preferences
     * come from the first context passed in.
     */
    static void newInstance(@NonNull Context context){
        if(sInstance == null){
            sInstance = new Configuration(context);
        }
    }

    @NonNull
    public static Configuration get(){
        if(sInstance == null){
            throw new IllegalStateException("Configuration is not exist, call newInstance() first");
        }
        return sInstance;
    }

    public void setNoticeEnable(boolean enabled){
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getter already sees the new value.
        mPrefs.edit().putBoolean(NOTICE_ENABLE, enabled).apply();
    }

    public boolean isNoticeEnable(){
        // Notices count as enabled until they are explicitly switched off.
        return mPrefs.getBoolean(NOTICE_ENABLE, true);
    }

    public void setInstallTime(long time){
        mPrefs.edit().putLong(INSTALL_TIME, time).apply();
    }

    public long getInstallTime(){
        // Returns 0 when no install time was ever saved.
        return mPrefs.getLong(INSTALL_TIME, 0);
    }

    public void setFeedbackTime(long time){
        mPrefs.edit().putLong(FEEDBACK_TIME, time).apply();
    }

    public long getFeedbackTime(){
        return mPrefs.getLong(FEEDBACK_TIME, 0);
    }

    public void setMapType(int type){
        mPrefs.edit().putInt(MAP_TYPE, type).apply();
    }

    public int getMapType(){
        return mPrefs.getInt(MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }
}
