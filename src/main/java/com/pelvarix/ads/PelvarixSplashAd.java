/*
 * Manages one splash ad. The constructor wires an AdController to the given container and checks
 * whether a cached splash ad, meaning its metadata plus its cached image, exists and has not
 * expired. loadAd can run once per instance: it checks permissions and Google Play services, then
 * fetches the advertising ID on a background thread. After that it returns to the main looper to
 * show any valid cached ad and ask the controller for a fresh one. The controller reports events
 * through the AdControllerListener methods, which are forwarded to the registered
 * PelvarixAdSplashListener, and destroy releases the activity and the controller.
 */
package com.pelvarix.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;

import pelvarix.AdController;
import pelvarix.AdControllerListener;
import pelvarix.DeviceDataCollector;
import pelvarix.SplashAdMetaData;
import pelvarix.ImageCacheFactory;
import pelvarix.SplashAdCache;
import pelvarix.SplashCacheFactory;
import pelvarix.AdCache;
import pelvarix.SdkLog;
import pelvarix.SdkUtil;
import pelvarix.ImageDiskCache;
import pelvarix.SdkSettings;

/**
 * <p> PelvarixSplashAd is for splash ad viewing management. </p>
 *
 * Example of Set and Load Splash ad:
 *
 *  PelvarixSplashAd mPelvarixSplashAd = new PelvarixSplashAd(mActivity, "PELVARIX_POSTTION_ID", (ViewGroup) findViewById(R.id.container));
 *  mPelvarixSplashAd.setAdListener(this);
 *  mPelvarixSplashAd.loadAd(new PelvarixAdRequest());
 *
 **/
public class PelvarixSplashAd implements PelvarixAd, AdControllerListener{

    private PelvarixAdSplashListener adListener = null;

    protected AdController adManager = null;

    /**
     * Set when the constructor receives a null unit ID; loadAd then reports INVALID_REQUEST
     * instead of loading.
     */
    private boolean invalidRequest = false;

    /**
     * Default display duration handed to the AdController constructor; setEndurableSecond
     * overrides it later.
     */
    private int endurableSecond = 3;

    private Activity activity;

    /**
     * Gates getExhibitionSecond, which returns -1 until an ad has been reported as received.
     */
    private boolean adReceived = false;

    /**
     * Passed to adManager.loadAd; set together with cacheValid, and only for an unexpired cached
     * ad.
     */
    private boolean cacheReady = false;

    /**
     * Tells loadAd's main-thread task to play the cached ad before requesting a new one.
     */
    private boolean cacheValid = false;

    /**
     * Cleared by the first loadAd call, so every later call only logs an error and returns.
     */
    private boolean loadable = true;

    /**
     * <p>Constructor, using the given Activity, Unit Id, and ViewGroup
     * to construct PelvarixSplashAd instance.</p>
     **/
    public PelvarixSplashAd(final Activity activity, String unitId, ViewGroup splashViewContainer) {
        super();
        this.activity = activity;
        // The controller is created even when unitId is null, so isReady and the other delegating
        // methods still have an object to call.
        adManager = new AdController(activity, splashViewContainer, this, endurableSecond);

        if(unitId == null) {
            invalidRequest = true;
        } else {
            adManager.setUnitId(unitId);
            adManager.setCountryCode("TW");
            AdCache cache = new SplashCacheFactory(activity).create();
            SplashAdCache cacheFacade = (SplashAdCache) cache;
            ImageDiskCache imageCacheMngr = (ImageDiskCache) (new ImageCacheFactory(activity)).create();

            // 判斷cache是否存在
            if(cacheFacade.exists()){
                // cache存在，讀取meta data檔
                SplashAdMetaData metaData = (((SplashAdCache)cache).getMetaData());
                // A null URI means the metadata points at an image that is not in the image cache,
                // and the cache is then left unused.
                Uri imageUri = imageCacheMngr.getImageUri(metaData.getImageUrl());
                if(imageUri != null){
                    // imageUri不為空，表示圖片cache也存在
                    // 1. 先確認是否有效的期限內，如果時間到期就刪除
                    boolean isExpired = System.currentTimeMillis() > metaData.getExpireTime();
                    if(isExpired){
                        if(cacheFacade.delete()){
                            SdkLog.info("PelvarixSplashAd", "[splash-cache] ad has expired so delete success");
                        }else{
                            SdkLog.error("PelvarixSplashAd", "[splash-cache] ad expired but delete fail");
                        }
                    }else{
                        // 在期限內的廣告才打開cacheReady的flag
                        SdkLog.info("PelvarixSplashAd", "[splash-cache] ad doesn't expire, so it can be displayed.");
                        cacheValid = true;
                        cacheReady = true;
                    }
                }else{
                    // metaData存在，但是cache image不存在
                    SdkLog.warn("PelvarixSplashAd", "[splash-cache] metaData file exists but imageUri == null, so no cache");
                }
            }
        }
    }
    @Override
    public boolean isReady() {
        // The null check covers calls made after destroy has released the controller.
        return adManager != null ? adManager.isReady() : false;
    }

