/*
 * Renders a static native ad into an inflated layout and takes one of two display paths depending
 * on the ad. createAdView inflates the binder's layout. renderAdView finds or builds a
 * StaticNativeViewHolder for that view and caches it in a weak map. It then fills the holder
 * through bindAdContent, copies the extras and makes the root visible. An AdMob ad in a layout
 * that has a vs_admob stub gets an AdMob content or app-install layout inflated into that stub;
 * any other ad fills the generic holder views and gets a privacy badge, or a Facebook media
 * container, chosen by its network class.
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
 * Supports any StaticNativeAd and keeps one binder plus one holder per ad view between renders, so
 * a single renderer can serve several recycled ad views.
 */
public class CallLogStickyNativeAdRenderer extends BaseNativeAdRenderer {

    private static String logTag = CallLogStickyNativeAdRenderer.class.getSimpleName();

    /**
     * Layout id and child view ids, used both to inflate the view and to find its children; the
     * binder must describe the same layout that createAdView inflates.
     */
    private ViewBinder viewBinder;
    /**
     * Overwritten by each createAdView call with the context of the most recent inflation.
     */
    private Context context;

    /**
     * Holders keyed by ad view; the weak keys let an entry drop out once its view is garbage
     * collected, so the cache does not keep a discarded view alive.
     */
    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> viewHolders;

