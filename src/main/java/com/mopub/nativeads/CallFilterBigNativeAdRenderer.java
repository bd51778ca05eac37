/*
 * Renders a static native ad into a call-filter layout that is inflated from the binder's layout
 * id. renderAdView reuses one cached view holder per root view, fills in the content, applies the
 * binder extras and then shows the root. An AdMob ad whose layout has the vs_admob stub hides the
 * generic block. It then inflates a content-ad or install-ad layout into that stub and binds it to
 * the Google ad view. Any other ad fills the generic block's text, images and call-to-action, then
 * sets up a privacy badge or, for Facebook ads, a MediaView. Every close button wired here calls
 * onAdClosed on the inherited adListener.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.evberia.adsdk.config.AdUnit;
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
 * Renderer for the big call-filter ad slot; the ViewBinder supplies both the layout id and the
 * view ids the holder resolves.
 */
public class CallFilterBigNativeAdRenderer extends BaseNativeAdRenderer {

    private static String logTag = CallFilterBigNativeAdRenderer.class.getSimpleName();
    /**
     * Set on each createAdView call to the context that inflated the latest ad view.
     */
    private Context context = null;
    private final ViewBinder viewBinder;

    /**
     * Weak keys let a holder be dropped once its root view is garbage-collected, so recycled views
     * are not kept alive by the cache.
     */
    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> viewHolders;

