/*
 * Reads and writes string and long values in named private SharedPreferences of the application
 * context. getSharedPreference remembers only the most recently used file, and holds it weakly.
 * Repeated calls with the same name reuse that file until it is collected, while a different name
 * replaces the cached one.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetro.callfilter.MyApplication;

import java.lang.ref.WeakReference;

public class UtilsSharedPreference {
    private static final String LOGTAG = "UtilsSharedPreference";
    private static WeakReference<SharedPreferences> sSharedPreferences = null;
    private static String sLastPrefName = null;

    private static SharedPreferences getSharedPreference(final String name) {
        SharedPreferences sp = null;
        // A null name never matches, since equals is called on sLastPrefName, so it falls through
        // to a fresh lookup.
        if (sSharedPreferences != null && sLastPrefName != null && sLastPrefName.equals(name)) {
            sp = sSharedPreferences.get();
        }

        if (sp == null) {
            sp = MyApplication.getContext().getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            sLastPrefName = name;
            sSharedPreferences = new WeakReference<SharedPreferences>(sp);
        }

        return sp;
    }

    public static String getString(final String name, final String key,
                                   final String defValue) {
        return getSharedPreference(name).getString(key, defValue);
    }

    public static long getLong(final String name, final String key,
                               final long defValue) {
        return getSharedPreference(name).getLong(key, defValue);
    }

    public static void putString(final String name, final String key,
                                 final String value) {
        SharedPreferences sp = getSharedPreference(name);
        SharedPreferences.Editor ed = sp.edit();

        ed.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        ed.apply();
    }

    public static void putLong(final String name, final String key,
                               final long value) {
        SharedPreferences sp = getSharedPreference(name);
        SharedPreferences.Editor ed = sp.edit();

        ed.putLong(key, value);
        ed.apply();
    }
}
