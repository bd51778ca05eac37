/*
 * Carries the three text lines and the display duration of a blocked call in an intent extra to
 * BlockCallNotifyService, which reads it as "extra_block_dialog_parcel_info". Fields are written
 * and read in one fixed order, and CREATOR rebuilds an instance through readFromParcel.
 */
package com.pelmetro.callfilter.call;

import android.os.Parcel;
import android.os.Parcelable;

public class BlockCallParcel implements Parcelable {
    public String line1 = null;
    public String line2 = null;
    public String line3 = null;
    /**
     * Milliseconds the overlay stays; BlockCallNotifyService turns values above 8000 into 4000 and
     * treats 0 or less as no timeout.
     */
    public long duration = 0L;

    public static final Parcelable.Creator<BlockCallParcel> CREATOR = new Parcelable.Creator<BlockCallParcel>() {
        public BlockCallParcel createFromParcel(Parcel in) {
            BlockCallParcel p = new BlockCallParcel();
            p.readFromParcel(in);
            return p;
        }

        public BlockCallParcel[] newArray(int size) {
            return new BlockCallParcel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel: line1, line2, line3, then duration; a null line is
        // written as null and read back as null.
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(line3);
        dest.writeLong(duration);
    }

    public final void readFromParcel(Parcel in) {
        line1 = in.readString();
        line2 = in.readString();
        line3 = in.readString();
        duration = in.readLong();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }
}
