/*
 * Subclasses AppCompatCheckBox with only the three standard constructors and adds nothing else, so
 * it can be inflated from XML or built in code.
 */
package com.pelmetro.callfilter.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The check box of the settings and dialog rows.
 */
public class Checkbox extends AppCompatCheckBox {
    public Checkbox(Context context) {
        super(context);
    }

    public Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Checkbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
