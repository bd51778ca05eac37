/*
 * Adds nothing to the AndroidX switch: each constructor passes its arguments to the matching
 * superclass constructor, so layouts inflate it like the library one.
 */
package com.pelmetro.callfilter.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings rows.
 */
public class SwitchCompat extends androidx.appcompat.widget.SwitchCompat {
    public SwitchCompat(Context context) {
        super(context);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
