package com.evberia.adsdk.config;

/**
 * The ad SDK's ad units, with the settings their renderers read.
 */
public enum AdUnit {
    /**
     * Its close icon gets 4 dp of padding, read through AdSdkHelper.getCloseIconPadding.
     */
    CALL_FILTER_BIG_AD(4);

    /** Padding around the close icon of the ad, in dp. */
    public final int closeIconPaddingDp;

    AdUnit(int closeIconPaddingDp) {
        this.closeIconPaddingDp = closeIconPaddingDp;
    }
}
