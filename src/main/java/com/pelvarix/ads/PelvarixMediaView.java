/*
 * Displays a native ad's cover image and picks the renderer from the MIME type derived from the
 * image URL. setNativedAd binds the view to the ad: GIFs are shown as an HTML page in a WebView
 * under a click-forwarding pane, and JPEG and PNG images go into an ImageView fed from a disk
 * cache. On a cache miss an ImageCacheDownloader is started with this view as its listener, and
 * onDownloadSuccess reads the newly cached file into that same ImageView. The URL and the cache
 * are kept in fields so the callback can find them.
 */
package com.pelvarix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Formatter;

import pelvarix.AdController;
import pelvarix.CacheDownloader;
import pelvarix.ImageCacheDownloader;
import pelvarix.SdkLog;
import pelvarix.SdkUtil;
import pelvarix.ImageDiskCache;

/**
 * Acts as the download listener for its own image cache downloads, so the callbacks below always
 * refer to the image this view requested.
 */
public class PelvarixMediaView extends RelativeLayout implements CacheDownloader.Listener {
    /**
     * Set once setNativedAd runs and never cleared here.
     */
    private boolean nativeAdSet;
    private int mediaCategory;
    /**
     * Translucent grey placeholder shown until the content view covers it.
     */
    private static final int defaultBackgroundColor = Color.argb(51, 145, 150, 165);
    private ImageDiskCache cacheManager;
    /**
     * Held weakly so this view does not keep the context alive by itself; the child views are
     * built from whatever context it still holds.
     */
    private WeakReference<Context> contextRef;
    /**
     * Remembered so onDownloadSuccess can look the same URL up in the cache after the asynchronous
     * download.
     */
    private String imageUrl;
    private View contentView;
    private PelvarixMediaViewListener listener;


    public PelvarixMediaView(Context contextIn) {
        super(contextIn);
        nativeAdSet = false;
        mediaCategory = 0;
        contextRef = null;
        contentView = null;
        init(contextIn);
    }

    public PelvarixMediaView(Context contextIn, AttributeSet attrs) {
        super(contextIn, attrs);
        nativeAdSet = false;
        mediaCategory = 0;
        contextRef = null;
        contentView = null;
        init(contextIn);
    }

    enum mediaType {
        IMAGE_VIEW(0),
        VIDEO_VIEW(1);
        private int value;
        mediaType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    interface PelvarixMediaViewListener {
        void onPelvarixPlay(PelvarixMediaView mediaView);
        void onPelvarixComplete(PelvarixMediaView mediaView);
        void onPelvarixPause(PelvarixMediaView mediaView);
        void onPelvarixEnterFullscreen(PelvarixMediaView mediaView);
        void onPelvarixExitFullscreen(PelvarixMediaView mediaView);
        void onPelvarixFullscreenBackground(PelvarixMediaView mediaView);
        void onPelvarixFullscreenForeground(PelvarixMediaView mediaView);
        void onPelvarixVolumeChange(PelvarixMediaView mediaView, float volume);
    }

    /**
     * Shared by both constructors; the tag lets other code find this view by tag lookup.
     */
    private void init(Context contextIn) {
        this.contextRef = new WeakReference<Context>(contextIn);
        this.setBackgroundColor(defaultBackgroundColor);
        this.setTag("PelvarixMediaView");
    }

