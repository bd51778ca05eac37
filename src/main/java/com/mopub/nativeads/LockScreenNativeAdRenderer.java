/*
 * Builds lock-screen native ad views from a ViewBinder layout and fills them from a
 * StaticNativeAd. renderAdView looks up or creates a cached view holder per view, fills it through
 * populateAdViews, applies extras and then makes the view visible. AdMob ads inflate a dedicated
 * content or install layout into a ViewStub and hide the general card. Every other network uses
 * the general card with title, text, images, a per-network privacy icon and a default call to
 * action. Facebook ads additionally get a fresh MediaView and an AdChoices view through
 * SdkUtilsAdRenderer.
 */
package com.mopub.nativeads;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.evberia.adsdk.R;
import com.evberia.adsdk.util.AdSdkHelper;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.Preconditions;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.VisibleForTesting;
import com.mopub.nativeads.admob.AdMobCustomEvent;

import java.util.List;
import java.util.WeakHashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * This class encapsulates the logic to bind a native ad to an actual view. It basically does the
 * following:
 * - creates the view from the ViewBinder
 * - binds a BaseNativeAd to a view by simply getting content from BaseNativeAd and setting
 * it on to the view
 */
public class LockScreenNativeAdRenderer extends BaseNativeAdRenderer {

    /**
     * Cache of view holders keyed by ad view, so findViewById lookups run once per view; weak keys
     * let an entry go once its view is no longer referenced elsewhere.
     */
    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> viewHolders;
    private ViewBinder viewBinder;
    /**
     * Holds the context from the most recent createAdView call.
     */
    private Context context;


    private static String logTag = LockScreenNativeAdRenderer.class.getSimpleName();

    /**
     * @param viewBinder contains references your custom layout ids.
     */
    public LockScreenNativeAdRenderer(final ViewBinder viewBinder) {
        // The view holder cache starts empty and is filled lazily by renderAdView.
        super();
        this.viewBinder = viewBinder;
        viewHolders = new WeakHashMap<View, StaticNativeViewHolder>();
    }


