/*
 * Binds a static native ad to a bottom in-app layout and takes one of two paths depending on the
 * ad. createAdView inflates the binder's layout. renderAdView reuses or builds a
 * StaticNativeViewHolder per view through a weak map, fills it with bindAdContent, applies the
 * extras and shows the root. An AdMob ad whose layout holds a vs_admob stub gets an AdMob content
 * or app-install layout inflated into the stub. Every other ad fills the generic title, body, icon
 * and call-to-action views and gets a privacy badge or a Facebook media setup chosen by network
 * class.
 */
package com.mopub.nativeads;

import android.content.Context;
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
 * Accepts any StaticNativeAd and keeps a holder per rendered view, so recycled views skip repeated
 * child lookups.
 */
public class GeneralInAppBottomNativeAdRenderer extends BaseNativeAdRenderer {

    private static String logTag = GeneralInAppBottomNativeAdRenderer.class.getSimpleName();

    /**
     * Provides the layout to inflate and the ids the holder is built from; both must refer to the
     * same layout.
     */
    private ViewBinder viewBinder;
    /**
     * Replaced on every createAdView call by the context of that inflation.
     */
    private Context context;

    /**
     * Weakly keyed by view, so a holder disappears from the cache once its view is garbage
     * collected.
     */
    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> viewHolders;

