/*
 * Describes one folder by its name, its path, the path of one image in it and an image count. As a
 * Parcelable it can be placed in a Bundle or Intent and rebuilt on the other side.
 */
package ru.sytelix.geoeditor.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class Folder implements Parcelable {

    private String imagePath;
    private String name;
    private String folderPath;
    private int count;

    /**
     * The count starts at 1, which counts the image whose path is passed in. updateCount adds one
     * per call, and setCount overwrites the count.
     */
    public Folder(String name, String folderPath, String imagePath){
        this.name = name;
        this.folderPath = folderPath;
        this.count = 1;
        this.imagePath = imagePath;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: imagePath, name,
     * folderPath, count. Changing one order without the other puts values into the wrong fields.
     */
    public Folder(@NonNull Parcel source){
        imagePath = source.readString();
        name = source.readString();
        folderPath = source.readString();
        count = source.readInt();
    }

    public String getName(){
        return name;
    }

    public int getCount(){
        return count;
    }

    public void updateCount(){
        count += 1;
    }

    public String getFolderPath(){
        return folderPath;
    }

    public String getImagePath(){
        return imagePath;
    }

    public void setCount(int count){
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(name);
        dest.writeString(folderPath);
        dest.writeInt(count);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(@NonNull Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