    /**
     * Only stores the binder; nothing is inflated until createAdView is called.
     */
    public CallLogStickyNativeAdRenderer(final ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        this.viewHolders = new WeakHashMap<View, StaticNativeViewHolder>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        this.context = context;
        // attachToRoot is false, so the view gets layout params from the parent but the caller
        // must add it to a parent itself.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(final View view, final StaticNativeAd staticNativeAd) {
        // A view rendered before reuses its holder, so the binder's child lookups run once per
        // view rather than once per render.
        StaticNativeViewHolder nativeAdViewHolder = viewHolders.get(view);
        if (nativeAdViewHolder == null) {
            nativeAdViewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            viewHolders.put(view, nativeAdViewHolder);
        }

        // Content is bound before the extras and before the root is shown, so the view becomes
        // visible only after the new ad's data is in place.
        bindAdContent(nativeAdViewHolder, staticNativeAd);
        NativeRendererHelper.updateExtras(nativeAdViewHolder.mainView, viewBinder.extras,
                staticNativeAd.getExtras());

        setContainerVisibility(nativeAdViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        // A null ad fails this check instead of returning false; any StaticNativeAd subclass is
        // accepted, whatever its network.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }

    private void bindAdContent(final StaticNativeViewHolder nativeAdViewHolder, final StaticNativeAd staticNativeAd) {
        ImageView imageView;

        // With no root view in the holder nothing is bound, and setContainerVisibility skips it
        // too.
        if (nativeAdViewHolder.mainView != null) {
            // The AdMob path needs both an AdMob ad and a vs_admob stub in the layout; an AdMob ad
            // in a layout without the stub takes the generic path below.
            if (staticNativeAd instanceof AdMobCustomEvent.AdMobStaticNativeAd &&
                    nativeAdViewHolder.mainView.findViewById(R.id.vs_admob) != null) {

                // The generic card is hidden so that only the inflated AdMob layout shows in its
                // place.
                nativeAdViewHolder.mainView.findViewById(R.id.cv_ad_general).setVisibility(View.GONE);
                ViewStub viewStub = (ViewStub) nativeAdViewHolder.mainView.findViewById(R.id.vs_admob);
                // Stays null when the AdMob ad holds neither a content ad nor an app-install ad;
                // then nothing is inflated and the generic card stays hidden.
                View win = null;
                // The content ad is checked first, so an ad that holds both kinds is shown as a
                // content ad.
                if (((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeContentAd() != null) {

                    // The layout resource must be set before inflate, which replaces the stub in
                    // its parent with the inflated layout.
                    viewStub.setLayoutResource(R.layout.call_log_sticky_admob_content_ad);
                    win = viewStub.inflate();

                    final NativeContentAd nativeAd = ((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeContentAd();
                    // Each asset view is registered with the NativeContentAdView before any text
                    // is set, because the getters below return these registered views; the layout
                    // must contain every one of these ids for the casts and setText calls to work.
                    NativeContentAdView adView = (NativeContentAdView)win.findViewById(R.id.ntadv);
                    adView.setHeadlineView(win.findViewById(R.id.tv_nativeAdTitle));
                    adView.setImageView(win.findViewById(R.id.iv_nativeAdIcon));
                    adView.setBodyView(win.findViewById(R.id.tv_nativeAdBody));
                    adView.setCallToActionView(win.findViewById(R.id.tv_nativeCTA));

                    // Populate the ad view with the ad assets.
                    ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
                    ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    // Only the first image is shown; an empty list leaves the icon view as the
                    // layout defines it.
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    // The ad is handed to the AdMob view last, after every asset view is
                    // registered and filled.
                    adView.setNativeAd(nativeAd);
                }else if (((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeAppInstallAd() != null) {
                    // Only the app-install path hides rl_call_filter_general_ad; the content path
                    // leaves it as it is.
                    nativeAdViewHolder.mainView.findViewById(R.id.rl_call_filter_general_ad).setVisibility(View.GONE);
                    // Same steps as the content path, with the app-install layout and view class.
                    viewStub.setLayoutResource(R.layout.call_log_sticky_admob_install_ad);
                    win = viewStub.inflate();

                    final NativeAppInstallAd nativeAd = ((AdMobCustomEvent.AdMobStaticNativeAd)staticNativeAd).getNativeAppInstallAd();
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) win.findViewById(R.id.ntadv);
                    adView.setHeadlineView(win.findViewById(R.id.tv_nativeAdTitle));
                    adView.setImageView(win.findViewById(R.id.iv_nativeAdIcon));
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

                // The inflated view is stored as a tag on the root under the stub's id, so it can
                // be reached from the root after the stub has left the hierarchy.
                if (win != null) {
                    nativeAdViewHolder.mainView.setTag(R.id.vs_admob, win);
                    imageView = (ImageView) win.findViewById(R.id.iv_privacy) ;
                }
            }else {


                // Passes the base class helper both the card id and the rl_call_filter_general_ad
                // id, the two containers the AdMob paths hide.
                showGenericLayout(nativeAdViewHolder.mainView, R.id.cv_ad_general, R.id.rl_call_filter_general_ad);
                NativeRendererHelper.addTextView(nativeAdViewHolder.titleView,
                        staticNativeAd.getTitle());
                NativeRendererHelper.addTextView(nativeAdViewHolder.callToActionView,
                        staticNativeAd.getCallToAction());

                // The icon is loaded by URL through AdSdkHelper with the fixed arguments below,
                // and the URL is logged first at debug level.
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
                    // The body is shown only when it has a non-space character: "  " trims to
                    // empty and hides the row, and null takes the hidden branch as well.
                    if (!TextUtils.isEmpty(staticNativeAd.getText()) && !TextUtils.isEmpty(staticNativeAd.getText().trim())) {
                        nativeAdViewHolder.textView.setVisibility(View.VISIBLE);
                        NativeRendererHelper.addTextView(nativeAdViewHolder.textView,
                                staticNativeAd.getText());
                    } else {
                        // The row is collapsed by visibility; the branch above shows it again
                        // when a later ad has text.
                        nativeAdViewHolder.textView.setVisibility(View.GONE);
                    }
                }

                final TextView title = nativeAdViewHolder.titleView;
                final TextView body = nativeAdViewHolder.textView;
                final TextView cta = nativeAdViewHolder.callToActionView;
                // Optional views looked up by id on each render; the layout may lack any of them.
                final ImageView privacy = (ImageView) nativeAdViewHolder.mainView.findViewById(R.id.iv_privacy) ;
                final FrameLayout adChoice = (FrameLayout) nativeAdViewHolder.mainView.findViewById(R.id.fl_fb_ad_choice_container);
                final ImageView close = (ImageView)nativeAdViewHolder.mainView.findViewById(R.id.iv_close);
                // When the layout has a close button, it reports closing through the base class's
                // adListener and gets the close-icon padding.
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adListener.onAdClosed();
                        }
                    });
                    applyIconPadding(close);
                }

                // Runs before the network branches, and the Facebook branch can hide the main
                // image again afterwards.
                restoreMainImage(nativeAdViewHolder);

                // The badge is chosen by network class: Flurry and MoPub ads get their own
                // drawables, Facebook ads get an ad-choice and media setup instead, and every
                // other ad gets ad_budget_bk.
                if (staticNativeAd instanceof FlurryStaticNativeAd) {
                    CallLogStickyNativeAdRenderer.addPrivacyInformationIcon(
                            privacy,
                            R.drawable.ad_flurry_budget,
                            staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    privacy.setVisibility(View.VISIBLE);
                } else if (staticNativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                    // Facebook ads hide both the privacy badge and the static main image, and show
                    // their media through a MediaView instead.
                    privacy.setVisibility(View.GONE);
                    if (nativeAdViewHolder.mainImageView != null) {
                        nativeAdViewHolder.mainImageView.setVisibility(View.GONE);
                    }

                    RelativeLayout video = null;
                    MediaView mediaView = null;
                    if (nativeAdViewHolder.mainView != null) {
                        video = (RelativeLayout) nativeAdViewHolder.mainView.findViewById(R.id.v_video);
                        if (video != null) {
                            // Old children are removed first, so that repeated renders of a
                            // recycled view do not stack MediaViews.
                            video.removeAllViews();
                            video.setVisibility(View.VISIBLE);

                            // The MediaView fills the v_video container; when the layout has no
                            // v_video, both mediaView and video stay null and are passed on as
                            // null.
                            mediaView = new MediaView(nativeAdViewHolder.mainView.getContext());
                            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                            mediaView.setVisibility(View.VISIBLE);
                            video.addView(mediaView);
                        }
                    }

                    // With an fl_fb_ad_choice_container, the Facebook setup uses that container
                    // and its own layout params; without one, it uses rl_adContent with the
                    // privacy badge's layout params.
                    if (adChoice != null) {
                        adChoice.setVisibility(View.VISIBLE);
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) staticNativeAd).getNativeAd(), nativeAdViewHolder,
                                adChoice, adChoice.getLayoutParams(), false, true,  mediaView, video);
                    } else {
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) staticNativeAd).getNativeAd(), nativeAdViewHolder,
                                (ViewGroup) nativeAdViewHolder.mainView.findViewById(R.id.rl_adContent), privacy.getLayoutParams(), false, true,  mediaView, video);
                    }
                } else if (staticNativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                    CallLogStickyNativeAdRenderer.addPrivacyInformationIcon(
                            privacy,
                            R.drawable.ad_mopub_budget,
                            staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    privacy.setVisibility(View.VISIBLE);
                } else {
                    CallLogStickyNativeAdRenderer.addPrivacyInformationIcon(
                            privacy,
                            R.drawable.ad_budget_bk,
                            staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    privacy.setVisibility(View.VISIBLE);
                }

                // Runs after every branch, so a generic ad that supplied no call to action shows
                // default_cta_text on the button.
                if (cta != null && TextUtils.isEmpty(cta.getText().toString())) {
                    cta.setText(R.string.default_cta_text);
                }
            }
        }
    }