    /**
     * Allows a view to be created from the given ViewGroup
     */
    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false lets the parent's layout params apply while leaving it
        // to the caller to add the view.
        return inflater.inflate(viewBinder.layoutId, parent, false);
    }

    /**
     * This takes a StaticNativeAd and decides which fields of the ad need to be set on which views.
     */
    @Override
    public void renderAdView(@NonNull View view, @NonNull StaticNativeAd nativeAd) {
        // The first render of a view builds its holder from the binder's ids; later renders of the
        // same view reuse it.
        StaticNativeViewHolder viewHolder = viewHolders.get(view);

        if (viewHolder == null) {
            viewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            viewHolders.put(view, viewHolder);
        }

        // Fields are filled before the view is made visible, so no half-populated ad is shown.
        populateAdViews(viewHolder, nativeAd);
        NativeRendererHelper.updateExtras(viewHolder.mainView, viewBinder.extras, nativeAd.getExtras());

        setViewHolderVisibility(viewHolder, View.VISIBLE);

    }

    @Override
    public boolean supports(@NonNull BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        // Only static ads are handled; Preconditions rejects a null ad before the type check.
        return nativeAd instanceof StaticNativeAd;
    }

    /**
     * This method attempts to fill out as many fields in the provided viewHolder from the backing
     * ad.
     */
    private void populateAdViews(@NonNull StaticNativeViewHolder viewHolder, StaticNativeAd nativeAd) {
        // A holder without a main view has nothing to fill, so the ad is left unrendered.
        if (viewHolder.mainView == null)
            return;

        // The AdMob layout is used only while the stub is still in the hierarchy; an inflated
        // ViewStub replaces itself in its parent, so the stub can be inflated only once.
        if ((nativeAd instanceof AdMobCustomEvent.AdMobStaticNativeAd) && (viewHolder.mainView.findViewById(R.id.vs_admob) != null)) {

            // We need to switch layout for Admob content ads and install ads.
            viewHolder.mainView.findViewById(R.id.cv_ad_general).setVisibility(View.GONE);
            ViewStub vsAdmob = (ViewStub) viewHolder.mainView.findViewById(R.id.vs_admob);

            final View adView;

            // When an AdMob ad carries both a content ad and an install ad, the content ad wins.
            if (((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeContentAd() != null) {
                vsAdmob.setLayoutResource(R.layout.lockscreen_admob_content_ads_layout);
                adView = vsAdmob.inflate();
                NativeContentAd contentAd = ((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeContentAd();
                // Register view to native ad
                NativeContentAdView nativeContentAdView = (NativeContentAdView) adView.findViewById(R.id.ntadv);
                nativeContentAdView.setHeadlineView(adView.findViewById(R.id.tv_nativeAdTitle));
                nativeContentAdView.setImageView(adView.findViewById(R.id.iv_nativeAdImage));
                nativeContentAdView.setBodyView(adView.findViewById(R.id.tv_nativeAdBody));
                nativeContentAdView.setCallToActionView(adView.findViewById(R.id.tv_nativeCTA));
                // Show native ad views
                ((TextView) nativeContentAdView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView) nativeContentAdView.getBodyView()).setText(contentAd.getBody());
                ((TextView) nativeContentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
                // Only the first image is shown; an empty list leaves the image view unset.
                if (images.size() > 0) {
                    ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }
                // The ad is attached last, after every asset view has been registered and filled.
                nativeContentAdView.setNativeAd(contentAd);
            } else if (((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeAppInstallAd() != null) {
                viewHolder.mainView.findViewById(R.id.cv_ad_general).setVisibility(View.GONE);
                vsAdmob.setLayoutResource(R.layout.lockscreen_admob_install_ads_layout);
                adView = vsAdmob.inflate();
                NativeAppInstallAd installAd = ((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeAppInstallAd();
                // Register view to native ad
                NativeAppInstallAdView nativeInstallAdView = (NativeAppInstallAdView) adView.findViewById(R.id.ntadv);
                nativeInstallAdView.setHeadlineView(adView.findViewById(R.id.tv_nativeAdTitle));
                nativeInstallAdView.setImageView(adView.findViewById(R.id.iv_nativeAdImage));
                nativeInstallAdView.setBodyView(adView.findViewById(R.id.tv_nativeAdBody));
                nativeInstallAdView.setCallToActionView(adView.findViewById(R.id.tv_nativeCTA));
                // Show native ad views
                ((TextView) nativeInstallAdView.getHeadlineView()).setText(installAd.getHeadline());
                ((TextView) nativeInstallAdView.getBodyView()).setText(installAd.getBody());
                ((TextView) nativeInstallAdView.getCallToActionView()).setText(installAd.getCallToAction());
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = installAd.getImages();
                if (images.size() > 0) {
                    ((ImageView) nativeInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }
                nativeInstallAdView.setNativeAd(installAd);
            } else {
                // An AdMob ad with neither format still has the general card hidden but gets no
                // replacement layout.
                adView = null;
            }

            if(adView != null) {
                // Keeps the inflated AdMob view reachable from the main view under the stub's id.
                viewHolder.mainView.setTag(R.id.vs_admob, adView);
                // Hide the privacy icon of the AdMob layouts
                ((ImageView) adView.findViewById(R.id.iv_privacy)).setVisibility(View.GONE);
            }

        } else {
            // Non-AdMob ads, and AdMob ads whose stub is already gone, use the general card.
            showGenericLayout(viewHolder.mainView, R.id.cv_ad_general);
            NativeRendererHelper
                    .addTextView(viewHolder.titleView, nativeAd.getTitle());
            NativeRendererHelper.addTextView(viewHolder.callToActionView, nativeAd.getCallToAction());

            String mainImageUrl = nativeAd.getMainImageUrl();
            String iconUrl = nativeAd.getIconImageUrl();
            Log.d(logTag, "Icon : " + iconUrl);
            Log.d(logTag, "Main : " + mainImageUrl);
            // The main image is loaded with rounded top corners; the icon is loaded without
            // rounding.
            AdSdkHelper.loadImage(mainImageUrl, viewHolder.mainImageView, true, 5, RoundedCornersTransformation.CornerType.TOP, false);
            AdSdkHelper.loadImage(iconUrl, viewHolder.iconImageView, false, 0, RoundedCornersTransformation.CornerType.TOP, false);

            // Layouts without a text view skip the body text entirely.
            if (viewHolder.textView != null) {
                // Text that is empty or only whitespace hides the view instead of showing a blank
                // line.
                if (!TextUtils.isEmpty(nativeAd.getText()) && !TextUtils.isEmpty(nativeAd.getText().trim())) {
                    viewHolder.textView.setVisibility(View.VISIBLE);
                    NativeRendererHelper.addTextView(viewHolder.textView, nativeAd.getText());
                } else {
                    viewHolder.textView.setVisibility(View.GONE);
                }
            }

            TextView duringTextView = viewHolder.titleView;
            TextView afterTextView = viewHolder.textView;
            TextView callToActionView = viewHolder.callToActionView;
            // The privacy icon slot; Facebook ads hide it and may reuse its layout params for the
            // AdChoices view.
            ImageView budgetIcon = (ImageView) viewHolder.mainView.findViewById(R.id.iv_privacy);
            FrameLayout adChoicesPin = (FrameLayout) viewHolder.mainView.findViewById(R.id.fl_fb_ad_choice_container);

            // Restore the generic image layout; the Facebook branch below switches it to a
            // MediaView again when needed.
            restoreMainImage(viewHolder);

            // Flurry, MoPub and unknown networks each get their own privacy drawable, while
            // Facebook uses its own AdChoices view instead.
            if (nativeAd instanceof FlurryStaticNativeAd) {

                addPrivacyInformationIcon(budgetIcon, R.drawable.ad_flurry_budget, nativeAd
                        .getPrivacyInformationIconClickThroughUrl());
                budgetIcon.setVisibility(View.VISIBLE);

            } else if (nativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                budgetIcon.setVisibility(View.GONE);

                // Facebook ads show media in a MediaView, so the plain main image is hidden.
                if (viewHolder.mainImageView != null) {
                    viewHolder.mainImageView.setVisibility(View.GONE);
                }

                RelativeLayout videoContainer = null;
                MediaView mediaView = null;

                if (viewHolder.mainView != null) {
                    videoContainer = (RelativeLayout) viewHolder.mainView.findViewById(R.id.v_video);
                    if (videoContainer != null) {
                        // Clearing the container first keeps repeated renders of the same view
                        // from stacking MediaViews; without a v_video container, mediaView stays
                        // null.
                        videoContainer.removeAllViews();
                        videoContainer.setVisibility(View.VISIBLE);

                        mediaView = new MediaView(viewHolder.mainView.getContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mediaView.setLayoutParams(params);
                        mediaView.setVisibility(View.VISIBLE);
                        videoContainer.addView(mediaView);
                    }
                }

                // The AdChoices view goes into the dedicated container when the layout has one;
                // otherwise it goes into rl_adContent.
                if (adChoicesPin != null) {
                    adChoicesPin.setVisibility(View.VISIBLE);
                    // Passing the container's own layout params makes SdkUtilsAdRenderer add the
                    // AdChoices view with default params.
                    SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) nativeAd).getNativeAd(),
                            viewHolder, adChoicesPin, adChoicesPin.getLayoutParams(), false, true, mediaView, videoContainer);
                } else {

                    ViewGroup rlAdContent = (ViewGroup) viewHolder.mainView.findViewById(R.id.rl_adContent);
                    // Here the privacy icon's layout params are used, so the AdChoices view takes
                    // the position that icon would occupy.
                    SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) nativeAd).getNativeAd(),
                            viewHolder, rlAdContent, budgetIcon.getLayoutParams(), false, true, mediaView, videoContainer);
                }

            } else if (nativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                addPrivacyInformationIcon(budgetIcon, R.drawable.ad_mopub_budget, nativeAd
                        .getPrivacyInformationIconClickThroughUrl());
                budgetIcon.setVisibility(View.VISIBLE);
            } else {
                addPrivacyInformationIcon(budgetIcon, R.drawable.ad_budget_bk, nativeAd
                        .getPrivacyInformationIconClickThroughUrl());
                budgetIcon.setVisibility(View.VISIBLE);
            }

            // Runs after the text views are filled, so an ad that supplied no call to action shows
            // the default string instead of an empty button.
            if (callToActionView != null) {
                if (TextUtils.isEmpty(callToActionView.getText().toString())) {
                    callToActionView.setText(R.string.default_cta_text);
                }
            }
        }
    }

    /**
     * A null main view is skipped silently.
     */
    private void setViewHolderVisibility(final StaticNativeViewHolder viewHolder, final int visibility) {
        if (viewHolder.mainView != null) {
            viewHolder.mainView.setVisibility(visibility);
        }
    }

    /**
     * Sets the privacy icon image and click behaviour; it only makes the icon visible on the click
     * path, so callers set visibility themselves.
     */
    public static void addPrivacyInformationIcon(ImageView iconView, int iconId,
                                                 final String clickThroughUrl) {

        if (iconView != null) {
            // Without a click-through URL the icon is not clickable and shows the generic drawable
            // whatever iconId was passed.
            if (clickThroughUrl == null) {
                iconView.setImageDrawable(null);
                iconView.setOnClickListener(null);
                iconView.setImageResource(R.drawable.ad_budget_bk);
            } else {
                final Context context = iconView.getContext();
                // Without a context, no click listener is attached, but the icon image is still
                // set below.
                if (context != null) {
                    iconView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The URL is resolved on each click, trying the listed actions such as
                            // deep links with fallback or the in-app or native browser.
                            new UrlHandler.Builder().withSupportedUrlActions(
                                    UrlAction.IGNORE_ABOUT_SCHEME,
                                    UrlAction.OPEN_NATIVE_BROWSER,
                                    UrlAction.OPEN_IN_APP_BROWSER,
                                    UrlAction.HANDLE_SHARE_TWEET,
                                    UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                    UrlAction.FOLLOW_DEEP_LINK)
                                    .build().handleUrl(context, clickThroughUrl);

                        }
                    });
                    iconView.setVisibility(View.VISIBLE);
                }
                iconView.setImageResource(iconId);
            }
        }
    }
}
