/*
 * Loads and shows an in-read video ad inside a host container. loadAd asks the ad server for JSON
 * through jsonCallback, and ResponseBodyCallback.onResponse follows any VAST wrapper chain through
 * xmlCallback before renderAd starts an AdMediaPlayer. renderAd then picks a ListView,
 * RecyclerView or general setup for the ad view. The player, model, request and listener live in
 * the AdStateStore singleton under txId, and VideoMediaListener and ClickHandler look the player
 * up there. When the store holds the out-stream activity marker, most playback methods skip their
 * work and loadAd reuses the stored ad instead of requesting a new one.
 */
package com.pelvarix.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrerio.adapter.AbsRecyclerAdapter;
import com.evrerio.view.ViewCandidate;

import f.b_2;
import f.d_2;
import f.r;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvarix.AdMediaPlayer;
import pelvarix.AdRequester;
import pelvarix.AdStateStore;
import pelvarix.AsyncInitializer;
import pelvarix.EnvironmentChecker;
import pelvarix.ErrorTracker;
import pelvarix.InReadListAdapter;
import pelvarix.InReadSupport;
import pelvarix.LogUtil;
import pelvarix.PlaybackStatusListener;
import pelvarix.ResourceHelper;
import pelvarix.SharedResources;
import pelvarix.SharedServices;
import pelvarix.VastModel;
import pelvarix.VastParser;

public class PelvarixInReadAd implements PelvarixAd {

  // 1 = general container, 2 = ListView, 3 = RecyclerView
  private static int layoutMode = 1;

  /**
   * Held weakly so this ad does not keep the Activity reachable. get() can return null once the
   * Activity is gone, which loadAd and addGeneralContainer check before using it.
   */
  private WeakReference<Activity> activityRef;
  private PelvarixAdRequest adRequest = null;
  private PelvarixAdListener adListener = null;
  private ViewGroup container = null;
  private String adUnitId;
  /**
   * Replaced by each parse result, so the wrapper count and visited URIs read in onResponse come
   * from the latest parse. The resume path in loadAd swaps in the model stored under txId.
   */
  VastModel vastModel = new VastModel();
  private VideoMediaListener mediaListener = new VideoMediaListener();
  private InReadSupport.ScrollWatcher scrollListener = null;
  /**
   * Key of this ad's entry in AdStateStore. A fresh loadAd sets it to a new UUID, while the resume
   * path reads it from the value stored under the out-stream activity marker.
   */
  private String txId = null;
  /**
   * Set true when a surface becomes available, or at once when loadAd takes the resume path. It is
   * the only value isReady reports.
   */
  private boolean adReady = false;

  /**
   * Handles VAST XML from wrapper URIs. getWrapperCallback returns this same object, so every
   * further wrapper hop is parsed as XML again.
   */
  d_2<ResponseBody> xmlCallback = new ResponseBodyCallback() {
    @Override
    protected d_2<ResponseBody> getWrapperCallback() {
      return this;
    }

    @Override
    public void onFailure(b_2<ResponseBody> call, Throwable t) {
      // The base class logs the failure and reports NETWORK_ERROR first. A timeout also records
      // WRAPPER_TIMEOUT with the tracker.
      super.onFailure(call, t);

      if (t instanceof SocketTimeoutException) {
        if (statusListener != null) {
          ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.WRAPPER_TIMEOUT);
        }
      }
    }

    @Override
    protected PelvarixAdRequest.PelvarixErrorCode checkResponse() {
      if (body != null) {
        InputStream inputStream = body.byteStream();

        // The current model is passed to the parser and replaced by what it returns. A read
        // failure records GENERAL_WRAPPER_ERROR and ends the chain with NO_FILL.
        VastParser parser = new VastParser(inputStream);
        try {
          vastModel = parser.parse(vastModel);

          LogUtil.info("PelvarixInReadAd", "wrapper tried counts : " + vastModel.getWrapperCount());
        } catch (IOException e) {
          if (statusListener != null) {
            ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.GENERAL_WRAPPER_ERROR);
          }

          return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
        }
      }

      // Uses the same test as onResponse: there is a wrapper URI and it has not been visited yet.
      boolean isWrapper = (vastModel.getWrapperUri() != null && !vastModel.isVisited(vastModel
          .getWrapperUri()));

      LogUtil.debug("PelvarixInReadAd", "isWrapper ? " + isWrapper);
      LogUtil.debug("PelvarixInReadAd",
          "vast is inLine within ? " + vastModel.isInLine());

      PelvarixAdRequest.PelvarixErrorCode errorCode = null;
      // No further hop and no inline ad means the chain ended with nothing to play. A null return
      // means success and lets onResponse continue.
      if (!isWrapper && !vastModel.isInLine()) {
        if (statusListener != null) {
          ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.NO_AD_RESPONSE_AFTER_WRAPPERS);
        }