    /**
     * Stores the binder only; views are created later by createAdView.
     */
    public GeneralInAppBottomNativeAdRenderer(final ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        this.viewHolders = new WeakHashMap<View, StaticNativeViewHolder>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        this.context = context;
        // Inflated with attachToRoot false: the parent supplies layout params, but adding the view
        // to a parent is left to the caller.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(final View view, final StaticNativeAd staticNativeAd) {
        // Builds the holder only the first time a view is seen; later renders of the same view
        // reuse it.
        StaticNativeViewHolder nativeAdViewHolder = viewHolders.get(view);
        if (nativeAdViewHolder == null) {
            nativeAdViewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            viewHolders.put(view, nativeAdViewHolder);
        }

        // Data is bound and extras applied before the root is made visible, so the new ad's
        // content is in place first.
        bindAdContent(nativeAdViewHolder, staticNativeAd);
        NativeRendererHelper.updateExtras(nativeAdViewHolder.mainView, viewBinder.extras,
                staticNativeAd.getExtras());

        setContainerVisibility(nativeAdViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        // Throws on a null ad rather than answering false; the type check accepts every
        // StaticNativeAd subclass.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }

    private void bindAdContent(final StaticNativeViewHolder nativeAdViewHolder, final StaticNativeAd staticNativeAd) {
        ImageView imageView;

        // Nothing is bound when the holder has no root view.
        if (nativeAdViewHolder.mainView != null) {
            // Both conditions are needed: an AdMob ad whose layout lacks the vs_admob stub is
            // rendered through the generic path instead.
            if (staticNativeAd instanceof AdMobCustomEvent.AdMobStaticNativeAd &&
                    nativeAdViewHolder.mainView.findViewById(R.id.vs_admob) != null) {
                // The generic card is hidden up front, so it stays hidden even if the AdMob ad has
                // neither kind of ad and nothing is inflated.
                nativeAdViewHolder.mainView.findViewById(R.id.cv_ad_general).setVisibility(View.GONE);

                ViewStub viewStub = (ViewStub) nativeAdViewHolder.mainView.findViewById(R.id.vs_admob);
                View win = null;
                // Content ads take priority: an ad holding both a content ad and an app-install ad
                // is shown as a content ad.
                if (((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeContentAd() != null) {

                    // Sets which layout the stub becomes; inflate then puts that layout in the
                    // stub's place in the parent.
                    viewStub.setLayoutResource(R.layout.general_in_app_bottom_admob_content_ad_layout);
                    win = viewStub.inflate();

                    final NativeContentAd nativeAd = ((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeContentAd();
                    NativeContentAdView adView = (NativeContentAdView)win.findViewById(R.id.ntadv);
                    adView.setHeadlineView(win.findViewById(R.id.tv_nativeAdTitle));
                    // In this layout the AdMob image goes into iv_nativeAdImage; the headline,
                    // body and call-to-action ids must also exist, because their views are cast
                    // and written below.
                    adView.setImageView(win.findViewById(R.id.iv_nativeAdImage));
                    adView.setBodyView(win.findViewById(R.id.tv_nativeAdBody));
                    adView.setCallToActionView(win.findViewById(R.id.tv_nativeCTA));

                    // Populate the ad view with the ad assets.
                    ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
                    ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    // Shows the first image only; with an empty list the image view keeps what the
                    // layout gives it.
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    // Runs after every asset view is registered and filled, so the AdMob view
                    // receives the ad with its assets already in place.
                    adView.setNativeAd(nativeAd);
                }else if (((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeAppInstallAd() != null) {
                    // Hides cv_ad_general again; it is already hidden above, so this has no extra
                    // effect.
                    nativeAdViewHolder.mainView.findViewById(R.id.cv_ad_general).setVisibility(View.GONE);
                    // Mirrors the content path with the app-install layout and
                    // NativeAppInstallAdView.
                    viewStub.setLayoutResource(R.layout.general_in_app_bottom_admob_install_ad_layout);
                    win = viewStub.inflate();

                    final NativeAppInstallAd nativeAd = ((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeAppInstallAd();
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) win.findViewById(R.id.ntadv);
                    adView.setHeadlineView(win.findViewById(R.id.tv_nativeAdTitle));
                    adView.setImageView(win.findViewById(R.id.iv_nativeAdImage));
                    adView.setBodyView(win.findViewById(R.id.tv_nativeAdBody));
                    adView.setCallToActionView(win.findViewById(R.id.tv_nativeCTA));

                    // Populate the ad view with the ad assets.
                    ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
                    ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    adView.setNativeAd(nativeAd);

                }
                // Keeps the inflated layout as a tag on the root under the vs_admob id, so it can
                // be reached from the root after the stub has been replaced.
                if (win != null) {
                    nativeAdViewHolder.mainView.setTag(R.id.vs_admob, win);
                    imageView = (ImageView) win.findViewById(R.id.iv_privacy) ;
                }
            }else {
                // Unlike the call-log renderer, this passes only the card id to the base class
                // helper.
                showGenericLayout(nativeAdViewHolder.mainView, R.id.cv_ad_general);
                NativeRendererHelper.addTextView(nativeAdViewHolder.titleView,
                        staticNativeAd.getTitle());
                NativeRendererHelper.addTextView(nativeAdViewHolder.callToActionView,
                        staticNativeAd.getCallToAction());

                // Logs the icon URL at debug level, then loads it into the icon view through
                // AdSdkHelper with the fixed flags and top corner type.
                String imgUrl = staticNativeAd.getIconImageUrl();
                Log.d(logTag, "Icon : " + imgUrl);
                AdSdkHelper.loadImage(
                        imgUrl,
                        nativeAdViewHolder.iconImageView,
                        false,
                        0,
                        RoundedCornersTransformation.CornerType.TOP,
                        false);

                if (nativeAdViewHolder.textView != null) {
                    // Whitespace-only text counts as empty: for "\n " trim gives "" and the row is
                    // set to GONE, and null takes the same branch.
                    if (!TextUtils.isEmpty(staticNativeAd.getText()) && !TextUtils.isEmpty(staticNativeAd.getText().trim())) {
                        nativeAdViewHolder.textView.setVisibility(View.VISIBLE);
                        NativeRendererHelper.addTextView(nativeAdViewHolder.textView,
                                staticNativeAd.getText());
                    } else {
                        // Collapsed by visibility; the branch above shows it again when text
                        // arrives.
                        nativeAdViewHolder.textView.setVisibility(View.GONE);
                    }
                }

                final TextView title = nativeAdViewHolder.titleView;
                final TextView body = nativeAdViewHolder.textView;
                final TextView cta = nativeAdViewHolder.callToActionView;
                // Optional views found by id on each render; any of them can be missing from the
                // layout.
                final ImageView privacy = (ImageView) nativeAdViewHolder.mainView.findViewById(R.id.iv_privacy) ;
                final FrameLayout adChoice = (FrameLayout) nativeAdViewHolder.mainView.findViewById(R.id.fl_fb_ad_choice_container);
                final ImageView close = (ImageView)nativeAdViewHolder.mainView.findViewById(R.id.iv_close);
                // The close button is optional; when present its click goes to the base class's
                // adListener, and it gets the CALL_FILTER_BIG_AD close padding.
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adListener.onAdClosed();
                        }
                    });
                    applyIconPadding(close);
                }

                // Called before the network checks, and the Facebook branch can hide the main
                // image again afterwards.
                restoreMainImage(nativeAdViewHolder);

                // Picks the badge by network class: Flurry, MoPub and any other network get their
                // own drawables here, while Facebook ads skip the badge for an ad-choice and media
                // setup.
                if (staticNativeAd instanceof FlurryStaticNativeAd) {
                    GeneralInAppBottomNativeAdRenderer.addPrivacyInformationIcon(
                            privacy,
                            R.drawable.ad_flurry_budget,
                            staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    privacy.setVisibility(View.VISIBLE);
                } else if (staticNativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                    // Facebook ads hide the badge and the static main image and show their media
                    // in a MediaView instead.
                    privacy.setVisibility(View.GONE);
                    if (nativeAdViewHolder.mainImageView != null) {
                        nativeAdViewHolder.mainImageView.setVisibility(View.GONE);
                    }

                    RelativeLayout video = null;
                    MediaView mediaView = null;
                    if (nativeAdViewHolder.mainView != null) {
                        video = (RelativeLayout) nativeAdViewHolder.mainView.findViewById(R.id.v_video);
                        if (video != null) {
                            // Clears earlier children so that a recycled view holds only one
                            // MediaView.
                            video.removeAllViews();
                            video.setVisibility(View.VISIBLE);

                            // The MediaView is sized to fill v_video; without a v_video in the
                            // layout, both video and mediaView are passed on as null.
                            mediaView = new MediaView(nativeAdViewHolder.mainView.getContext());
                            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                            mediaView.setVisibility(View.VISIBLE);
                            video.addView(mediaView);
                        }
                    }

                    // The ad-choice container, when present, is shown and used with its own layout
                    // params; otherwise rl_adContent is used with the privacy badge's params.
                    if (adChoice != null) {
                        adChoice.setVisibility(View.VISIBLE);
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) staticNativeAd).getNativeAd(), nativeAdViewHolder,
                                adChoice, adChoice.getLayoutParams(), false, true,  mediaView, video);
                    } else {
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) staticNativeAd).getNativeAd(), nativeAdViewHolder,
                                (ViewGroup) nativeAdViewHolder.mainView.findViewById(R.id.rl_adContent), privacy.getLayoutParams(), false, true,  mediaView, video);
                    }
                } else if (staticNativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                    GeneralInAppBottomNativeAdRenderer.addPrivacyInformationIcon(
                            privacy,
                            R.drawable.ad_mopub_budget,
                            staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    privacy.setVisibility(View.VISIBLE);
                } else {
                    GeneralInAppBottomNativeAdRenderer.addPrivacyInformationIcon(
                            privacy,
                            R.drawable.ad_budget_bk,
                            staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    privacy.setVisibility(View.VISIBLE);
                }

                // After all branches, an empty call-to-action button falls back to
                // default_cta_text.
                if (cta != null && TextUtils.isEmpty(cta.getText().toString())) {
                    cta.setText(R.string.default_cta_text);
                }
            }
        }
    }

    /**
     * Skips the holder when it has no root view.
     */
    private void setContainerVisibility(final StaticNativeViewHolder nativeAdViewHolder, final int visibility) {
        if (nativeAdViewHolder.mainView != null) {
            nativeAdViewHolder.mainView.setVisibility(visibility);
        }
    }

    private void applyIconPadding(final ImageView iv) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        // Converts the configured close-icon padding for CALL_FILTER_BIG_AD from dp to pixels and
        // uses it on all four sides.
        int padding = SdkUtilsAdRenderer.dp2px(iv.getContext(),
                AdSdkHelper.getCloseIconPadding(AdUnit.CALL_FILTER_BIG_AD));
        iv.setPadding(padding, padding, padding, padding);
        iv.setLayoutParams(params);
    }

    /**
     * Static helper; a null image view makes it do nothing.
     */
    public static void addPrivacyInformationIcon(
            final ImageView imageView,
            final int resourceId,
            final String clickThroughUrl) {
        if (imageView != null) {
            // A null URL clears any listener and shows ad_budget_bk, ignoring resourceId and
            // leaving visibility as it was.
            if (clickThroughUrl == null) {
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
                imageView.setImageResource(R.drawable.ad_budget_bk);
            } else {
                // The context is captured for the click; if it is null, no listener is set and
                // visibility is untouched, but the badge image is still applied.
                final Context context = imageView.getContext();
                if (context != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Each click builds a fresh handler that, depending on the URL,
                            // ignores about: links, opens a native or in-app browser, handles
                            // share-tweet links or follows deep links.
                            final UrlHandler urlHandler = new UrlHandler.Builder()
                                    .withSupportedUrlActions(
                                            UrlAction.IGNORE_ABOUT_SCHEME,
                                            UrlAction.OPEN_NATIVE_BROWSER,
                                            UrlAction.OPEN_IN_APP_BROWSER,
                                            UrlAction.HANDLE_SHARE_TWEET,
                                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                            UrlAction.FOLLOW_DEEP_LINK)
                                    .build();
                            urlHandler.handleUrl(context, clickThroughUrl);
                        }
                    });
                    imageView.setVisibility(View.VISIBLE);
                }
                // Applied in both cases, whether or not a context was available.
                imageView.setImageResource(resourceId);
            }
        }
    }

}
