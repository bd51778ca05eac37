/*
 * Renders static native ads into a call-end layout, taking one of two paths. AdMob ads go into an
 * AdMob-specific layout inflated from a ViewStub; all other ads fill a generic layout from the
 * ad's title, text, images and call-to-action. createAdView inflates the binder's layout.
 * renderAdView finds or builds a view holder, cached per view in a weak map, then populates it,
 * applies extras and makes the main view visible. In the generic path the ad's concrete type picks
 * the privacy badge drawable, and Facebook ads get a fresh MediaView. The static
 * addPrivacyInformationIcon hides the badge when no URL is given and otherwise opens the URL on
 * click.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.List;
import java.util.WeakHashMap;

public class CallEndWithDialogNativeAdRenderer extends BaseNativeAdRenderer {
    private Context context;
    private ViewBinder viewBinder;

    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> viewHolders;

    /**
     * The binder supplies the layout id, the view ids read by StaticNativeViewHolder and the
     * extras map used in renderAdView.
     */
    public CallEndWithDialogNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        viewHolders = new WeakHashMap<View, StaticNativeViewHolder>();
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        this.context = context;
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the returned view itself.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd staticNativeAd) {
        // The first render of a view builds its holder and caches it; later renders of that same
        // view skip the binding.
        StaticNativeViewHolder nativeAdViewHolder = viewHolders.get(view);
        if (nativeAdViewHolder == null) {
            nativeAdViewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);
            viewHolders.put(view, nativeAdViewHolder);
        }

        // Order matters: the views are filled and extras applied before the main view is made
        // visible, so a half-filled ad is not shown.
        populateAdView(nativeAdViewHolder, staticNativeAd);
        NativeRendererHelper.updateExtras(nativeAdViewHolder.mainView, viewBinder.extras, staticNativeAd.getExtras());
        setContainerVisibility(nativeAdViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        // Null is rejected before the type check; otherwise any StaticNativeAd, of any network, is
        // accepted.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }

    private void populateAdView(StaticNativeViewHolder nativeAdViewHolder, StaticNativeAd staticNativeAd) {
        // With no main view nothing is populated, and setContainerVisibility also does nothing.
        if (nativeAdViewHolder.mainView != null) {
            // AdMob ads are shown in their own layout inflated into the stub
            if (staticNativeAd instanceof AdMobCustomEvent.AdMobStaticNativeAd && nativeAdViewHolder.mainView.findViewById(R.id.vs_admob) != null) {

                // The generic block is hidden so that only the layout inflated into the stub
                // shows.
                nativeAdViewHolder.mainView.findViewById(R.id.ll_whole).setVisibility(View.GONE);
                // The AdMob path runs only while the stub can still be found in the main view, as
                // checked in the condition above.
                ViewStub viewStub = (ViewStub) nativeAdViewHolder.mainView.findViewById(R.id.vs_admob);
                View inflatedView = null;
                // A content ad is preferred: the install-ad branch is reached only when
                // getNativeContentAd returns null.
                if (((AdMobCustomEvent.AdMobStaticNativeAd) staticNativeAd).getNativeContentAd() != null) {
                    viewStub.setLayoutResource(R.layout.call_end_native_ads_with_dialog_admob_content);
                    inflatedView = viewStub.inflate();
                    NativeContentAd nativeContentAd = ((AdMobCustomEvent.AdMobStaticNativeAd) staticNativeAd).getNativeContentAd();
                    // The asset views are registered with the AdMob view so that its SDK knows
                    // which view plays which role, such as headline, image, body and
                    // call-to-action.
                    final NativeContentAdView nativeContentAdView = (NativeContentAdView) inflatedView.findViewById(R.id.ntadv);
                    nativeContentAdView.setHeadlineView(inflatedView.findViewById(R.id.tv_nativeAdTitle));
                    nativeContentAdView.setImageView(inflatedView.findViewById(R.id.iv_nativeAdImage));
                    nativeContentAdView.setBodyView(inflatedView.findViewById(R.id.tv_nativeAdBody));
                    nativeContentAdView.setCallToActionView(inflatedView.findViewById(R.id.tv_nativeCTA));

                    // The whole content area forwards taps to the call-to-action view, so a tap
                    // anywhere on the ad counts as a call-to-action click.
                    if (inflatedView.findViewById(R.id.rl_adContent) != null) {
                        inflatedView.findViewById(R.id.rl_adContent).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nativeContentAdView.getCallToActionView().performClick();
                            }
                        });
                    }
                    ((TextView) nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                    ((TextView) nativeContentAdView.getBodyView()).setText(nativeContentAd.getBody());
                    ((TextView) nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

                    // Only the first image is shown; an empty list leaves the image view
                    // unchanged.
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

                    if (images.size() > 0) {
                        ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    // The ad is attached after its asset views are registered and filled.
                    nativeContentAdView.setNativeAd(nativeContentAd);
                } else if (((AdMobCustomEvent.AdMobStaticNativeAd) staticNativeAd).getNativeAppInstallAd() != null) {
                    viewStub.setLayoutResource(R.layout.call_end_native_ads_with_dialog_admob_install);
                    inflatedView = viewStub.inflate();
                    NativeAppInstallAd nativeAppInstallAd = ((AdMobCustomEvent.AdMobStaticNativeAd) staticNativeAd).getNativeAppInstallAd();

                    final NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) inflatedView.findViewById(R.id.ntadv);
                    nativeAppInstallAdView.setHeadlineView(inflatedView.findViewById(R.id.tv_nativeAdTitle));
                    nativeAppInstallAdView.setImageView(inflatedView.findViewById(R.id.iv_nativeAdImage));
                    nativeAppInstallAdView.setBodyView(inflatedView.findViewById(R.id.tv_nativeAdBody));
                    nativeAppInstallAdView.setCallToActionView(inflatedView.findViewById(R.id.tv_nativeCTA));
                    nativeAppInstallAdView.setIconView(inflatedView.findViewById(R.id.iv_nativeAdIcon));
                    if (inflatedView.findViewById(R.id.rl_adContent) != null) {
                        inflatedView.findViewById(R.id.rl_adContent).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nativeAppInstallAdView.getCallToActionView().performClick();
                            }
                        });
                    }

                    // The icon view is optional in the install layout; with no icon view, setting
                    // the icon is skipped.
                    if (nativeAppInstallAdView.getIconView() != null) {
                        ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    }
                    ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    ((TextView) nativeAppInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
                    ((TextView) nativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();

                    if (images.size() > 0) {
                        ((ImageView) nativeAppInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
                }

                // inflatedView stays null when the AdMob ad holds neither kind of ad; then nothing
                // is inflated and the generic block stays hidden.
                if (inflatedView != null) {
                    // The inflated view is kept as a tag on the main view, under the stub's id as
                    // key.
                    nativeAdViewHolder.mainView.setTag(R.id.vs_admob, inflatedView);
                    ImageView privacyIconImageView = (ImageView) inflatedView.findViewById(R.id.iv_privacy);
                    // AdMob ads always show the generic badge drawable, with no click URL
                    // attached.
                    privacyIconImageView.setVisibility(View.VISIBLE);
                    privacyIconImageView.setImageResource(R.drawable.ad_budget_bk);
                }
            } else {
                // Generic path: reached for every non-AdMob ad, and for AdMob ads when the layout
                // has no stub to inflate.
                showGenericLayout(nativeAdViewHolder.mainView, R.id.ll_whole);
                NativeRendererHelper.addTextView(nativeAdViewHolder.titleView, staticNativeAd.getTitle());
                NativeRendererHelper.addTextView(nativeAdViewHolder.callToActionView, staticNativeAd.getCallToAction());

                final String mainImageUrl = staticNativeAd.getMainImageUrl();
                final String iconImageUrl = staticNativeAd.getIconImageUrl();

                // The main image and the icon are loaded from the ad's URLs with different
                // rounding arguments.
                AdSdkHelper.loadImage(mainImageUrl, nativeAdViewHolder.mainImageView, true, 5, RoundedCornersTransformation.CornerType.TOP, false);
                AdSdkHelper.loadImage(iconImageUrl, nativeAdViewHolder.iconImageView, false, 0, RoundedCornersTransformation.CornerType.TOP, false);

                if (nativeAdViewHolder.textView != null) {
                    // The getText() emptiness check runs before trim(), so trim() is never called
                    // on null. Blank text hides the view.
                    if (TextUtils.isEmpty(staticNativeAd.getText()) || TextUtils.isEmpty(staticNativeAd.getText().trim())) {
                        nativeAdViewHolder.textView.setVisibility(View.GONE);
                    } else {
                        nativeAdViewHolder.textView.setVisibility(View.VISIBLE);
                        NativeRendererHelper.addTextView(nativeAdViewHolder.textView, staticNativeAd.getText());
                    }
                }

                TextView titleText = nativeAdViewHolder.titleView;
                TextView contentText = nativeAdViewHolder.textView;
                TextView callToActionText = nativeAdViewHolder.callToActionView;
                // The privacy badge and the Facebook ad-choices container are looked up by id in
                // the main view, not taken from the holder.
                ImageView adIcon = (ImageView) nativeAdViewHolder.mainView.findViewById(R.id.iv_privacy);
                FrameLayout fbAdChoiceContainer = (FrameLayout) nativeAdViewHolder.mainView.findViewById(R.id.fl_fb_ad_choice_container);

                // Reset to visible because a Facebook render of a reused view hides the main
                // image.
                if (nativeAdViewHolder.mainImageView != null) {
                    nativeAdViewHolder.mainImageView.setVisibility(View.VISIBLE);
                }
                // MediaView children left by an earlier Facebook render are removed, so other
                // networks show the plain image. The loop runs backwards so that a removal does
                // not shift indices still to be visited. For example, with children [A, MediaView,
                // B]: i=2 keeps B, i=1 removes the MediaView, and i=0 keeps A.
                ViewGroup mediaContainer = (ViewGroup) nativeAdViewHolder.mainView.findViewById(R.id.v_image);
                if (mediaContainer != null) {
                    for (int i = mediaContainer.getChildCount() - 1; i >= 0; i--) {
                        if (mediaContainer.getChildAt(i) instanceof MediaView) {
                            mediaContainer.removeViewAt(i);
                        }
                    }
                }

                // Each network gets its own badge drawable. Flurry and MoPub pass their privacy
                // URL; the last branch covers any other StaticNativeAd with the generic drawable.
                if (staticNativeAd instanceof FlurryStaticNativeAd) {
                    CallEndWithDialogNativeAdRenderer.addPrivacyInformationIcon(adIcon, R.drawable.ad_flurry_budget, staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    adIcon.setVisibility(View.VISIBLE);
                } else if (staticNativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                    // Facebook ads do not use this badge; their own ad-choices view is set up by
                    // setupFbAdContainer below.
                    adIcon.setVisibility(View.GONE);

                    if (nativeAdViewHolder.mainImageView != null) {
                        nativeAdViewHolder.mainImageView.setVisibility(View.GONE);
                    }

                    RelativeLayout imageContainer = null;
                    com.facebook.ads.MediaView facebookMediaView = null;
                    if (nativeAdViewHolder.mainView != null) {
                        // This is the same v_image container cleared above, here cast to
                        // RelativeLayout so the MediaView can take RelativeLayout params.
                        imageContainer = (RelativeLayout) nativeAdViewHolder.mainView.findViewById(R.id.v_image);
                        if (imageContainer != null) {
                            // All children are cleared, not just MediaViews, before the new
                            // MediaView is added to fill the container.
                            imageContainer.removeAllViews();
                            imageContainer.setVisibility(View.VISIBLE);
                            facebookMediaView = new com.facebook.ads.MediaView(nativeAdViewHolder.mainView.getContext());
                            facebookMediaView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            ));
                            facebookMediaView.setVisibility(View.VISIBLE);
                            imageContainer.addView(facebookMediaView);
                        }
                    }

                    // If the layout has a dedicated ad-choices container, it is shown and used.
                    // Otherwise the ad-choices view goes into the rl_adContent group, using the
                    // badge's layout params.
                    if (fbAdChoiceContainer != null) {
                        fbAdChoiceContainer.setVisibility(View.VISIBLE);
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) staticNativeAd).getNativeAd(),
                                nativeAdViewHolder,
                                fbAdChoiceContainer,
                                fbAdChoiceContainer.getLayoutParams(),
                                false,
                                true,
                                facebookMediaView,
                                imageContainer
                                );
                    } else {
                        SdkUtilsAdRenderer.setupFbAdContainer(((FacebookNative.FacebookStaticNativeAd) staticNativeAd).getNativeAd(),
                                nativeAdViewHolder,
                                (ViewGroup) nativeAdViewHolder.mainView.findViewById(R.id.rl_adContent),
                                adIcon.getLayoutParams(),
                                false,
                                true,
                                facebookMediaView,
                                imageContainer
                        );
                    }

                } else if (staticNativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                    CallEndWithDialogNativeAdRenderer.addPrivacyInformationIcon(adIcon, R.drawable.ad_mopub_budget, staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    adIcon.setVisibility(View.VISIBLE);
                } else {
                    CallEndWithDialogNativeAdRenderer.addPrivacyInformationIcon(adIcon, R.drawable.ad_budget_bk, staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                    adIcon.setVisibility(View.VISIBLE);
                }


                // Runs after addTextView has set the call-to-action, so an ad with an empty
                // call-to-action falls back to the default string resource.
                if (callToActionText != null) {
                    String cta = callToActionText.getText().toString();

                    if (TextUtils.isEmpty(cta)) {
                        callToActionText.setText(R.string.default_cta_text);
                    }
                }
            }
        }
    }

    /**
     * Only the main view's own visibility changes; the child views keep whatever state
     * populateAdView gave them.
     */
    private void setContainerVisibility(final StaticNativeViewHolder nativeAdViewHolder, final int visibility) {
        if (nativeAdViewHolder.mainView != null) {
            nativeAdViewHolder.mainView.setVisibility(visibility);
        }
    }

    /**
     * Static so that other renderers can share it; a null imageView makes the whole call do
     * nothing.
     */
    public static void addPrivacyInformationIcon(final ImageView imageView, final int resId, final String clickTrackingUrl) {
        if (imageView != null) {

            // With no URL the badge is cleared, made unclickable and hidden. It still receives
            // resId at the end, but it stays hidden.
            if (clickTrackingUrl == null) {

                imageView.setImageDrawable((Drawable) null);
                imageView.setOnClickListener(null);
                imageView.setVisibility(View.GONE);
            } else {

                final Context context = imageView.getContext();
                // If the context is null, no listener is set and the visibility is left as it was,
                // but the drawable is still applied below.
                if (context != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // A new handler is built on each click and limited to the listed URL
                            // actions, which include in-app and native browsers and deep links
                            // with or without fallback.
                            final UrlHandler urlHandler = new UrlHandler.Builder()
                                    .withSupportedUrlActions(
                                            UrlAction.IGNORE_ABOUT_SCHEME,
                                            UrlAction.OPEN_NATIVE_BROWSER,
                                            UrlAction.OPEN_IN_APP_BROWSER,
                                            UrlAction.HANDLE_SHARE_TWEET,
                                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                            UrlAction.FOLLOW_DEEP_LINK)
                                    .build();

                            // The context captured when the listener was set up is used, not the
                            // one from the clicked view.
                            urlHandler.handleUrl(context, clickTrackingUrl);
                        }
                    });
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            // Runs on every non-null imageView, so the drawable is set in both branches.
            imageView.setImageResource(resId);
        }
    }
}
