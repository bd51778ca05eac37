package util;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizing for the dialer's digits field (dialer/widget/ResizingTextEditText).
 */
public final class AdManager {

    /**
     * Sets the text back to originalTextSize and, when the text is then wider than the space inside
     * the padding, shrinks it in proportion to fit, but not below minTextSize (sizes in pixels).
     * A view that is not laid out yet (width 0) is left as it is.
     */
    public static void resizeText(TextView textView, int originalTextSize, int minTextSize) {
        if (textView.getWidth() == 0) {
            return;
        }
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        // Reset first, so a shorter text grows back instead of keeping an earlier shrunken size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        if (textWidth > width) {
            // Example: a 100px text measuring 500px in 400px of space gives 80px, unless
            // minTextSize is larger.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, originalTextSize * width / textWidth));
        }
    }
}