    /**
     * A holder without a root view is left unchanged.
     */
    private void setContainerVisibility(final StaticNativeViewHolder nativeAdViewHolder, final int visibility) {
        if (nativeAdViewHolder.mainView != null) {
            nativeAdViewHolder.mainView.setVisibility(visibility);
        }
    }

    private void applyIconPadding(final ImageView iv) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        // The padding is the close-icon setting for the CALL_FILTER_BIG_AD unit, converted from dp
        // by dp2px and applied equally on all four sides.
        int padding = SdkUtilsAdRenderer.dp2px(iv.getContext(),
                AdSdkHelper.getCloseIconPadding(AdUnit.CALL_FILTER_BIG_AD));
        iv.setPadding(padding, padding, padding, padding);
        iv.setLayoutParams(params);
    }

    /**
     * Static, so a badge can be set up without a renderer instance; a null image view is ignored.
     */
    public static void addPrivacyInformationIcon(
            final ImageView imageView,
            final int resourceId,
            final String clickThroughUrl) {
        if (imageView != null) {
            // With no URL, the click listener is cleared and ad_budget_bk is shown whatever
            // resourceId was passed; visibility is not changed on this path.
            if (clickThroughUrl == null) {
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
                imageView.setImageResource(R.drawable.ad_budget_bk);
            } else {
                // The context is captured now so that a later click can open the URL; with no
                // context the badge image is still set, but no listener is attached and visibility
                // is left as it is.
                final Context context = imageView.getContext();
                if (context != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // A new handler is built on each click and, depending on the URL, can
                            // ignore about: URLs, open the native or in-app browser, handle
                            // share-tweet links or follow deep links.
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
                // Runs whether or not a listener was attached.
                imageView.setImageResource(resourceId);
            }
        }
    }
}
