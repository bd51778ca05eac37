/*
 * Carries one blocked call's number, name, memo and time across Android Parcel boundaries, with
 * the CREATOR rebuilding an instance by reading the fields back in write order.
 */
package com.pelmetro.callfilter.service.call;

import android.os.Parcel;
import android.os.Parcelable;

public class BlockCallParcel implements Parcelable {
    public String number = null;
    public String name = null;
    public String memo = null;
    public long time = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel; swapping any two lines would
        // put strings in the wrong fields or misread the long.
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(memo);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<BlockCallParcel> CREATOR = new Parcelable.Creator<BlockCallParcel>() {
        @Override
        public BlockCallParcel createFromParcel(Parcel in) {
            // Null fields written as strings are read back as null.
            BlockCallParcel item = new BlockCallParcel();
            item.number = in.readString();
            item.name = in.readString();
            item.memo = in.readString();
            item.time = in.readLong();
            return item;
        }

        @Override
        public BlockCallParcel[] newArray(int size) {
            return new BlockCallParcel[size];
        }
    };

}
