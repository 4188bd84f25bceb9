/*
 * Carries a tab id, an action code from the TYPE_ constants and at most one payload. The payload
 * is either a path or a list of images, depending on which constructor built the event.
 */
package ru.sytelix.geoeditor.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class Event {
    public final static int TYPE_CHECK_ALL = 1;
    public final static int TYPE_UNCHECK_ALL = 2;
    public final static int TYPE_BY_DEFAULT = 3;
    public final static int TYPE_SHOW_ALBUM = 4;
    public final static int TYPE_CHECK_ITEM = 5;
    public final static int TYPE_UPDATE_ITEM = 6;
    public final static int TYPE_UPDATE_ALL = 7;


    private int type;
    @Nullable
    private String path;
    @Nullable
    private List<MediaStoreImage> image;
    private int tabId;

    /**
     * Leaves both payloads null, so getPath and getImages return null.
     */
    public Event(final int tabId, final int type){
        this.type = type;
        this.tabId = tabId;
    }

    /**
     * Sets only the path, so getImages stays null.
     */
    public Event(final int tabId, final int type, @NonNull String path){
        this.type = type;
        this.tabId = tabId;
        this.path = path;
    }

    /**
     * Sets only the image list, so getPath stays null. The list reference is stored as passed, so
     * later changes to it by the caller show through getImages.
     */
    public Event(final int tabId, final int type, @NonNull List<MediaStoreImage> image){
        this.type = type;
        this.tabId = tabId;
        this.image = image;
    }

    public int getType(){
        return type;
    }

    public int getTabId(){
        return tabId;
    }

    @Nullable
    public String getPath(){
        return path;
    }

    @Nullable
    public List<MediaStoreImage> getImages(){
        return image;
    }
}
