package events;

import android.os.Bundle;

/**
 * Named values that describe the user: numbers, texts and times (epoch milliseconds).
 */
public class EventParams {
    public final Bundle values = new Bundle();

    public EventParams putNumber(String key, double value) {
        // Keys are shared across types: a second put with the same key replaces the first. Each
        // put returns this for chaining.
        values.putDouble(key, value);
        return this;
    }

    public EventParams putString(String key, String value) {
        values.putString(key, value);
        return this;
    }

    public EventParams putTime(String key, long time) {
        values.putLong(key, time);
        return this;
    }
}
