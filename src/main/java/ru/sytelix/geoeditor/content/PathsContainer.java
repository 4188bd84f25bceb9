/*
 * Bundles a list of paths and a list of images, and either list may be unset.
 */
package ru.sytelix.geoeditor.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PathsContainer {

    @Nullable
    private List<MediaStoreImage> mImages;

    @Nullable
    private List<String> mPaths;

    public PathsContainer(){}

    public PathsContainer(@NonNull List<String> paths){
        mPaths = paths;
    }

    public void setImages(@NonNull List<MediaStoreImage> images){
        mImages = images;
    }

    @NonNull
    public List<MediaStoreImage> getImages(){
        // When no list was set, a new empty list is returned on each call, so items added to it
        // are not kept.
        return mImages == null ? new ArrayList<MediaStoreImage>() : mImages;
    }

    @NonNull
    public List<String> getPaths(){
        return mPaths == null ? new ArrayList<String>() : mPaths;
    }
}
