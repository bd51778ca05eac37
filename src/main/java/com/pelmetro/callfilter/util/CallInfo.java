/*
 * Carries one call's lookup outcome, block reason, display text and progress flags, and can travel
 * through a Parcel. writeToParcel and readFromParcel must keep the same field order. Only some of
 * the fields are parceled, so the others come back with their declared defaults after a round
 * trip.
 */
package com.pelmetro.callfilter.util;

import android.os.Parcel;
import android.os.Parcelable;

public class CallInfo implements Parcelable {
    public enum LookupResult { NONE, SUCCESS, FAILURE }

    public enum BlockResult { SUCCESS, FAILURE }

    /**
     * Entries are parceled by name(), so renaming one makes valueOf throw when it reads a parcel
     * written under the old name.
     */
    public enum BlockReason { NONE, PRIVATE_NUMBER, CONTACT, HOTLIST, SPAM_DB,CUSTOM_BLOCK_LIST,CUSTOM_WHITE_LIST,BLOCK_ALL,CUSTOM_ROAM_WHITELIST
            ,USER_TAG,USER_TAG_SPAM
            ,SERVER_TAG,SERVER_TAG_SPAM,IDD_NUMBER }

    public LookupResult result = LookupResult.NONE;
    public BlockReason type = BlockReason.NONE;
    public String number = "";
    public String name = "";
    public String label = "";
    public int score = 0;
    public boolean spam = false;
    public boolean blocked = false;
    public boolean verified = false;
    public boolean contacted = false;
    public boolean hidden = false;
    public boolean recorded = false;
    public boolean notified = false;
    public long timestamp = 0;
    public long elapsed = 0;
    public boolean pending = false;
    public boolean fromServer = false;
    public boolean ready = false;
    public String provider;
    // Lookup decision and details (the lookup sets them; the services read them)
    public boolean shouldBlock = false;
    public String e164 = "";
    public String category = "";
    public long contactId = 0;
    public boolean iddChecked = false;
    // Call progress: time of ringing, offhook or end; answered by the user; dialog state
    public long time = 0;
    public boolean answered = false;
    public boolean autoReply = false;
    public boolean isOutgoing = false;
    public boolean dialogShown = false;
    public boolean hideCallEndDialog = false;

    @Override
    public int describeContents() {return 0;}

    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        public CallInfo createFromParcel(Parcel source) {
            CallInfo aPost = new CallInfo();
            aPost.readFromParcel(source);
            return aPost;
        }

        public CallInfo[] newArray(int size) {return new CallInfo[size];}
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // A null type or result is written as NONE, so readFromParcel's valueOf gets a name it
        // knows for anything this class wrote.
        out.writeString(type == null ? BlockReason.NONE.name() : type.name());
        out.writeString(result == null ? LookupResult.NONE.name() : result.name());
        out.writeLong(timestamp);
        out.writeInt(score);
        out.writeString(number);
        out.writeString(name);
        out.writeString(label);
        out.writeString(provider);
        // Exactly eight flags are written in this order; readFromParcel allocates an array of the
        // same length and reads them back by position.
        out.writeBooleanArray(new boolean[]{spam, blocked, verified, contacted, hidden, recorded, notified, fromServer});
        out.writeString(e164);
        out.writeString(category);
        // elapsed, pending, ready, shouldBlock, contactId, iddChecked and the call progress flags
        // after time are not written, so a copy rebuilt from a parcel holds their defaults.
        out.writeLong(time);
    }

    public void readFromParcel(final Parcel source) {
        // Must mirror writeToParcel step for step, because a change in order would shift every
        // later value into the wrong field.
        type = BlockReason.valueOf(source.readString());
        result = LookupResult.valueOf(source.readString());
        timestamp = source.readLong();
        score = source.readInt();
        number = source.readString();
        name = source.readString();
        label = source.readString();
        provider = source.readString();
        boolean[] bools = new boolean[8];
        source.readBooleanArray(bools);
        spam = bools[0];
        blocked = bools[1];
        verified = bools[2];
        contacted = bools[3];
        hidden = bools[4];
        recorded = bools[5];
        notified = bools[6];
        fromServer = bools[7];
        e164 = source.readString();
        category = source.readString();
        time = source.readLong();
    }

    /** A successful drop marks the call as blocked; the history and reports read that flag. */
    public void setBlockResult(BlockResult blockResult) {
        blocked = blockResult == BlockResult.SUCCESS;
    }

    public void setResult(LookupResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Returns Object's default class-and-hash text, not the call's fields.
        return super.toString();
    }
}
