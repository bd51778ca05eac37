package com.pelmetro.callfilter.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import app.compat.AppUtils;

/**
 * Link span that draws with its own underline flag and color and opens the link in the app's web
 * intent instead of the default browser handling.
 */
public class InternalBrowserUrlSpan extends URLSpan {
    public boolean underlineText;
    public int textColor;

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = AppUtils.createWebIntent(context, this.getURL(), 0, false, false, false);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(underlineText);
        // No colour set (0) keeps the text's link colour rather than drawing it transparent.
        ds.setColor(textColor != 0 ? textColor : ds.linkColor);
    }

    /**
     * The URL is null here, so getURL() yields null unless a subclass overrides it.
     */
    protected InternalBrowserUrlSpan() {
        super((String) null);
    }

    /**
     * A link to url, underlined or not, in the text's link colour.
     */
    public InternalBrowserUrlSpan(String url, boolean underlineText) {
        super(url);
        this.underlineText = underlineText;
    }
}
