/*
 * A text field that keeps two sizes: the size it started with and a size set in the layout. It
 * passes both to AdManager.resizeText each time its bounds or its text change.
 */
package com.pelmetro.callfilter.dialer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import util.AdManager;

import com.pelmetro.callfilter.R;

public class ResizingTextEditText
    extends AppCompatEditText
{
    /**
     * Size in whole pixels from the layout attribute, or mDefaultTextSize when the layout does not
     * set it.
     */
    public final int mAttrTextSize;
    /**
     * This initializer runs after the super constructor returns, so getTextSize() already includes
     * any text size that constructor applied from the layout.
     */
    public final int mDefaultTextSize = (int)this.getTextSize();
    
    public ResizingTextEditText(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ResizingText);
        // Attribute 0 of R.styleable.ResizingText is used, falling back to the default size when it
        // is absent. The float dimension is truncated to whole pixels.
        this.mAttrTextSize = (int)obtainStyledAttributes.getDimension(0, this.mDefaultTextSize);
        obtainStyledAttributes.recycle();
    }
    
    @Override
    public void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        super.onSizeChanged(n, n2, n3, n4);
        // New bounds can change how the text should be sized, so the sizing runs again with both
        // stored sizes.
        AdManager.resizeText(this, this.mDefaultTextSize, this.mAttrTextSize);
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        super.onTextChanged(charSequence, n, n2, n3);
        // This runs on every edit, so each keystroke repeats the same sizing call as a size change
        // does.
        AdManager.resizeText(this, this.mDefaultTextSize, this.mAttrTextSize);
    }
}
