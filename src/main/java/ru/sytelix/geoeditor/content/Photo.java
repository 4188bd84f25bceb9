/*
 * Represents either an image, identified by its path, with an optional location, place name and
 * checked state, or an item without an image whose kind is TYPE_ADD_IMAGE or TYPE_ADD_FOLDER. It
 * is Parcelable, so its state can be passed in a Bundle.
 */
package ru.sytelix.geoeditor.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public class Photo implements Parcelable {

    public final static int TYPE_IMAGE_ITEM = 0;
    public final static int TYPE_ADD_IMAGE = 1;
    public final static int TYPE_ADD_FOLDER = 2;

    @Nullable
    private LatLng mLatLng;

    @Nullable
    private String mImagePath;

    @Nullable
    private String mPlace;

    private int mType;
    /**
     * The checked state is kept as 1 or 0 so that writeInt can parcel it. Any value other than 1
     * reads as unchecked.
     */
    private int mChecked;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: type, checked, location,
     * path, place.
     */
    public Photo(@NonNull Parcel in){
        mType = in.readInt();
        mChecked = in.readInt();
        mLatLng = in.readParcelable(LatLng.class.getClassLoader());
        mImagePath = in.readString();
        mPlace = in.readString();
    }

    public Photo(@NonNull String imagePath){
        mType = TYPE_IMAGE_ITEM;
        mImagePath = imagePath;
    }

    /**
     * Leaves the path, place and location null, so getImagePath and getPlace return empty strings.
     */
    public Photo(int type){
        mType = type;
    }

    @NonNull
    public String getImagePath(){
        return (mImagePath == null) ? "" : mImagePath;
    }

    public int getType(){
        return mType;
    }

    @Nullable
    public LatLng getLocation(){
        return mLatLng;
    }

    public void setLocation(@Nullable LatLng latLng){
        mLatLng = latLng;
    }

    @NonNull
    public String getPlace(){
        return (mPlace == null) ? "" : mPlace;
    }

    public void setPlace(@Nullable String place){
        mPlace = place;
    }

    public boolean isChecked(){
        return mChecked == 1;
    }

    public void setChecked(boolean checked){
        mChecked = checked ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mChecked);
        // A null location is also written, and it reads back as null.
        dest.writeParcelable(mLatLng, 0);
        dest.writeString(mImagePath);
        dest.writeString(mPlace);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(@NonNull Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
