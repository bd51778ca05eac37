/*
 * Stand-in for the static native ad of MoPub's Flurry adapter, which no registry here serves. The renderers only
 * tell Flurry ads apart by this type; ad networks are not rebuilt, so nothing creates one.
 */
package com.mopub.nativeads;

public abstract class FlurryStaticNativeAd extends StaticNativeAd {
}