    public CallFilterBigNativeAdRenderer(final ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        this.viewHolders = new WeakHashMap<>();
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        this.context = context;
        // attachToRoot is false, so the caller must add the returned view to the parent itself.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd nativeAd) {
        StaticNativeViewHolder nativeAdViewHolder;
        // A recycled root view already has a holder, so its child views are found once rather than
        // on every render.
        nativeAdViewHolder = viewHolders.get(view);
        if (nativeAdViewHolder == null) {
            nativeAdViewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            viewHolders.put(view, nativeAdViewHolder);
        }
        // Content is filled before extras and visibility, so the root only becomes visible once
        // its views are populated.
        renderAdContent(nativeAdViewHolder, nativeAd);
        NativeRendererHelper.updateExtras(nativeAdViewHolder.mainView, viewBinder.extras, nativeAd.getExtras());
        setRootVisibility(nativeAdViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        // A null ad throws here instead of returning false.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }

    private void renderAdContent(final StaticNativeViewHolder nativeAdViewHolder, StaticNativeAd nativeAd) {

        if(nativeAdViewHolder.mainView != null) {

            // Both conditions must hold; an AdMob ad in a layout without the stub goes to the
            // generic branch instead. ViewStub.inflate removes the stub from its parent, so a
            // later render of the same view finds vs_admob only if the inflated layout carries
            // that id.
            if (nativeAd instanceof AdMobCustomEvent.AdMobStaticNativeAd &&
                    nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.vs_admob) != null) {
                nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.rl_call_filter_general_ad).setVisibility(View.GONE);

                ViewStub vsAdmob = (ViewStub)nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.vs_admob);
                View layout = null;
                // When an AdMob ad exposes both formats, the content ad wins because it is checked
                // first.
                if(((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeContentAd() != null) {
                    vsAdmob.setLayoutResource(com.evberia.adsdk.R.layout.callfilter_main_admob_content_ad_layout);
                    layout = vsAdmob.inflate();

                    NativeContentAd admobNativeAd = ((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeContentAd();
                    // Registering each asset view with the ad view lets the SDK attribute clicks
                    // on those views to the ad.
                    NativeContentAdView adView = (NativeContentAdView) layout.findViewById(com.evberia.adsdk.R.id.admob_native_ad_container);

                    adView.setHeadlineView(layout.findViewById(com.evberia.adsdk.R.id.tv_nativeAdTitle));
                    adView.setImageView(layout.findViewById(com.evberia.adsdk.R.id.iv_nativeAdImage));
                    adView.setBodyView(layout.findViewById(com.evberia.adsdk.R.id.tv_nativeAdBody));
                    adView.setCallToActionView(layout.findViewById(com.evberia.adsdk.R.id.tv_nativeCTA));

                    // The content layout must contain iv_close, since the view is used here
                    // without a null check.
                    ImageView imgClose = (ImageView) layout.findViewById(com.evberia.adsdk.R.id.iv_close);
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            CallFilterBigNativeAdRenderer.this.adListener.onAdClosed();
                        }
                    });

                    ((TextView) adView.getHeadlineView()).setText(admobNativeAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(admobNativeAd.getBody());
                    ((TextView) adView.getCallToActionView()).setText(admobNativeAd.getCallToAction());
                    // With an empty image list the image view keeps whatever the layout gave it.
                    List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = admobNativeAd.getImages();
                    if(imageList.size() > 0)
                        ((ImageView) adView.getImageView()).setImageDrawable(imageList.get(0).getDrawable());

                    // Called after every asset view is registered and filled, so the SDK sees the
                    // finished views.
                    adView.setNativeAd(admobNativeAd);

                } else if (((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeAppInstallAd() != null) {
                    nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.rl_call_filter_general_ad).setVisibility(View.GONE);

                    vsAdmob.setLayoutResource(com.evberia.adsdk.R.layout.callfilter_main_admob_install_ad_layout);
                    layout = vsAdmob.inflate();
                    
                    NativeAppInstallAd admobNativeAd = ((AdMobCustomEvent.AdMobStaticNativeAd) nativeAd).getNativeAppInstallAd();
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) layout.findViewById(com.evberia.adsdk.R.id.admob_native_ad_container);
                    adView.setHeadlineView(layout.findViewById(com.evberia.adsdk.R.id.tv_nativeAdTitle));
                    adView.setImageView(layout.findViewById(com.evberia.adsdk.R.id.iv_nativeAdImage));
                    adView.setBodyView(layout.findViewById(com.evberia.adsdk.R.id.tv_nativeAdBody));
                    adView.setCallToActionView(layout.findViewById(com.evberia.adsdk.R.id.tv_nativeCTA));

                    ImageView imgClose = (ImageView) layout.findViewById(com.evberia.adsdk.R.id.iv_close);

                    if(imgClose != null) {
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                CallFilterBigNativeAdRenderer.this.adListener.onAdClosed();
                            }
                        });

                        // Only the install layout gets the configured close padding here.
                        setClosePadding(imgClose);
                    }

                    ((TextView) adView.getHeadlineView()).setText(admobNativeAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(admobNativeAd.getBody());
                    ((TextView) adView.getCallToActionView()).setText(admobNativeAd.getCallToAction());
                    List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = admobNativeAd.getImages();
                    if(imageList.size() > 0)
                        ((ImageView) adView.getImageView()).setImageDrawable(imageList.get(0).getDrawable());

                    adView.setNativeAd(admobNativeAd);
                }

                // Layout stays null when the AdMob ad has neither format; the generic block is
                // then already hidden and the stub is left uninflated, so nothing is shown.
                if(layout != null) {
                    // Keeps the inflated AdMob layout on the root view under the stub's id as a
                    // tag.
                    nativeAdViewHolder.mainView.setTag(com.evberia.adsdk.R.id.vs_admob, layout);
                    ImageView imgPrivacy = (ImageView) layout.findViewById(com.evberia.adsdk.R.id.iv_privacy);
                }

            } else {
                // The generic block is shown here because an earlier AdMob render of this recycled
                // view may have hidden it.
                showGenericLayout(nativeAdViewHolder.mainView, com.evberia.adsdk.R.id.rl_call_filter_general_ad);
                NativeRendererHelper.addTextView(nativeAdViewHolder.titleView, nativeAd.getTitle());
                NativeRendererHelper.addTextView(nativeAdViewHolder.callToActionView, nativeAd.getCallToAction());

                String mainImageUrlStr = nativeAd.getMainImageUrl();
                String iconImageUrlStr   = nativeAd.getIconImageUrl();

                Log.d(logTag, "Icon : " + iconImageUrlStr);
                Log.d(logTag, "Main : " + mainImageUrlStr);

                // The main image passes true, 5 and CornerType.TOP, while the icon passes false
                // and 0, so only the main image is loaded with those corner settings.
                AdSdkHelper.loadImage(mainImageUrlStr, nativeAdViewHolder.mainImageView, true, 5, RoundedCornersTransformation.CornerType.TOP, false);
                AdSdkHelper.loadImage(iconImageUrlStr, nativeAdViewHolder.iconImageView, false, 0, RoundedCornersTransformation.CornerType.TOP, false);

                if (nativeAdViewHolder.textView != null) {
                    // Whitespace-only text such as "  " trims to empty and is treated as missing.
                    // TextView.setHeight(0) pins both min and max height to 0, which collapses the
                    // view without hiding it.
                    if (TextUtils.isEmpty(nativeAd.getText()) || TextUtils.isEmpty(nativeAd.getText().trim())) {
                        nativeAdViewHolder.textView.setHeight(0);

                    } else {
                        nativeAdViewHolder.textView.setVisibility(View.VISIBLE);
                        // A max height of 0 can only come from that collapse, so both bounds are
                        // reset before the new text is set.
                        if (nativeAdViewHolder.textView.getMaxHeight() == 0) {
                            // Undoes the collapse of an earlier blank-text ad.
                            nativeAdViewHolder.textView.setMinHeight(0);
                            nativeAdViewHolder.textView.setMaxHeight(Integer.MAX_VALUE);
                        }
                        NativeRendererHelper.addTextView(nativeAdViewHolder.textView, nativeAd.getText());

                    }
                }

                final TextView titleView = nativeAdViewHolder.titleView;
                final TextView textView = nativeAdViewHolder.textView;
                final TextView callToActionView = nativeAdViewHolder.callToActionView;
                // The privacy icon is used without a null check in the Flurry, Facebook-fallback,
                // MoPub and default branches, so the layout must contain iv_privacy.
                ImageView imgPrivacy = (ImageView) nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.iv_privacy);
                // The ad-choice container is optional; its absence picks the fallback container
                // for Facebook ads below.
                FrameLayout flAdChoice = (FrameLayout) nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.fl_fb_ad_choice_container);
                ImageView imgClose = (ImageView) nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.iv_close);

                if(imgClose != null) {
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            CallFilterBigNativeAdRenderer.this.adListener.onAdClosed();
                        }
                    });

                    setClosePadding(imgClose);
                }

                // On a recycled view a previous Facebook ad may have hidden the main image and
                // filled the video container. Any other ad therefore restores the image and
                // empties and hides that container.
                if (!(nativeAd instanceof FacebookNative.FacebookStaticNativeAd)) {
                    if (nativeAdViewHolder.mainImageView != null)
                        nativeAdViewHolder.mainImageView.setVisibility(View.VISIBLE);
                    View vOldVideo = nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.v_video);
                    // instanceof is false for null, so a layout without v_video skips this
                    // cleanup.
                    if (vOldVideo instanceof ViewGroup) {
                        ((ViewGroup) vOldVideo).removeAllViews();
                        vOldVideo.setVisibility(View.GONE);
                    }
                }

                if (nativeAd instanceof FlurryStaticNativeAd) {
                    // Flurry ads get their own badge drawable, which is used only when a
                    // click-through URL exists; otherwise the default badge is shown.
                    addPrivacyInformationIcon(imgPrivacy, com.evberia.adsdk.R.drawable.ad_flurry_budget, nativeAd.getPrivacyInformationIconClickThroughUrl());
                    imgPrivacy.setVisibility(View.VISIBLE);

                } else if (nativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                    // Facebook ads supply their own ad-choice view, so the generic privacy icon is
                    // hidden.
                    imgPrivacy.setVisibility(View.GONE);

                    RelativeLayout vVideo = null;
                    MediaView videoView = null;

                    if(nativeAdViewHolder.mainImageView != null)
                        nativeAdViewHolder.mainImageView.setVisibility(View.GONE);

                    if (nativeAdViewHolder.mainView != null) {
                        // Here v_video must be a RelativeLayout, because the cast would fail
                        // otherwise, while the cleanup above accepts any ViewGroup.
                        vVideo = (RelativeLayout) nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.v_video);
                        if (vVideo != null) {
                            vVideo.removeAllViews();
                            vVideo.setVisibility(View.VISIBLE);

                            // A fresh MediaView is created each render after removeAllViews, so
                            // the container never holds more than one.
                            videoView = new MediaView(nativeAdViewHolder.mainView.getContext());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            videoView.setLayoutParams(params);
                            videoView.setVisibility(View.VISIBLE);
                            vVideo.addView(videoView);
                        }
                    }

                    // The ad-choice container is passed along with its own layout params; without
                    // it, rl_adContent is used with the privacy icon's params.
                    if(flAdChoice != null) {
                        flAdChoice.setVisibility(View.VISIBLE);
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) nativeAd).getNativeAd(),
                                nativeAdViewHolder, flAdChoice, flAdChoice.getLayoutParams(),
                                false, true, videoView, vVideo);

                    } else {
                        ViewGroup fbAdContainer = (ViewGroup) nativeAdViewHolder.mainView.findViewById(com.evberia.adsdk.R.id.rl_adContent);
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) nativeAd).getNativeAd(),
                                nativeAdViewHolder, fbAdContainer,
                                imgPrivacy.getLayoutParams(), false, true, videoView, vVideo);

                    }

                } else if (nativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                    // MoPub ads get the MoPub badge drawable under the same null-URL rule as the
                    // other networks.
                    addPrivacyInformationIcon(imgPrivacy, com.evberia.adsdk.R.drawable.ad_mopub_budget, nativeAd.getPrivacyInformationIconClickThroughUrl());
                    imgPrivacy.setVisibility(View.VISIBLE);

                } else {
                    // Any other network falls back to the default badge drawable.
                    addPrivacyInformationIcon(imgPrivacy, com.evberia.adsdk.R.drawable.ad_budget_bk, nativeAd.getPrivacyInformationIconClickThroughUrl());
                    imgPrivacy.setVisibility(View.VISIBLE);

                }

                // Fall back to the default call-to-action text when the ad provides none
                if (callToActionView != null && TextUtils.isEmpty(callToActionView.getText().toString()))
                    callToActionView.setText(com.evberia.adsdk.R.string.default_cta_text);

            }
        }
    }

    /**
     * A holder whose main view is missing leaves visibility untouched.
     */
    private void setRootVisibility(final StaticNativeViewHolder nativeAdViewHolder, int visible) {
        if(nativeAdViewHolder.mainView != null)
            nativeAdViewHolder.mainView.setVisibility(visible);
    }

    // Applies the close button padding configured for the big call filter ad unit
    private void setClosePadding(ImageView imgClose) {
        // The existing params object is read back and set again after padding, so the view is laid
        // out again with the new padding.
        ViewGroup.LayoutParams lp = imgClose.getLayoutParams();
        // The configured padding is in dp; for example, 8 dp at a density of 2.0 becomes 16 px on
        // each side.
        int closePadding = SdkUtilsAdRenderer.dp2px(imgClose.getContext(), AdSdkHelper.getCloseIconPadding(AdUnit.CALL_FILTER_BIG_AD));
        imgClose.setPadding(closePadding, closePadding, closePadding, closePadding);
        imgClose.setLayoutParams(lp);
    }

    /**
     * Sets the badge drawable and makes a click open the privacy URL. A null view does nothing.
     */
    public static void addPrivacyInformationIcon(ImageView privacyInformationIconImageView, int fbResId, String privacyUri) {

        if (privacyInformationIconImageView != null) {
            // Without a URL the listener is cleared and the default badge is set, and the method
            // returns before fbResId is applied. Every network therefore shows the default badge
            // when its URL is null.
            if (privacyUri == null) {
                privacyInformationIconImageView.setImageDrawable((Drawable) null);
                privacyInformationIconImageView.setOnClickListener(null);
                privacyInformationIconImageView.setImageResource(com.evberia.adsdk.R.drawable.ad_budget_bk);
                return;
            }

            // Held in a final local so the click listener can capture it.
            final Context context;
            context = privacyInformationIconImageView.getContext();

            // With a null context, no listener is attached and visibility is left unchanged, but
            // the drawable below is still set.
            if (context != null) {
                privacyInformationIconImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        (new UrlHandler.Builder()).withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME, UrlAction.OPEN_NATIVE_BROWSER, UrlAction.OPEN_IN_APP_BROWSER, UrlAction.HANDLE_SHARE_TWEET, UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.FOLLOW_DEEP_LINK).build().handleUrl(context, privacyUri);
                    }
                });

                privacyInformationIconImageView.setVisibility(View.VISIBLE);
            }

            // Set last, so it replaces any earlier drawable on this view.
            privacyInformationIconImageView.setImageResource(fbResId);

        }
    }
}