    private void loadWebViewAd(String imageUrl) {
        // Clearing existing children lets a second setNativedAd replace the previous content
        // instead of stacking views.
        if (this.getChildCount() != 0) {
            this.removeAllViews();
        }

        WebView adWebView = new WebView(this.contextRef.get());
        adWebView.setClickable(false);
        adWebView.setLongClickable(false);
        adWebView.setVerticalScrollBarEnabled(false);
        this.contentView = adWebView;
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Only the scheme and authority of this parsed URI are used, to build the WebView base
        // URL.
        Uri imageUri = Uri.parse(imageUrl);
        // the URL is placed in a single-quoted attribute, so quotes must not end it early
        String data = (new Formatter()).format("<!DOCTYPE html> <html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><meta http-equiv='X-UA-Compatible' content='ie=edge'><style>body {margin: 0;padding: 0;position: relative;overflow: hidden;}img{width: 100vw;height: 100vh;}</style></head><body><image src='%1$s'/></body></html>", imageUrl.replace("'", "&#39;")).toString();
        // The base URL handed to the WebView is assembled from the scheme and authority parsed
        // from the image URL.
        adWebView.loadDataWithBaseURL(imageUri.getScheme() + "//" + imageUri.getAuthority(), data, "text/html", "utf-8", (String)null);
        this.addView(this.contentView);
        // transparent layer on top of the WebView that forwards clicks to this view
        FrameLayout clickPane = new FrameLayout(this.contextRef.get());
        clickPane.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        clickPane.setTag("MEDIAVIEW_WEBVIEW_CLICK");
        clickPane.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PelvarixMediaView.this.performClick();
            }
        });
        this.addView(clickPane);
    }

    private void loadImageAd(String imageUrl) {
        if (this.getChildCount() != 0) {
            this.removeAllViews();
        }

        ImageView adImageView = new ImageView(this.contextRef.get());
        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.contentView = adImageView;
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.addView(this.contentView);
        // The cache is created lazily on first image load and reused afterwards; it is capped at
        // 30000000 bytes.
        if (this.cacheManager == null && adImageView.getContext() != null) {
            try {
                this.cacheManager = new ImageDiskCache(adImageView.getContext(), "pelvarix_native_image_cache", 30000000);
            } catch (Exception ex) {
                SdkLog.error("PelvarixMediaView", "Unable to create PelvarixDiskLruCache.");
                // Without a cache there is no way to load the image, so the empty ImageView stays
                // in place.
                return;
            }
        }

        // A non-null URI means the file is already on disk and can be decoded synchronously; its
        // string form is used directly as a file path.
        Uri imageUri = this.cacheManager.getImageUri(imageUrl);
        if (imageUri != null) {
            SdkLog.debug("PelvarixMediaView", "imageUri != null, image is from cache.");
            Bitmap bmImg = BitmapFactory.decodeFile(imageUri.toString());
            ((ImageView) this.contentView).setImageBitmap(bmImg);
        } else {
            SdkLog.info("PelvarixMediaView", "imageUri == null, image is being in process of cache.");
            // The download runs asynchronously and reports back through onDownloadSuccess or
            // onDownloadFailed on this view.
            ImageCacheDownloader asyncTask = ImageCacheDownloader.create(this.getContext(), this, this.cacheManager);
            asyncTask.execute(new String[]{imageUrl});
        }
    }

    /**
     * The cover image URL decides the renderer; any type other than GIF, JPEG or PNG, including
     * the video types, makes this throw IllegalArgumentException after the ad has already been
     * bound.
     */
    public void setNativedAd(PelvarixNativeAd nativeAd) {
        this.nativeAdSet = true;
        nativeAd.bindMediaView(this);
        this.imageUrl = nativeAd.getAdCoverImage().getUrl();
        String imageMimeType = SdkUtil.getMimeType(this.imageUrl);
        SdkLog.info("PelvarixMediaView", "mimeType : " + imageMimeType);
        switch(imageMimeType) {
            case "image/gif":
                this.loadWebViewAd(this.imageUrl);
                break;
            case "image/jpeg":
            case "image/png":
                this.loadImageAd(this.imageUrl);
                break;
            case "video/mp4":
            case "video/webm":
            default:
                throw new IllegalArgumentException("Not supported content type : " + imageMimeType);
        }
    }


    void setMediaCategoryFromServer(int mediaCategoryInt) {
        this.mediaCategory = mediaCategoryInt;
    }

    public void destroy() {
    }

    public void setListener(PelvarixMediaViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadSuccess(String imagePath, AdController.SourceType type) {
    }

    /**
     * Reached only after loadImageAd started a download, so contentView is the ImageView created
     * there and imageUrl is the URL that was requested.
     */
    @Override
    public void onDownloadSuccess() {
        SdkLog.info("PelvarixMediaView", "call onDownloadSuccess() for native ad mediaView cache callback");
        Uri imageUri = cacheManager.getImageUri(imageUrl);
        if(imageUri != null){
            SdkLog.info("PelvarixMediaView", "imageUri != null, image is from cache at onDownloadSuccess() function.");
            Bitmap bmImg = BitmapFactory.decodeFile(imageUri.toString());
            ((ImageView)contentView).setImageBitmap(bmImg);
        }else{
            SdkLog.error("PelvarixMediaView", "something error at onDownloadSuccess(), Message: imageUri == null");
        }
    }

    /**
     * Only logs; the ImageView keeps its empty state and the grey background stays visible.
     */
    @Override
    public void onDownloadFailed() {
        SdkLog.info("PelvarixMediaView", "call onDownloadFailed() for native ad mediaView can't get image cache");
    }
}
