package com.mopub.nativeads.admob;

/**
 * Only UNKNOWN is produced by the loader in this package; the other values are never set by the
 * shown code.
 */
public enum AdMobErrorCode {
    
    /**
     * Unknown error.
     */
    UNKNOWN,
    
    /**
     * The ad request was invalid.
     */ 
    BAD_REQUEST,
    
    /**
     * No ad was returned due to a network error.
     */
    NETWORK_ERROR,
    
    /**
     * No ad was returned due to lack of ad inventory.
     */
    NO_INVENTORY;

}
