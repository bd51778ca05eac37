/*
 * Registers a Facebook native ad with the views of a static view holder and adds a Facebook
 * AdChoices view to a given container. The two shorter overloads call the full method with a null
 * MediaView and no extra clickable views. The four-argument form turns padding on and the
 * lock-screen flag off.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class SdkUtilsAdRenderer {

    private static final String logTag = SdkUtilsAdRenderer.class.getSimpleName();

    public static void setupFbAdContainer(NativeAd facebookNative,
                                          StaticNativeViewHolder viewHolder, ViewGroup viewGroup,
                                          ViewGroup.LayoutParams adParams, boolean isMarginSet, boolean isLockScreenView){
        setupFbAdContainer(facebookNative, viewHolder,viewGroup,adParams,isMarginSet, isLockScreenView, null);
    }

    public static void setupFbAdContainer(NativeAd facebookNative,
                                          StaticNativeViewHolder viewHolder, ViewGroup viewGroup,
                                          ViewGroup.LayoutParams adParams){
        setupFbAdContainer(facebookNative, viewHolder,viewGroup,adParams,true, false, null);
    }

    public static void setupFbAdContainer(NativeAd facebookNative,
                                          StaticNativeViewHolder viewHolder, ViewGroup viewGroup,
                                          ViewGroup.LayoutParams rightLayoutParams,
                                          boolean isMarginSet,
                                          boolean isLockScreenView, MediaView mediaView,
                                          View... adViews) {

        // Nothing is registered or added when the container has no context.
        final Context context = viewGroup.getContext();
        if (context != null) {
            // Every non-null view among the call to action, icon, main image, text and title
            // becomes clickable, followed by any extra views passed in.
            List<View> clickableViews = new ArrayList<View>();
            if (viewHolder.callToActionView != null) {
                clickableViews.add(viewHolder.callToActionView);
            }
            if (viewHolder.iconImageView != null) {
                clickableViews.add(viewHolder.iconImageView);
            }
            if (viewHolder.mainImageView != null) {
                clickableViews.add(viewHolder.mainImageView);
            }
            if (viewHolder.textView != null) {
                clickableViews.add(viewHolder.textView);
            }
            if (viewHolder.titleView != null) {
                clickableViews.add(viewHolder.titleView);
            }
            // The varargs array is null only when a caller passes null explicitly; with no extra
            // views it is empty.
            if (adViews != null) {
                for(View adView : adViews){
                    clickableViews.add(adView);
                }
            }

            // Clicks on the listed views are routed to the Facebook ad, and the MediaView, when
            // given, shows its media.
            facebookNative.registerViewForInteraction(viewHolder.mainView,mediaView,clickableViews);

            AdChoicesView adChoiceContainer = new AdChoicesView(context, facebookNative,
                    isLockScreenView);
            if(isMarginSet){
                // 4 dp converted to pixels for the current screen density.
                int padding = dp2px(context, 4f);
                // Give the ad choices view a padding
                adChoiceContainer.setPadding(padding, padding, padding, padding);
            }
            // Add the ad choices view to the given container
            // Callers that pass the container's own layout params leave the view at its default.
            if (rightLayoutParams != null && rightLayoutParams != viewGroup.getLayoutParams()) {
                // Other params, such as the lock-screen renderer's privacy icon params, place the
                // AdChoices view in that position.
                viewGroup.addView(adChoiceContainer, rightLayoutParams);
            } else {
                viewGroup.addView(adChoiceContainer);
            }
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel; for example, 4 dp at density 2.625
     * gives 10.5 + 0.5 = 11.0, which becomes 11.
     */
    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