        errorCode = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
      }

      return errorCode;
    }
  };

  /**
   * Parses the ad server's first response, which is JSON that carries VAST XML. Any wrapper hops
   * that follow go to xmlCallback.
   */
  private d_2<ResponseBody> jsonCallback = new ResponseBodyCallback() {
    @Override
    protected d_2<ResponseBody> getWrapperCallback() {
      return xmlCallback;
    }

    @Override
    protected PelvarixAdRequest.PelvarixErrorCode checkResponse() {
      PelvarixAdRequest.PelvarixErrorCode errorCode = null;

      try {
        if (body != null) {
          // string() reads the whole body into memory, and an okhttp ResponseBody can be consumed
          // only once.
          String responseStr = body.string();
          LogUtil.info("PelvarixInReadAd", "responseStr : " + responseStr);

          JSONObject jsonObject = new JSONObject(responseStr);

          String status = jsonObject.getString("status");
          // getString throws JSONException when a key is missing. A response without errorMessage
          // therefore ends as INTERNAL_ERROR in the catch below, even when its status is ok.
          String errorMessage = jsonObject.getString("errorMessage");
          if ("ok".equals(status)) {
            JSONArray adArray = jsonObject.getJSONArray("ads");
            // Only the first ad is used. An empty array leaves the model as it was and returns
            // null, so onResponse judges the unchanged model.
            if (adArray.length() > 0) {
              JSONObject adObj = adArray.getJSONObject(0);
              String xmlStr = adObj.getString("content");

              VastParser parser = new VastParser(xmlStr);
              vastModel = parser.parse(vastModel);
            }
          } else {
            // The literal text "null" counts as no message, so only a real message is logged.
            if (errorMessage != null && !errorMessage.isEmpty()
                && !"null".equals(errorMessage)) {
              LogUtil.info("PelvarixInReadAd", "errorMessage : " + errorMessage);
            }

            // Only no_bid maps to NO_FILL. Any other status that is not ok, for example "error",
            // maps to INTERNAL_ERROR.
            if ("no_bid".equals(status)) {
              errorCode = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
            } else {
              errorCode = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
            }
          }
        }
      } catch (IOException | JSONException e) {
        LogUtil.debug("PelvarixInReadAd", e.getMessage(), e);

        errorCode = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
      }

      return errorCode;
    }
  };

  /**
   * A fresh loadAd creates this as a StatusTracker. The resume path in renderAd may replace it
   * with the listener stored by the out-stream activity. Other code casts it to ErrorTracker or
   * StatusTracker.
   */
  PlaybackStatusListener statusListener = null;

  /**
   * Only stores its arguments; no request is made until loadAd.
   */
  public PelvarixInReadAd(Activity activity, String adUnitId) {
    activityRef = new WeakReference<Activity>(activity);
    this.adUnitId = adUnitId;
  }

  public void resume() {
    LogUtil.notice("PelvarixInReadAd", "resume invoked!!");

    // Delegates to the media listener, which does nothing while the out-stream activity marker is
    // present.
    mediaListener.resume2();
  }

  public void pause() {
    LogUtil.notice("PelvarixInReadAd", "pause invoked!!");

    mediaListener.pause2();
  }

  public void destroy() {
    LogUtil.notice("PelvarixInReadAd", "destroy invoked!!");

    setAdListener(null);

    // Media and store cleanup runs before the shared singletons are released.
    mediaListener.destroy2();

    // The shared singletons are released only while the Activity is still reachable, because
    // getInstance needs it.
    if (activityRef != null && activityRef.get() != null) {
      SharedResources.getInstance(activityRef.get()).release();
      SharedServices.getInstance(activityRef.get()).release();
    }
  }

  @Override
  public boolean isReady() {
    return adReady;
  }

  /**
   * Inflates the ad view into a plain container and hands it to the media listener. The view stays
   * 1 px high until the player is prepared.
   */
  private void addGeneralContainer() {
    LogUtil.info("PelvarixInReadAd", "handleGeneralContainer invoked!!");

    layoutMode = 1;

    if (container != null && activityRef != null && activityRef.get() != null
        && !activityRef.get().isFinishing()) {
      // The layout is looked up by name at run time, so the host app must provide a layout with
      // that name.
      int layoutId = ResourceHelper.getIdentifier(activityRef.get(),
          "layout", "vpon_inread_ad_container");

      LayoutInflater inflater = LayoutInflater.from(activityRef.get());
      // Inflated with attachToRoot false and then added explicitly below. The cast requires the
      // layout's root to be a ViewCandidate.
      ViewCandidate viewCandidate = (ViewCandidate) inflater.inflate(
          layoutId, container, false);
      // A height of 1 keeps the view from taking space before updateLayoutHeight sets the real
      // height.
      viewCandidate.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 1));
      viewCandidate.setBackgroundColor(Color.TRANSPARENT);

      container.addView(viewCandidate);
      // Must come after addView. noticeViewCreated reads the layout params and wires the texture
      // and click listeners.
      mediaListener.noticeViewCreated(viewCandidate);

      // Every scroll change in the view tree drives the ScrollWatcher's visibility checks.
      if (scrollListener != null) {
        viewCandidate.getViewTreeObserver().addOnScrollChangedListener(
            scrollListener);
      }
    }
  }

  /**
   * For a RecyclerView, the app's adapter creates the ad row and reports it through
   * setViewCreatedListener, so the adapter must extend AbsRecyclerAdapter.
   */
  private void addRecyclerContainer() throws IllegalStateException {
    LogUtil.info("PelvarixInReadAd", "handleRecyclerContainer invoked!!");

    layoutMode = 3;

    // -999 is the unset position, as the exception message states. The check runs before any
    // container work.
    if (adRequest.getAdPosition() == -999) {
      throw new IllegalStateException(
          "ad position has not been set, please contact tech-support");
    }

    if (container != null) {
      // renderAd calls this only when the container is a RecyclerView, so the cast holds.
      RecyclerView listView = (RecyclerView) container;

      if (listView.getAdapter() instanceof AbsRecyclerAdapter) {
        ((AbsRecyclerAdapter) listView.getAdapter())
            .setAdPosition(adRequest);
        ((AbsRecyclerAdapter) listView.getAdapter())
            .setViewCreatedListener(mediaListener);
        if (scrollListener != null) {
          listView.addOnScrollListener(scrollListener);
        }
      } else {
        // Thrown out through renderAd to whatever called it.
        throw new IllegalStateException(
            "the adapter must inherit from AbsRecyclerAdapter, "
                + "please contact tech-support");
      }
    }
  }

  /**
   * For a ListView, the list's adapter is replaced with an InReadListAdapter built from the
   * request.
   */
  private void addListContainer() {
    LogUtil.info("PelvarixInReadAd", "handleListContainer invoked!!");

    layoutMode = 2;

    // Same unset-position check as the RecyclerView case.
    if (adRequest.getAdPosition() == -999) {
      throw new IllegalStateException(
          "ad position has not been set, please contact tech-support");
    }

    if (container != null) {
      InReadListAdapter customAdapter = new InReadListAdapter(adRequest);
      customAdapter
          .setViewCreatedListener(mediaListener);

      ListView listView = (ListView) container;
      // setAdapter replaces any adapter the list already had.
      listView.setAdapter(customAdapter);

      if (scrollListener != null) {
        // setOnScrollListener replaces any scroll listener already set. destroy2 later sets it to
        // null.
        listView.setOnScrollListener(scrollListener);
      }
    }
  }

  /**
   * Only logs and notifies the listener; no state changes. It can run more than once for one ad,
   * for example from a player error after a failed load.
   */
  private void reportError(PelvarixAdRequest.PelvarixErrorCode errorCode) {
    LogUtil.notice("PelvarixInReadAd", ">>>>> " + errorCode);

    if (adListener != null) {
      adListener.onPelvarixFailedToReceiveAd(this, errorCode);
    }
  }

  /**
   * Takes one of two paths. If the out-stream activity marker is present, it reuses the ad already
   * stored under that txId. Otherwise it makes a new request whose result arrives in jsonCallback.
   */
  @Override
  public void loadAd(PelvarixAdRequest request) {
    // A new watcher is built on every call, before either path, so the add*Container methods can
    // register it.
    scrollListener = new InReadSupport().new ScrollWatcher(
        mediaListener, request);

    if (AdStateStore.getInstance().contains(
        "_vpon_out_stream_activity_activated")) {
      txId = (String) AdStateStore
          .getInstance().get(
              "_vpon_out_stream_activity_activated");

      LogUtil.debug("PelvarixInReadAd", "loadAd.2.current txId is : " + txId);

      // Assumes the store holds an entry for txId; a missing entry would make the get(...) call
      // throw.
      vastModel = (VastModel) ((AdStateStore.Entry) AdStateStore.getInstance().get(txId))
          .get("_vpon_in_read_vast-");

      adRequest = request;

      // Marked ready at once, because the stored player has already been prepared.
      adReady = true;

      renderAd(vastModel);
    } else {
      LogUtil.info("PelvarixInReadAd", "loadAd invoked!!");
      LogUtil.debug("PelvarixInReadAd", "loadAd.txId : " + txId);

      // Each fresh load gets a new UUID and replaces the previous txId, whose old value is logged
      // just above.
      txId = UUID.randomUUID().toString();

      LogUtil.debug("PelvarixInReadAd",
          "loadAd.1.current txId is : " + txId);

      // Set only when the model has no id yet, so a reused model keeps its first id.
      if (vastModel != null && vastModel.getTransactionId() == null) {
        vastModel.setTransactionId(txId);
      }

      // Built before the Activity and ad unit checks below, so get() may be null here.
      statusListener = new InReadSupport().new StatusTracker(
          activityRef.get(), vastModel, adUnitId);

      adRequest = request;

      if (activityRef != null && activityRef.get() != null
          && adUnitId != null && !adUnitId.isEmpty()) {
        // If the environment check fails, INVALID_REQUEST is reported and no request is made.
        if (!EnvironmentChecker.isReady(activityRef.get())) {
          reportError(PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
        } else {
          // Initialization runs on its own thread, and the ad request does not wait for it.
          // Exceptions are only logged.
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                AsyncInitializer.getInstance().initialize(activityRef.get());
              } catch (Exception e) {
                LogUtil.info("PelvarixInReadAd", e.getMessage(), e);
              }
            }
          }).start();

          AdRequester loader = new AdRequester();
          try {
            // The response continues in jsonCallback. Key-store or TLS setup errors thrown here
            // are reported as INTERNAL_ERROR.
            loader.requestAd(activityRef.get(),
                "https://api-ssp.adserver.example/mob", adUnitId, jsonCallback);
          } catch (NoSuchAlgorithmException | KeyStoreException
              | KeyManagementException e) {
            LogUtil.info("PelvarixInReadAd", e.getMessage(), e);
            reportError(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
          }
        }
      } else {
        LogUtil.alert("PelvarixInReadAd",
            "loadAd fail due to mActivity is null...");
        reportError(PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
      }
    }
  }

  /**
   * On a fresh load it creates and prepares a player and stores it under txId. On the resume path
   * it reuses the stored player. Both paths then attach the view and start viewability tracking.
   */
  private void renderAd(final VastModel vastModel) {
    if (!AdStateStore.getInstance().contains(
        "_vpon_out_stream_activity_activated")) {
      // The tracker receives the duration parsed from the VAST duration text.
      if (statusListener != null) {
        ((InReadSupport.StatusTracker) statusListener).setDuration((int) vastModel
            .parseDuration(vastModel.getDuration()));
      }

      AdMediaPlayer mediaPlayer = new AdMediaPlayer();

      // The entry holds the player, model and request. The listener and this ad are added only
      // when a listener is set.
      AdStateStore.Entry nodeData = AdStateStore.getInstance().new Entry();
      nodeData.put("_vpon_in_read_media_player", mediaPlayer);
      nodeData.put("_vpon_in_read_vast-", vastModel);
      nodeData.put("_vpon_in_read_ad_request", adRequest);
      if (adListener != null) {
        nodeData.put("_vpon_pelvarix_ad_listener", adListener);
        nodeData.put("_pelvarix_ad_", this);
      }

      // From here on, every member finds the player with getMediaPlayer(txId).
      AdStateStore.getInstance().put(txId,
          nodeData);

      try {
        // The data source must be set before prepareAsync. prepareAsync returns at once, and
        // onPrepared arrives later in mediaListener.
        mediaPlayer.setDataSource(vastModel.getMediaFile().getUrl());

        mediaPlayer.prepareAsync();

        mediaPlayer.setOnPreparedListener(mediaListener);
        mediaPlayer.setOnErrorListener(mediaListener);
        mediaPlayer.setOnBufferingUpdateListener(mediaListener);
      } catch (IOException e) {
        // A bad media URL records GENERAL_LINEAR_ERROR and reports INTERNAL_ERROR. The early
        // return skips the container setup, so no ad view is added.
        LogUtil.debug("PelvarixInReadAd", e.getMessage(), e);

        if (statusListener != null) {
          ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.GENERAL_LINEAR_ERROR);
        }

        reportError(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
        return;
      }
    } else {
      // The stored player is already prepared, so onPrepared is called directly. It sizes the
      // layout and notifies onPelvarixReceiveAd unless the entry's flag says that was already
      // done.
      final AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);

      mediaListener.onPrepared(mediaPlayer);

      AdStateStore.Entry nodeData = (AdStateStore.Entry) AdStateStore
          .getInstance().get(txId);
      // If the out-stream activity stored its own status listener, that one is used from now on.
      if (nodeData
          .contains("_vpon_out_stream_status_listener")) {
        statusListener = (PlaybackStatusListener) nodeData
            .get("_vpon_out_stream_status_listener");
      }
    }

    // ListView is checked before RecyclerView. Any other ViewGroup gets the general setup.
    container = adRequest.getContainer();

    if (container instanceof ListView) {
      addListContainer();
    } else if (container instanceof RecyclerView) {
      addRecyclerContainer();
    } else {
      addGeneralContainer();
    }

    // Viewability measurement starts only when the VAST has a verification block and the tracker
    // provides a monitor.
    if (statusListener != null) {
      InReadSupport.StatusTracker listenerImpl = (InReadSupport.StatusTracker) statusListener;

      if (vastModel.getVerification() != null
          && listenerImpl.getViewabilityMonitor() != null) {
        InReadSupport.StatusTracker.ViewabilityMonitor analyticsMonitor =
            (InReadSupport.StatusTracker.ViewabilityMonitor) listenerImpl.getViewabilityMonitor();

        analyticsMonitor.setVendorKey(vastModel.getVerification().getVendorKey());
        // configure is called twice: first with the verification parameters, then with the
        // resource URL.
        analyticsMonitor.configure(vastModel.getVerification().getParameters());
        analyticsMonitor.configure(vastModel.getVerification().getResourceUrl());

        // Only an enabled monitor is initialized, attached to the container and started, in that
        // order.
        if (analyticsMonitor.isEnabled()) {
          analyticsMonitor.initialize();

          analyticsMonitor.attachView(container);

          analyticsMonitor.startTracking();
        }
      }
    }
  }

  /**
   * A null argument is ignored, so the current listener stays set.
   */
  @Override
  public void setAdListener(PelvarixAdListener adListener) {
    if (adListener != null) {
      this.adListener = adListener;
    }
  }

  /**
   * Adapters use this to report the ad view they created, so mediaListener can take it over.
   */
  public interface AdapterViewListener {
    void noticeViewCreated(ViewCandidate viewCandidate);
  }

  /**
   * Holds the response flow shared by the JSON and XML stages. Subclasses supply the parsing
   * (checkResponse) and the callback used for the next wrapper hop.
   */
  abstract class ResponseBodyCallback implements
      d_2<ResponseBody> {
    /**
     * Set in onResponse before checkResponse runs, because checkResponse reads it.
     */
    protected ResponseBody body = null;

    abstract protected PelvarixAdRequest.PelvarixErrorCode checkResponse();

    abstract protected d_2<ResponseBody> getWrapperCallback();

    @Override
    public final void onResponse(b_2<ResponseBody> call,
        r<ResponseBody> response) {
      // Parsing runs only when a() equals 200 and e() is non-null.
      if (response.a() == 200 && response.e() != null) {
        body = response.e();

        PelvarixAdRequest.PelvarixErrorCode errorCode =
            checkResponse();

        // A null code means parsing succeeded. The model then decides between another wrapper hop,
        // the limit, VPAID, rendering or no media.
        if (errorCode == null) {
          final boolean isWrapper = vastModel.getWrapperUri() != null
              && !vastModel.isVisited(vastModel.getWrapperUri());

          // Hops continue only while fewer than 5 wrappers have been counted. With a count of 4
          // and an unvisited URI, another request is made; at 5 the next branch reports NO_FILL
          // and WRAPPER_LIMIT_REACHED.
          if (isWrapper && vastModel.getWrapperCount() < 5) {
            LogUtil.info("PelvarixInReadAd", "vast.wrap : "
                + vastModel.getWrapperUri());

            String tmpUri = vastModel.getWrapperUri();
            // Marked visited before the request, so a response that names the same URI again fails
            // the isWrapper test and is not followed.
            vastModel.markVisited(tmpUri);

            AdRequester loader = new AdRequester();
            try {
              loader.requestVast(activityRef.get(),
                  vastModel.getWrapperUri(), getWrapperCallback());
            } catch (NoSuchAlgorithmException | KeyStoreException
                | KeyManagementException e) {
              LogUtil.info("PelvarixInReadAd",
                  e.getLocalizedMessage(), e);
              reportError(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
            }
          } else if (vastModel.getWrapperCount() >= 5) {
            reportError(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);

            if (statusListener != null) {
              ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.WRAPPER_LIMIT_REACHED);
            }
          } else if (vastModel.getMediaFile() != null
              && vastModel.getMediaFile().getUrl() != null) {
            // A VPAID media file is not played. It ends as NO_FILL with GENERAL_VPAID_ERROR.
            if (vastModel.getMediaFile().isVpaid()) {
              reportError(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);

              if (statusListener != null) {
                ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.GENERAL_VPAID_ERROR);
              }
            } else {
              LogUtil.debug("PelvarixInReadAd",
                  "vast.media : " + vastModel.getMediaFile().getUrl());

              renderAd(vastModel);
            }
          } else {
            // Neither a wrapper to follow nor a media URL: NO_FILL and MEDIA_FILE_NOT_FOUND.
            reportError(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);

            if (statusListener != null) {
              ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.MEDIA_FILE_NOT_FOUND);
            }
          }
        } else {
          reportError(errorCode);
        }
      } else {
        // Only an a() value of 204 is reported, as NO_FILL. Any other value ends here without a
        // listener call.
        if (response.a() == 204) {
          reportError(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
        }
      }
    }

    @Override
    public void onFailure(b_2<ResponseBody> call, Throwable t) {
      LogUtil.warn("PelvarixInReadAd", "onFailure invoked!!");
      LogUtil.warn("PelvarixInReadAd", "call ? " + t.getMessage());

      // Every transport failure reports NETWORK_ERROR. The xmlCallback override adds timeout
      // tracking after this.
      reportError(PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
    }
  }

  /**
   * Kept for the interface; it does nothing.
   */
  @Deprecated
  @Override
  public void stopLoading() {
  }

  /**
   * One object serves as the player callbacks, texture callbacks, view-creation hook and
   * visibility receiver. These paths share the surface and viewCandidate fields below.
   */
  class VideoMediaListener implements MediaPlayer.OnBufferingUpdateListener,
      MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
      MediaPlayer.OnPreparedListener,
      TextureView.SurfaceTextureListener, AdapterViewListener,
      PlaybackStatusListener.VisibilityListener {
    /**
     * One handler is reused for every clickable part of the ad view.
     */
    private ClickHandler clickHandler = new ClickHandler();
    /**
     * Created from the TextureView's SurfaceTexture. It is released when replaced, when the
     * texture is destroyed, and in destroy2.
     */
    private Surface surface = null;
    private ViewCandidate viewCandidate = null;
    /**
     * Multiplied by the view width in updateLayoutHeight. The default of 1.0 gives a square video
     * area until onPrepared reads the player's value.
     */
    private double aspectRatio = 1.0D;
    /**
     * Player duration in milliseconds. It sets the progress bar's maximum and bounds onProgress.
     */
    private int duration = 0;

    private VideoMediaListener() {
    }

    /**
     * Called from PelvarixInReadAd.resume. Restores the surface, resumes mid-video playback or shows
     * the complete state at the end, and refreshes the audio icon.
     */
    void resume2() {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener", "resume invoked!!");
      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          "current txId : " + txId);

      // While the out-stream activity is shown, that activity owns the player, so resume does
      // nothing here.
      if (!AdStateStore.getInstance().contains(
          "_vpon_out_stream_activity_activated")) {
        AdMediaPlayer mediaPlayer = AdStateStore
            .getInstance().getMediaPlayer(txId);
        if (mediaPlayer != null) {
          int currentPosition = mediaPlayer.getCurrentPosition();
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "currentPosition : " + currentPosition);
          duration = mediaPlayer.getDuration();
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "mediaPlayerDuration : " + duration);
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "mediaPlayer.isPlaying : " + mediaPlayer.isPlaying());
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "surface is null ? " + (surface == null));

          // Playback can resume only on a valid surface. Without one, UNDEFINED_ERROR is recorded
          // and INTERNAL_ERROR reported.
          if (surface != null && surface.isValid()) {
            mediaPlayer.setSurface(surface);

            LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
                "surface is valid ? " + surface.isValid());

            // A position strictly between the start and the end resumes playback, for example
            // 12000 of 30000 ms. The tracker is told only if the player was not already playing.
            if (currentPosition != 0 && currentPosition != duration) {
              if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();

                if (statusListener != null) {
                  statusListener.onResume();
                }
              }
            } else {
              // At or past the end, the player is seeked to the end and the complete state is
              // shown. A position of 0 with a positive duration does nothing here and waits for
              // the visibility check to start it.
              if (currentPosition >= duration) {
                mediaPlayer.seekTo(duration);

                showCompleteUI();
              }
            }

            if (activityRef != null && activityRef.get() != null
                && !activityRef.get().isFinishing()) {
              if (viewCandidate != null) {
                // The audio icon mirrors the player's current mute state.
                if (mediaPlayer.isMuted()) {
                  viewCandidate.setAudioOn(false);
                } else {
                  viewCandidate.setAudioOn(true);
                }
              }
            }

            // The listeners are registered again because the player may have been driven elsewhere
            // while paused.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

            if (viewCandidate != null) {
              if (viewCandidate.getTextureView() != null) {
                // Taps on the video are handled only while the video has not completed.
                if (!mediaPlayer.isCompleted()) {
                  viewCandidate.getTextureView().setOnClickListener(clickHandler);
                }
              }
            }
          } else {
            LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
                "Surface is no longer available...");

            if (statusListener != null) {
              ((ErrorTracker) statusListener).trackError(VastModel.ErrorCode.UNDEFINED_ERROR);
            }

            reportError(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
          }
        }
      } else {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "AdActivity is shown, skip resume here!!");
      }
    }

    /**
     * Pauses only a playing player, and tells the tracker only in that case. It is skipped while
     * the out-stream activity is shown.
     */
    void pause2() {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener", "pause invoked!!");

      if (!AdStateStore.getInstance().contains(
          "_vpon_out_stream_activity_activated")) {
        AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(
            txId);

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
          mediaPlayer.pause();

          if (statusListener != null) {
            statusListener.onPause();
          }
        }
      } else {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "AdActivity is shown, skip pause here!!");
      }
    }

    void destroy2() {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "destroy invoked!!");

      // Store and player cleanup happens only when the out-stream activity is not active. Surface
      // and listener cleanup below runs either way.
      if (!AdStateStore.getInstance().contains(
          "_vpon_out_stream_activity_activated")) {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "AdActivity not activated ..... clean resources");

        if (statusListener != null) {
          statusListener.onDestroy();
        }

        if (AdStateStore.getInstance().contains(txId)) {
          AdStateStore.Entry nodeData = (AdStateStore.Entry) AdStateStore.getInstance()
              .get(txId);

          AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Only a playing player is stopped here; the entry is then cleared.
            mediaPlayer.stopPlayback();
          }

          nodeData.clear();
        }

        // Clears the whole store, including entries under other keys, not just this txId.
        AdStateStore.getInstance().clear();
      } else {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "AdActivity activated ..... do skip jobs");
      }

      // Released without setting it to null.
      if (surface != null) {
        surface.release();
      }

      // Removes every click and texture listener so the view no longer points back to this ad.
      if (viewCandidate != null) {
        if (viewCandidate.getLearnMore() != null) {
          viewCandidate.getLearnMore().setOnClickListener(null);
        }

        if (viewCandidate.getReplayPanel() != null) {
          viewCandidate.getReplayPanel().setOnClickListener(null);
        }

        if (viewCandidate.getLearnMorePanel() != null) {
          viewCandidate.getLearnMorePanel().setOnClickListener(null);
        }

        if (viewCandidate.getAudioSwitcher() != null) {
          viewCandidate.getAudioSwitcher().setOnClickListener(null);
        }

        if (viewCandidate.getTextureView() != null) {
          viewCandidate.getTextureView().setSurfaceTextureListener(null);
          viewCandidate.getTextureView().setOnClickListener(null);
        }

        // Removes the same ScrollWatcher that addGeneralContainer registered.
        if (viewCandidate.getViewTreeObserver() != null) {
          viewCandidate.getViewTreeObserver().removeOnScrollChangedListener(
              scrollListener);
        }
      }

      // Detaches the scroll watcher from list containers, matching how each container type added
      // it.
      if (container != null) {
        if (container instanceof RecyclerView) {
          ((RecyclerView) container).removeOnScrollListener(scrollListener);
        }

        if (container instanceof ListView) {
          ((ListView) container).setOnScrollListener(null);
        }
      }
    }

    /**
     * Shows the view's start state; does nothing before a view exists.
     */
    private void showStartUI() {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "handleStartUI invoked!!");

      if (viewCandidate != null) {
        viewCandidate.showStartState();
      }
    }

    /**
     * Shows the view's complete state; does nothing before a view exists.
     */
    private void showCompleteUI() {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "handleCompleteUI invoked!!");

      if (viewCandidate != null) {
        viewCandidate.showCompleteState();
      }
    }

    // status 1 = start over (replay), 2 = resume if possible
    void startVideo2(int status) {
      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          "startVideo(" + status + ") invoked!!");

      if (!AdStateStore.getInstance().contains(
          "_vpon_out_stream_activity_activated")) {
        AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);

        LogUtil.info("PelvarixInReadAd.VideoMediaListener",
            "surface is null ? " + (surface == null));

        // Needs a valid surface and a prepared player; otherwise it only logs and waits for a
        // later call.
        if (surface != null && surface.isValid() && mediaPlayer != null
            && mediaPlayer.isPrepared()) {
          LogUtil.info("PelvarixInReadAd.VideoMediaListener",
              "mediaPlayer.isPlaying : " + mediaPlayer.isPlaying());
          LogUtil.info(
              "PelvarixInReadAd.VideoMediaListener",
              "mediaPlayer.getCurrentPosition : "
                  + mediaPlayer.getCurrentPosition());
          LogUtil.info("PelvarixInReadAd.VideoMediaListener",
              "isCompleted ? " + mediaPlayer.isCompleted());

          if (status == 1) {
            // A replay request is ignored while playing. Otherwise it shows the start UI, seeks to
            // 0 and falls through to start.
            if (mediaPlayer.isPlaying()) return;

            showStartUI();

            mediaPlayer.seekTo(0);
          } else if (status == 2) {
            // A resume request shows the complete UI for a finished video instead of restarting
            // it. It also does nothing while already playing.
            if (mediaPlayer.isCompleted()) {
              showCompleteUI();

              return;
            } else {
              if (mediaPlayer.isPlaying()) return;
            }
          }

          if (viewCandidate.getTextureView() != null) {
            viewCandidate.getTextureView().setOnClickListener(clickHandler);
          }

          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "mediaPlayer.isSurfaceSet(startPlayVideo) ? "
                  + mediaPlayer.isSurfaceSet());

          // The surface is attached only when the player does not have one yet.
          if (!mediaPlayer.isSurfaceSet()) {
            mediaPlayer.setSurface(surface);
          } else {
            LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
                "skip setSurface");
          }

          // onStart is sent only before the player's first start, so a later resume is not counted
          // as a new start.
          if (!mediaPlayer.hasStarted()) {
            if (statusListener != null) {
              statusListener.onStart();
            }
          }

          mediaPlayer.start();
        } else {
          LogUtil.info("PelvarixInReadAd.VideoMediaListener",
              "not all ready then");
        }
      } else {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "AdActivity is shown, skip start here!!");
      }
    }

    /**
     * Pauses when playing. A prepared player idle at position 0 is seeked to the start with the
     * surface set, which may show a frame instead of a blank view.
     */
    void pauseVideo() {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "pausePlayVideo invoked!!");

      if (!AdStateStore.getInstance().contains(
          "_vpon_out_stream_activity_activated")) {
        AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(
            txId);
        // Does nothing until the player is prepared.
        if (mediaPlayer != null && mediaPlayer.isPrepared()) {
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "pausePlayVideo.mediaPlayer.isPlaying : "
                  + mediaPlayer.isPlaying());
          LogUtil.debug(
              "PelvarixInReadAd.VideoMediaListener",
              "pausePlayVideo.mediaPlayer.getCurrentPosition : "
                  + mediaPlayer.getCurrentPosition());

          if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
          } else {
            // An idle player at 0 gets the surface and a seek to the start; a player paused
            // mid-video is left alone.
            if (!mediaPlayer.isPlaying()
                && mediaPlayer.getCurrentPosition() == 0) {
              LogUtil.info("PelvarixInReadAd.VideoMediaListener",
                  "pausePlayVideo.mediaPlayer.isCompleted ? "
                      + mediaPlayer.isCompleted());

              if (surface != null && surface.isValid()) {
                mediaPlayer.setSurface(surface);

                mediaPlayer.seekTo(0);
              }
            }
          }
        }
      } else {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "AdActivity is shown, skip pausePlayVideo here!!");
      }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          "onBufferingUpdate(" + percent + ") invoked!!");

      // 100 means buffering has ended. Any lower value reports a start, so each update below 100
      // reports buffering start again.
      if (statusListener != null) {
        if (percent == 100) {
          statusListener.onBufferingEnd();
        } else {
          statusListener.onBufferingStart();
        }
      }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "onCompletion invoked!!");
      LogUtil.info(
          "PelvarixInReadAd.VideoMediaListener",
          "mediaPlayer.currentPosition : "
              + mp.getCurrentPosition());

      // Completion counts only for a prepared player. It then notifies the tracker and shows the
      // end UI.
      if (((AdMediaPlayer) mp).isPrepared()) {
        if (statusListener != null) {
          statusListener.onComplete();
        }

        showCompleteUI();
      }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      LogUtil.warn("PelvarixInReadAd.VideoMediaListener",
          "onError(" + what + "/" + extra + ") invoked!!");

      // Every player error is reported to the ad listener as INTERNAL_ERROR, along with the raw
      // what code sent to the tracker.
      reportError(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);

      if (statusListener != null) {
        statusListener.onError(what);
      }

      // Returning true tells MediaPlayer that the error was handled, so it does not also call
      // OnCompletionListener.
      return true;
    }

    /**
     * Resizes the ad view to the video's shape plus the ad's own extra height, and sets the
     * progress bar's maximum to the duration.
     */
    private void updateLayoutHeight() {
      if (viewCandidate != null) {
        LogUtil.info("PelvarixInReadAd.VideoMediaListener",
            "viewCandidate.width@prepared : " + viewCandidate.getWidth());

        if (viewCandidate.getProgressBar() != null) {
          viewCandidate.getProgressBar().setMax(duration);
        }

        // Posted so the view has a measured width when the height is computed.
        viewCandidate.post(new Runnable() {

          @Override
          public void run() {
            // For example, width 1080 with aspectRatio 0.5625 gives 607 after the int cast. Adding
            // an ad height of 120 gives 727 px.
            int newHeight = (int) (viewCandidate.getWidth() * aspectRatio)
                + viewCandidate.getAdHeightInPixel();

            LogUtil.debug("PelvarixInReadAd.VideoMediaListener", "newHeight : "
                + newHeight);

            viewCandidate.getLayoutParams().height = newHeight;
            viewCandidate.setLayoutParams(viewCandidate.getLayoutParams());
          }
        });
      }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "onPrepared invoked!!");
      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          "*** mediaPlayer.getDuration : " + mp.getDuration());

      // Duration and aspect ratio are read before updateLayoutHeight, which uses both.
      duration = mp.getDuration();

      LogUtil.debug(
          "PelvarixInReadAd.VideoMediaListener",
          "*** mediaPlayer.getCurrentPosition : "
              + mp.getCurrentPosition());
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "isCompleted ? " + ((AdMediaPlayer) mp).isCompleted());

      aspectRatio = ((AdMediaPlayer) mp).getAspectRatio();

      updateLayoutHeight();

      // While the out-stream activity is shown, it keeps its own completion and error listeners.
      if (!AdStateStore.getInstance().contains(
          "_vpon_out_stream_activity_activated")) {
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
      }

      notifyAdReceived();

      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          "parent_layout_mode : " + layoutMode);

      // Only the general container checks visibility on its own here; list containers rely on
      // their scroll watchers.
      if (layoutMode == 1) {
        LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
            "check if were visible when mediaplayer is prepared");

        double visibleRatio = getVisibleRatio();
        onVisibilityChange(visibleRatio);
      }
    }

    /**
     * Notifies onPelvarixReceiveAd at most once per txId by keeping a flag in the store entry, so
     * re-preparing does not repeat it.
     */
    private void notifyAdReceived() {
      AdStateStore.Entry stateData = (AdStateStore.Entry) AdStateStore.getInstance().get(txId);
      if (stateData != null) {
        // A missing flag counts as not received.
        boolean isAdReceived = stateData.contains("__pelvarix_ad_received")
            && (boolean) stateData.get("__pelvarix_ad_received");

        if (!isAdReceived) {
          stateData.put("__pelvarix_ad_received", true);

          LogUtil.notice("PelvarixInReadAd.VideoMediaListener",
              ">>>>> RECEIVED_AD");

          if (adListener != null) {
            adListener.onPelvarixReceiveAd(PelvarixInReadAd.this);
          }
        }
      }
    }

    /**
     * Returns the visible fraction of the ad view's height. It is 0 when there is no view or the
     * visible-rect call returns false. A 400 px view with its visible rect from 100 to 400 gives
     * 300 / 400 = 0.75.
     */
    double getVisibleRatio() {
      double ratio = 0.0D;
      if (viewCandidate != null) {
        ViewGroup rootView = (ViewGroup) viewCandidate.getRootView();

        Rect r = new Rect();
        viewCandidate.getLocalVisibleRect(r);
        if (rootView.getChildVisibleRect(viewCandidate, r, null)) {
          int visibleHeight = r.bottom - r.top;

          LogUtil.debug(
              "PelvarixInReadAd.VideoMediaListener",
              "getCurrentGlobalVisibility.viewCandidate.getHeight : "
                  + viewCandidate.getHeight());
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "getCurrentGlobalVisibility.(bottom-top) : " + visibleHeight);

          // Double division: with a height of 0, the result is NaN or Infinity rather than an
          // exception.
          ratio = (double) (visibleHeight)
              / (double) viewCandidate.getHeight();
        }
      }

      return ratio;
    }

    @Override
    public void onSurfaceTextureAvailable(
        SurfaceTexture surfaceTexture, int width, int height) {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          ">>>>>onSurfaceTextureAvailable(" + width + "/" + height
              + ") invoked!!");

      // Any earlier surface is released before it is replaced.
      if (surface != null) {
        surface.release();
      }

      surface = new Surface(surfaceTexture);

      AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);
      if (mediaPlayer != null && mediaPlayer.isPrepared()) {
        if (!mediaPlayer.isPlaying()) {
          LogUtil.debug(
              "PelvarixInReadAd.VideoMediaListener",
              "mediaPlayer.isSurfaceSet(onSurfaceTextureAvailable) ? "
                  + mediaPlayer.isSurfaceSet());
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              "isActivityActivated ? "
                  + AdStateStore.getInstance().contains(
                  "_vpon_out_stream_activity_activated"));

          // The new surface is attached only to a prepared player that is not playing, and only
          // while the out-stream activity is not shown.
          if (!(AdStateStore.getInstance().contains(
              "_vpon_out_stream_activity_activated"))) {
            mediaPlayer.setSurface(surface);
          }
        }
      }

      // Ready once a surface exists, even if the player has not been prepared yet.
      adReady = true;

      if (layoutMode == 1) {
        LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
            "check if were visible when surface available");

        double visibleRatio = getVisibleRatio();
        onVisibilityChange(visibleRatio);
      }
    }

    @Override
    public void onSurfaceTextureSizeChanged(
        SurfaceTexture surface, int width, int height) {
      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          "onSurfaceTextureSizeChanged(" + width + "/"
              + height + ") invoked!!");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
          ">>>>>onSurfaceTextureDestroyed invoked!!");

      // The player is paused and loses its surface only when this view owns it. With the
      // out-stream activity active, the state is only logged.
      AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);
      if (mediaPlayer != null) {
        if (!(AdStateStore.getInstance().contains(
            "_vpon_out_stream_activity_activated"))) {
          mediaPlayer.pause();
          mediaPlayer.setSurface(null);
        } else {
          LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
              "isSurfaceSet(onSurfaceTextureDestroyed) ? "
                  + mediaPlayer.isSurfaceSet());
        }
      }

      if (surface != null) {
        surface.release();
        surface = null;
      }

      if (surfaceTexture != null) {
        surfaceTexture.release();
      }

      // Returning false tells TextureView that this code releases the SurfaceTexture itself, which
      // it does just above.
      return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      // Called for each new frame. Creates a surface if none exists, updates the progress bar and
      // sends progress.
      if (this.surface == null) {
        this.surface = new Surface(surface);
      }

      if (viewCandidate != null) {
        AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);

        if (mediaPlayer != null) {
          int currentPosition = mediaPlayer.getCurrentPosition();
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              ">>mediaPlayer.currentPosition : " + currentPosition);
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              ">>mediaPlayer.duration : " + duration);
          LogUtil.debug("PelvarixInReadAd.VideoMediaListener",
              ">>mediaPlayer.isPlaying ? " + mediaPlayer.isPlaying());

          if (viewCandidate.getProgressBar() != null) {
            viewCandidate.getProgressBar().setProgress(currentPosition);
          }

          if (viewCandidate.getLearnMore() != null) {
            if (viewCandidate.getLearnMore().getVisibility() != View.VISIBLE
                && mediaPlayer.isPlaying() && currentPosition > 3000) {
              viewCandidate.getLearnMore().setVisibility(View.VISIBLE);
            }
          }

          // Progress is sent only while playing and before the recorded duration.
          if (statusListener != null && mediaPlayer.isPlaying()
              && mediaPlayer.getCurrentPosition() < duration) {
            statusListener.onProgress(mediaPlayer.getCurrentPosition());
          }
        }
      }
    }

    @Override
    public void noticeViewCreated(ViewCandidate viewCandidate) {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "noticeAdapterViewCreated invoked!!");

      this.viewCandidate = viewCandidate;
      if (viewCandidate != null) {
        // Shrinks the view to 1 px until the player is prepared and updateLayoutHeight sets its
        // real height.
        viewCandidate.getLayoutParams().height = 1;
        viewCandidate.setLayoutParams(viewCandidate.getLayoutParams());

        // All five getters are dereferenced without null checks, so the view's layout must contain
        // each of these parts.
        viewCandidate.getTextureView().setSurfaceTextureListener(this);
        viewCandidate.getAudioSwitcher().setOnClickListener(clickHandler);
        viewCandidate.getLearnMore().setOnClickListener(clickHandler);
        viewCandidate.getReplayPanel().setOnClickListener(clickHandler);
        viewCandidate.getLearnMorePanel().setOnClickListener(clickHandler);

        AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);

        // If the player was already prepared, for example a recycled row or the resume path, the
        // view is resized at once instead of waiting for onPrepared.
        if (mediaPlayer != null && mediaPlayer.isPrepared()) {
          updateLayoutHeight();
        }
      } else {
        LogUtil.alert("PelvarixInReadAd.VideoMediaListener",
            "viewCandidate is null ");
      }
    }

    @Override
    public void onVisibilityChange(double visibleRatio) {
      LogUtil.info("PelvarixInReadAd.VideoMediaListener",
          "onVisibilityChange(" + visibleRatio + ") invoked!!");

      // At least half visible starts or resumes playback; anything less pauses it. For example,
      // 0.49 pauses.
      if (visibleRatio >= 0.5) {
        startVideo2(2);
      } else {
        pauseVideo();
      }
    }
  }

  /**
   * Picks an action from the clicked view's tag, which must be a String. Views without a tag, and
   * tags not listed, are ignored.
   */
  class ClickHandler implements View.OnClickListener {
    private ClickHandler() {
    }

    @Override
    public void onClick(View v) {
      if (v.getTag() != null) {
        String tag = (String) v.getTag();

        LogUtil.info("ClickHandler", "tag(" + tag + ").click invoked!!");

        switch (tag) {
        case "vpon_video_content":
          if (statusListener != null) {
            // A video tap is counted only when at least half of the ad is visible.
            if (mediaListener.getVisibleRatio() >= 0.5) {
              statusListener.onVideoClick();
            }
          }

          break;
        case "audioSwitcher":
          AdMediaPlayer mediaPlayer = AdStateStore.getInstance().getMediaPlayer(txId);

          if (mediaPlayer != null) {
            boolean isMuted = mediaPlayer.isMuted();

            LogUtil.debug("ClickHandler", "mediaPlayer.isMuted ? " + isMuted);

            // Toggles the mute state based on the value read just before.
            mediaPlayer.setMuted(!isMuted);

            // Assumes the switcher's grandparent is the ViewCandidate.
            ViewCandidate viewCandidate = (ViewCandidate) v
                .getParent().getParent();

            if (statusListener != null) {
              if (!isMuted) {
                statusListener.onMute();

                viewCandidate.setAudioOn(false);
              } else {
                viewCandidate.setAudioOn(true);

                statusListener.onUnmute();
              }
            }
          }

          break;
        // Records the click with the tracker, then tells the ad listener that a screen is being
        // presented.
        case "learnMore":
          if (statusListener != null) {
            statusListener.onLearnMoreClick();
          }

          if (adListener != null) {
            adListener.onPelvarixPresentScreen(PelvarixInReadAd.this);
          }

          break;
        // Records the replay, then restarts playback from 0 through startVideo2(1).
        case "replay":
          if (statusListener != null) {
            statusListener.onReplay();
          }

          if (mediaListener != null) {
            mediaListener.startVideo2(1);
          }
          break;
        }
      }
    }
  }
}
