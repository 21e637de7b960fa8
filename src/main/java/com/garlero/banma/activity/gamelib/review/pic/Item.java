/*
 * Holds one picture's id, path, date taken and a selection flag. It writes them to a Parcel and
 * reads them back in the same field order. The flag changes through setSelect, so it travels with
 * the Item whether the Item is parcelled or serialized.
 */
package com.garlero.banma.activity.gamelib.review.pic;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picture of the device's gallery (or a photo just taken). Parcelable, because a picked list
 * travels back in "fileNames"; Serializable, because an Album carries its Items as an extra.
 */
public class Item implements Parcelable, Serializable {
    private int id;
    private String photoPath;
    private String dateTaken;
    private boolean select;

    /**
     * Leaves every field at its default: id 0, a null path and date, and not selected.
     */
    public Item() {
    }

    public Item(int id, String photoPath, String dateTaken) {
        this.id = id;
        this.photoPath = photoPath;
        this.dateTaken = dateTaken;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, path, date, then the
     * flag as one byte. Changing either side alone would misread every field after the change.
     */
    protected Item(Parcel in) {
        id = in.readInt();
        photoPath = in.readString();
        dateTaken = in.readString();
        select = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds single Items and arrays of Items
     * from a Parcel.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(photoPath);
        dest.writeString(dateTaken);
        // The boolean is written as a byte, 1 for true and 0 for false. The reading constructor
        // treats any non-zero byte as true.
        dest.writeByte((byte) (select ? 1 : 0));
    }
}