    @Override
    public void loadAd(final PelvarixAdRequest request) {
        SdkLog.info("PelvarixSplashAd", "call loadAd");

        if (!loadable) {
            SdkLog.error("PelvarixSplashAd", "PelvarixSplashAd throw Exception: Instance repeat the call: com.pelvarix.ad.PelvarixSplashAd.loadad");
            return;
        }

        loadable = false;
        SdkUtil.logApiCall("PelvarixSplashAd", "loadAd");
        // These log reference timestamps one day before and one day after the current time.
        SdkLog.debug("PelvarixSplashAd", "call loadAd, 過期時間 current timeStamp: " + (System.currentTimeMillis()- (24*60*60*1000)));
        SdkLog.debug("PelvarixSplashAd", "call loadAd, 沒過期 current timeStamp: " + (System.currentTimeMillis()+(24*60*60*1000)));
        SdkLog.debug("PelvarixSplashAd", "call loadAd, current timeStamp: " + System.currentTimeMillis() + " milliseconds.");
        // A failed permission check is reported to the listener as NETWORK_ERROR, and no request
        // is made.
        if(!SdkUtil.checkPermissions(activity)) {
            SdkLog.error("PelvarixSplashAd", "[splash] permission-checking is failed in loadAd!!");
            if(adListener != null) {
                adListener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
            }
        } else {
            // Clears the SDK-wide googlePlayServiceEnabled flag when the Play services class is
            // missing or not running; the flag is never set back to true here.
            if(DeviceDataCollector.instance().isExistGooglePlayServiceClass()) {
                if(!DeviceDataCollector.instance().isRunningGooglePlayService(activity)) {
                    SdkLog.warn("PelvarixSplashAd", "isRunningGooglePlayService(mContext) return false");
                    SdkSettings.googlePlayServiceEnabled = false;
                }
            } else {
                SdkLog.warn("PelvarixSplashAd", "isExistGooglePlayServiceClass() return false");
                SdkSettings.googlePlayServiceEnabled = false;
            }

            if(!invalidRequest) {
                /**
                 * 取得廣告Id後回到主執行緒載入廣告
                 */
                final Context appContext = activity;
                // Runs on the main looper after the advertising ID lookup, because it drives the
                // ad controller and its views.
                final Runnable postTask = new Runnable() {
                    public void run() {
                        // The cached ad is shown only once: its files are deleted right after
                        // loadContent, and the listener gets a receive callback straight away.
                        if(cacheValid && adManager != null){
                            // cache存在，讀取meta data檔
                            AdCache cache = new SplashCacheFactory(activity).create();
                            SplashAdMetaData metaData = (((SplashAdCache)cache).getMetaData());
                            adManager.loadContent(metaData.getImageUrl(), AdController.SourceType.LOCAL);
                            // 呼叫刪除本地cache的function
                            SplashAdCache cacheFacade = (SplashAdCache) cache;
                            if(cacheFacade.delete()){
                                SdkLog.info("PelvarixSplashAd", "[splash-cache] ad has displayed so delete success");
                            }else{
                                SdkLog.error("PelvarixSplashAd", "[splash-cache] ad has displayed but delete fail");
                            }
                            // 有歷史可以播放
                            onVponAdReceived();
                        }

                        // A fresh ad is requested whether or not a cached one was shown;
                        // cacheReady tells the controller a cached ad already filled the slot.
                        if(adManager != null) {
                            adManager.loadAd(request, cacheReady);
                        }
                    }
                };

                // The advertising ID lookup runs off the main thread, and its failure is only
                // logged, so the main-thread task is still posted.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            DeviceDataCollector.instance().getAdvertisingId(appContext);
                        } catch (Exception idException) {
                            SdkLog.exception("PelvarixSplashAd", "DeviceDataCollector.instance().getAdvertisingId(mc); return Exception", idException);
                        }

                        try {
                            Handler handler = new Handler(appContext.getMainLooper());
                            handler.post(postTask);
                        } catch (Exception postException) {
                            SdkLog.exception("PelvarixSplashAd", "go back main thread throw Exception", postException);
                        }

                    }
                }).start();
            } else {
                SdkLog.error("PelvarixSplashAd", "[splash] invalid parameters in loadAd!!");
                if(adListener != null) {
                    adListener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
                }
            }
        }
    }

    /**
     * It will return second count of ads to be viewed.If the ads has been opened, it will return the second value;
     * If not, it will return -1.
     */
    public int getExhibitionSecond() {
        // The count comes from the controller only after a receive callback has set adReceived.
        return adReceived ? adManager.getExhibitionSecond() : -1;
    }

    /**
     * If sdk set the second count of ads to be viewed , then application can called this function to disable
     * countdown timer.
     */
    public void disableCountDown() {
        adManager.setCountDownEnabled(false);
    }

    /**
     * If sdk set the second count of ads to be viewed , then application can called this function to enable
     * countdown timer.
     */
    public void enableCountDown() {
        adManager.setCountDownEnabled(true);
    }

    /**
     * This function can set the second count of ads to be viewed.
     */
    public void setEndurableSecond(int second) {
        // Kept locally as well as pushed to the controller, overriding the default of 3.
        endurableSecond = second;
        adManager.setEndurableSecond(endurableSecond);
    }

    @Override
    @Deprecated
    public void stopLoading() {
    }

    /**
     * <p>This function can set callback listener (PelvarixAdSplashListener) to receive splash ad events.</p>
     **/
    public void setAdListener(PelvarixAdSplashListener listener) {
        adListener = listener;
    }

    @Override
    @Deprecated
    public void setAdListener(PelvarixAdListener listener) {
        SdkLog.error("PelvarixSplashAd", "call public void setAdListener(PelvarixAdSplashListener adListener) instead.");
    }

    @Override
    public void onVponAdReceived() {
        // adReceived is set only when a listener is registered, so without one getExhibitionSecond
        // keeps returning -1.
        if(adListener != null) {
            adReceived = true;
            adListener.onPelvarixReceiveAd(this);
        }
    }

    @Override
    public void onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode error) {
        if(adListener != null) {
            adListener.onPelvarixFailedToReceiveAd(this, error);
        }
    }

    @Deprecated
    @Override
    public void onVponPresent() {
    }

    @Override
    public void onVponClick() {
        if(adListener != null) {
            adListener.onPelvarixClickAd(this);
        }
    }

    @Override
    public void onVponDismiss() {
        if(adListener != null) {
            adListener.onPelvarixAllowToDismissAd(this);
        }
    }

    @Override
    public void onVponLeaveApplication() {
        if(adListener != null) {
            adListener.onPelvarixLeaveApplication(this);
        }
    }

    /**
     * After this, adManager is null, so isReady returns false and a pending loadAd task skips both
     * the cached and the fresh load.
     */
    public void destroy() {
        if(activity != null) {
            activity = null;
        }

        if(adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }

    @Override
    @Deprecated
    public void onControllerWebViewReady(int width, int height) {
    }

    @Override
    @Deprecated
    public void onPrepareExpandMode() {
    }

    @Override
    @Deprecated
    public void onLeaveExpandMode() {
    }
}
