package com.pelmetro.callfilter.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One line of text that shows its messages in turn, each for the display duration, in the colour
 * given for it. A single message simply stays. The rotation runs only while the view is attached.
 */
public class DynamicCarouselMessageView extends AppCompatTextView {
    private String[] messages = new String[0];
    private int[] colors = new int[0];
    private int displayDuration = 3000;
    private int current = 0;
    private boolean attached = false;

    public DynamicCarouselMessageView(Context context) {
        super(context);
    }

    public DynamicCarouselMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicCarouselMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How long each message stays, in milliseconds.
     */
    public void setDisplayDuration(int millis) {
        // At least 1 ms; restart gives the shown message the full new span while the rotation
        // runs.
        displayDuration = Math.max(1, millis);
        restart();
    }

    /**
     * The text size in pixels.
     */
    public void setTextSize(int px) {
        // Takes whole pixels; a float argument would pick TextView's setTextSize(float) instead,
        // which reads sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * The colour of each message by index; a message past the end takes the last colour.
     */
    public void setTextColor(int[] colors) {
        this.colors = colors == null ? new int[0] : colors;
        showCurrent();
    }

    /**
     * Replaces the messages and starts again with the first.
     */
    public void setMessages(String[] messages) {
        this.messages = messages == null ? new String[0] : messages;
        current = 0;
        showCurrent();
        restart();
    }

    private void showCurrent() {
        if (messages.length == 0) {
            setText("");
            return;
        }
        setText(messages[current % messages.length]);
        // With no colours given, the text keeps whatever colour it has.
        if (colors.length > 0) {
            // Messages past the last colour repeat it: 3 messages with 2 colours give message 2
            // colour 1.
            setTextColor(colors[Math.min(current % messages.length, colors.length - 1)]);
        }
    }

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Posted only while attached with two or more messages, so the length here is never
            // zero.
            current = (current + 1) % messages.length;
            showCurrent();
            postDelayed(this, displayDuration);
        }
    };

    private void restart() {
        // Removing first leaves at most one advance pending, however often restart is called.
        removeCallbacks(advance);
        if (attached && messages.length > 1) {
            postDelayed(advance, displayDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Stopped on detach so the runnable doesn't keep reposting for a view off screen;
        // onAttachedToWindow starts it again.
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
