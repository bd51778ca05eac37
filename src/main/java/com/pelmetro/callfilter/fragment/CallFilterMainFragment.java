/*
 * Drives the call-filter main screen: a header panel with the spam database status, an update
 * button with a scan animation and two protection rows, an optional big native ad panel below it,
 * and a bottom-sheet RecyclerView that lists block history under a few fixed rows. The fragment
 * creates its helpers in onCreateView, starts them and its broadcast receivers in onStart, stops
 * them in onStop and releases them in onDestroyView. The bottom sheet's peek height comes from the
 * measured heights of the root view, the header and the ad container. BigAdViewHelper calls back
 * into the fragment to slide the list down or up as the big ad appears or leaves, and after each
 * slide the list's own ad row is removed or restored. A one-step tutorial mask points at the
 * update button when TutorialManager asks for it.
 */
package com.pelmetro.callfilter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evberia.adsdk.AdConfig.AdPlacement;
import com.evberia.adsdk.AdConfig.AdProvider;
import com.evberia.adsdk.AdSdk;
import com.evberia.adsdk.ad.NativeAd;
import com.evberia.adsdk.cache.AdCache;
import com.evberia.adsdk.listener.AdEventListener;
import com.mopub.nativeads.BaseNativeAdRenderer;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity;
import com.pelmetro.callfilter.ads.AdEvents;
import com.pelmetro.callfilter.ads.AdLoader;
import com.pelmetro.callfilter.ads.StickySingleAdRecyclerViewAdapter;
import com.pelmetro.callfilter.listener.CollapsibleFragment;
import com.pelmetro.callfilter.listener.CallLogListener;
import com.pelmetro.callfilter.listener.BackPressListener;
import com.pelmetro.callfilter.listener.MaskHost;
import com.pelmetro.callfilter.listener.main.ScrollHintListener;
import com.pelmetro.callfilter.debug.DebugFlags;
import com.pelmetro.callfilter.dialog.EnableRealTimeDbDialog;
import com.pelmetro.callfilter.fragment.base.CallDefenderBaseFragment;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DatabaseUtil;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.DeviceVersion;
import com.pelmetro.callfilter.util.DisplayUtils;
import com.pelmetro.callfilter.util.PermissionUtils;
import com.pelmetro.callfilter.util.ToastUtils;
import com.pelmetro.callfilter.view.CallFilterMaskView;
import com.pelmetro.callfilter.view.MaskView;
import com.pelmetro.callfilter.view.TipView;
import com.pelmetro.callfilter.view.circlescanview.CircleScanView;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.view.widget.SwitchCompat;
import com.pelmetro.callfilter.widget.AdPolicy;
import com.pelmetro.callfilter.widget.TutorialManager;
import com.pelmetro.callfilter.widget.adapter.BlockHistoryHelper;
import com.pelmetro.callfilter.widget.analytics.Analytics;
import com.pelmetro.callfilter.widget.analytics.ScreenTracker;
import com.pelmetro.callfilter.widget.analytics.SystemSettingsTracker;
import com.pelmetro.callfilter.widget.eventbus.DebounceEventBus;
import com.pelmetro.callfilter.widget.eventbus.RxEventBus;
import com.pelmetro.callfilter.widget.prefs.PrefStore;
import com.pelmetro.callfilter.widget.pro.ProStore;
import com.pelmetro.callfilter.widget.settings.SettingsStore;
import com.tonicartos.superslim.LayoutManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Host activities may implement ScrollHintListener and MainFragmentListener to receive scroll,
 * top-reached and refresh callbacks; both are optional and every use of them is null-checked.
 */
public class CallFilterMainFragment extends CallDefenderBaseFragment
        implements CollapsibleFragment, CallLogListener, BackPressListener,
        TutorialManager.Listener {

    @BindView
    RecyclerView mRecyclerView;
    @BindView
    View mDbDetailViewContainer;
    @BindView
    View mBigAdViewContainer;

    private Unbinder unbinder = null;
    /**
     * Tutorial mask, non-null only from showTutorial until dismissTutorial; onBackPressed, the
     * update-button click and both tutorial position updates treat null as no tutorial on screen.
     */
    private CallFilterMaskView maskView;
    private BlockHistoryAdapter adapter = null;
    private RecyclerView.OnScrollListener scrollListener = null;
    private IntentFilter updateFilter = null;
    private BroadcastReceiver updateReceiver;
    private IntentFilter timeTickFilter = null;
    private BroadcastReceiver timeTickReceiver = null;

    private static final String TAG = CallFilterMainFragment.class.getSimpleName();
    private ScrollHintListener mainListener = null;
    private DatabaseDetailViewHelper databaseDetailViewHelper = null;
    private BigAdViewHelper bigAdViewHelper = null;
    /**
     * Bottom-sheet behaviour of the RecyclerView itself; the slide methods only change its peek
     * height, while the scroll listener and onStop change its state.
     */
    private BottomSheetBehavior bottomSheetBehavior = null;
    private Animation slideDownAnimation = null;
    private Animation slideUpAnimation = null;

    private Animation.AnimationListener animationListener = null;

    /**
     * Cached by the one-shot layout listener in initViews; the peek heights in slideRecyclerUp and
     * slideRecyclerDown are derived from these three values, so they are 0 until the first layout
     * pass.
     */
    private int detailViewHeight = 0;
    private int adViewHeight = 0;
    private int containerHeight = 0;
    /**
     * Read and reset in onStop.
     */
    private boolean collapseOnStop = false;
    private LayoutInflater layoutInflater = null;

    /**
     * Set in onAttach only when the host implements MainFragmentListener; if it does not,
     * onViewCreated skips the history refresh request.
     */
    private MainFragmentListener listener;

    /**
     * Registers this instance with TutorialManager under id 1; completion is reported back through
     * complete(1), from dismissTutorial and from a non-tutorial update-button click.
     */
    public CallFilterMainFragment() {
        TutorialManager.getInstance().register(this, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_callfilter_page_layout, container, false);
        // Stored before setupBigAd runs, because BigAdViewHelper receives this inflater.
        layoutInflater = inflater;
        unbinder = ButterKnife.bind(this, rootView);
        // When the real-time (hotlist) flag is stored as on but none of the conditions that let
        // the hotlist row be toggled hold (subscription, hotlist unlock, or a charging-screen
        // setting of 1 with that setting stored or its tutorial shown), the stored flag is cleared
        // before any view reads it. The charging-screen part here is the exact negation of the one
        // in the hotlist row's click handler.
        if (DeviceUtils.isHotlistSupported()) {
            boolean isHotlistEnabled = SettingsStore.getInstance().getBoolean("enableRealTimeProtect");
            if (isHotlistEnabled && !ProStore.isSubscribed() &&
                    !AdPolicy.isHotlistUnlocked() &&
                    (!SettingsStore.getInstance().contains("showChargingScreen") && !PrefStore.getInstance().getBoolean("prefCSTutorialDisplayed")
                            || SettingsStore.getInstance().getInt("showChargingScreen") != 1)) {
                SettingsStore.getInstance().clear("enableRealTimeProtect");
            }
        }
        // initViews sets up the bottom sheet and header, setupBigAd the optional ad panel and
        // setupRecyclerView the list. The update-button handler reads bigAdViewHelper only when
        // clicked, so creating the helper after that handler is registered is fine.
        initViews(rootView);
        setupBigAd();
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Once the view exists the host is asked to reload history; onStart also reloads the
        // adapter's history independently of this call.
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.refreshHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default-phone request row is shown while PermissionUtils reports that the request is
        // still needed. setHistoryVisible ignores a repeated value, so calling it on every resume
        // changes the list only when that answer flips.
        if (adapter != null) {
            adapter.setHistoryVisible(PermissionUtils.needsDefaultPhoneRequest());
        }
    }

    /**
     * Built lazily and shared by slideUpAnimation and slideDownAnimation, which it tells apart by
     * identity. When the list finishes sliding up (the big ad has left) the adapter's ad row is
     * restored; when it finishes sliding down (the big ad is on screen) that row is removed. The
     * row change therefore waits until the motion has ended.
     */
    private Animation.AnimationListener getAnimationListener() {
        if (animationListener == null) {
            animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The adapter is null after onDestroyView, so an end callback arriving after
                    // that does nothing.
                    if (adapter != null) {
                        if (animation == slideUpAnimation) {
                            adapter.showHistoryTitle();
                        } else if (animation == slideDownAnimation) {
                            adapter.hideHistoryTitle();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        }

        return animationListener;
    }

    /**
     * With ads off, bigAdViewHelper stays null; every later use of it is null-checked and skipped,
     * and the ad container keeps the visibility given by the layout because the helper's
     * constructor never runs.
     */
    private void setupBigAd() {
        if (!AdPolicy.isAdFree()) {
            bigAdViewHelper = new BigAdViewHelper(layoutInflater, mBigAdViewContainer, this);
            bigAdViewHelper.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenTracker.logEvent(v.getContext(), "closeBigAd");
                    // The helper is released and nulled in onDestroyView, so a click delivered
                    // after that is ignored.
                    if (bigAdViewHelper != null) {
                        bigAdViewHelper.hideAd();
                    }
                }
            });
        }
    }

    /**
     * Gives the list back the space of the ad panel. The target peek height is root height minus
     * header height; for an 1800 px root and a 900 px header that is 900 px. If the sheet already
     * has that peek height the method returns, so the animation is not replayed. The translation
     * starts adViewHeight below the new place, where the list was, and moves to 0 after a 200 ms
     * offset.
     */
    private void slideRecyclerUp() {
        if (bottomSheetBehavior.getPeekHeight() == containerHeight - detailViewHeight) {
            return;
        }

        // Built on first use from the cached adViewHeight and reused afterwards; reset rewinds it
        // so startAnimation plays it from the beginning.
        if (slideUpAnimation == null) {
            slideUpAnimation = new TranslateAnimation(0, 0, adViewHeight, 0);
            slideUpAnimation.setStartOffset(200);
            slideUpAnimation.setDuration(300);
            slideUpAnimation.setAnimationListener(getAnimationListener());
        } else {
            slideUpAnimation.reset();
        }
        // The peek height changes first and the animation then covers the jump visually, starting
        // from the old offset.
        bottomSheetBehavior.setPeekHeight(containerHeight - detailViewHeight);
        mRecyclerView.startAnimation(slideUpAnimation);
    }

    /**
     * Installs the adapter, the sectioned LayoutManager and default item animations, then adds the
     * scroll listener once. onDestroyView nulls scrollListener, so a recreated view gets a new
     * listener rather than none.
     */
    private void setupRecyclerView() {
        adapter = new BlockHistoryAdapter(getContext());
        if (!AdPolicy.isAdFree()) {
        }
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (scrollListener == null) {
            // Runs when scrolling stops and a ScrollHintListener host is attached. The one-time
            // tab hint is shown when firstItemPos passes 12 and the hint flag is unset; the flag
            // is saved before the hint is shown, so it can never appear twice. Otherwise, when
            // firstItemPos is 0, the host is told the top was reached and the sheet collapses.
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && mainListener != null) {
                        LayoutManager layoutManager = (LayoutManager) recyclerView.getLayoutManager();
                        int firstItemPos = layoutManager.b();
                        if (!PrefStore.getInstance().getBoolean("prefTabHintDisplayed")
                                && firstItemPos > 12) {
                            PrefStore.getInstance().putBoolean("prefTabHintDisplayed", true);
                            mainListener.showHint(R.string.main_page_tab_scroll_to_top_hint);
                        } else if (firstItemPos == 0) {
                            // Collapsing needs the behaviour, so the host is only notified when
                            // the behaviour exists.
                            if (bottomSheetBehavior != null) {
                                mainListener.onReachTop();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (null != mainListener) {
                        // Any dy that is not positive, including 0, is reported to the host as
                        // scrolling up.
                        if (dy > 0) {
                            mainListener.onScrollDown();
                        } else {
                            mainListener.onScrollUp();
                        }
                    }
                }
            };
            mRecyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * The bottom-sheet behaviour is taken from the RecyclerView, so the list itself is the sheet
     * and its peek height decides how much of the header stays uncovered.
     */
    private void initViews(View rootView) {
        bottomSheetBehavior = BottomSheetBehavior.from(mRecyclerView);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call, so the heights are measured once. That first pass
                // sets the peek height to root height minus header height, the value
                // slideRecyclerUp also targets, leaving no room for the ad panel until
                // slideRecyclerDown runs.
                v.removeOnLayoutChangeListener(this);
                if (bottomSheetBehavior != null && v != null) {
                    detailViewHeight = mDbDetailViewContainer.getHeight();
                    adViewHeight = mBigAdViewContainer.getHeight();
                    containerHeight = v.getHeight();
                    bottomSheetBehavior.setPeekHeight(containerHeight - detailViewHeight);
                }
            }
        });
        // The update button starts a database update, then branches on the tutorial. While the
        // mask is visible and tutorial 1 is active, the click only logs an inside click. Otherwise
        // it asks the ad helper to show the big ad, logs the click and marks the tutorial
        // complete. dismissTutorial runs in both cases and returns at once when no mask exists.
        databaseDetailViewHelper = new DatabaseDetailViewHelper(mDbDetailViewContainer);
        databaseDetailViewHelper.setCheckUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingsTracker.trackClick(0);
                DatabaseUtil.requestUpdate(v.getContext());
                if (maskView != null
                        && maskView.getVisibility() == View.VISIBLE
                        && TutorialManager.getInstance().isActive(1)) {
                    ScreenTracker.logAction(v.getContext(), "updateTutorialShown", "insideClicked");
                } else {
                    // The behaviour must exist because showing the ad ends in slideRecyclerDown,
                    // which uses it without a check.
                    if (bigAdViewHelper != null && bottomSheetBehavior != null) {
                        bigAdViewHelper.showAd();
                    }
                    ScreenTracker.logEvent(v.getContext(), "updateBtnClicked");
                    TutorialManager.getInstance().complete(1);
                }

                dismissTutorial();
            }
        });
        // Both global layout listeners are one-shot: once the header views have window positions,
        // the scan circle becomes the mask's escape path and the update button its touch region.
        // Each listener removes itself with the method name for the running version. If no mask
        // exists at that moment, the update methods return and nothing is stored.
        databaseDetailViewHelper.circleScanView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateTutorialEscapePath();
                        ViewTreeObserver vto = databaseDetailViewHelper.circleScanView.getViewTreeObserver();
                        if (DeviceVersion.isAtLeastJellyBean()) {
                            vto.removeOnGlobalLayoutListener(this);
                        } else {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                    }
                }
        );
        databaseDetailViewHelper.checkUpdateBtn.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateTutorialTouchRegion();
                        ViewTreeObserver vto = databaseDetailViewHelper.checkUpdateBtn.getViewTreeObserver();
                        if (DeviceVersion.isAtLeastJellyBean()) {
                            vto.removeOnGlobalLayoutListener(this);
                        } else {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                    }
                }
        );
    }

    /**
     * Lowers the peek height by the ad panel height so the panel is uncovered; with an 1800 px
     * root, a 900 px header and a 300 px ad, the peek goes from 900 to 600. The translation starts
     * adViewHeight above the new place, where the list was, and moves to 0 over 300 ms. It returns
     * early when the peek height already has that value.
     */
    private void slideRecyclerDown() {
        if (bottomSheetBehavior.getPeekHeight() ==
                containerHeight - detailViewHeight - adViewHeight) {
            return;
        }
        if (slideDownAnimation == null) {
            slideDownAnimation = new TranslateAnimation(0, 0, -adViewHeight, 0);
            slideDownAnimation.setDuration(300);
            slideDownAnimation.setAnimationListener(getAnimationListener());
        } else {
            slideDownAnimation.reset();
        }
        bottomSheetBehavior.setPeekHeight(containerHeight - detailViewHeight - adViewHeight);
        mRecyclerView.startAnimation(slideDownAnimation);
    }

    /**
     * The host calls this so that the next onStop collapses the sheet; the flag covers one stop
     * only.
     */
    @Override
    public void markCollapseOnStop() {
        this.collapseOnStop = true;
    }

    /**
     * Paired with onStop: adapter.start subscribes to number-info events, the ad helper starts a
     * load, and the receivers are registered. The history is reloaded, the first row is rebound
     * when the list has items, and the header's toggles, counts and updated time are refreshed
     * from stored settings and UpdateService's current state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.start();
            adapter.refreshBlockHistory();
            // notifyItemRangeChanged(0, 1) rebinds only position 0, which holds the default-phone
            // row or the title depending on historyVisible.
            if (adapter.getItemCount() > 0) {
                adapter.notifyItemRangeChanged(0, 1);
            }
        }
        if (databaseDetailViewHelper != null) {
            databaseDetailViewHelper.refreshWelmeRaState();
            databaseDetailViewHelper.refreshRealTimeState();
            databaseDetailViewHelper.refreshUpdatedTime(UpdateService.getState());
        }
        if (bigAdViewHelper != null) {
            bigAdViewHelper.start();
        }
        registerReceivers(getContext());
    }

    /**
     * Reverses onStart in the same groups. Unregistering here is required because onStart
     * registers the same receivers again on every start.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stop();
        }
        if (bigAdViewHelper != null) {
            bigAdViewHelper.stop();
        }
        // One-shot collapse requested through markCollapseOnStop; the flag is cleared so later
        // stops leave the sheet as it is.
        if (collapseOnStop) {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            collapseOnStop = false;
        }
        unregisterReceivers(getContext());
    }

    /**
     * The time-tick receiver is registered on the Context and refreshes the updated-time text on
     * each minute tick, keeping the minute count current. The update receiver goes through
     * LocalBroadcastManager for in-app update events. Receivers and filters are built lazily,
     * reused across start and stop cycles, and dropped in onDestroyView.
     */
    private void registerReceivers(Context context) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (databaseDetailViewHelper != null) {
                        databaseDetailViewHelper.refreshUpdatedTime(UpdateService.getState());
                    }
                }
            };
        }
        if (timeTickFilter == null) {
            timeTickFilter = new IntentFilter();
            timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        }
        context.registerReceiver(timeTickReceiver, timeTickFilter);

        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // A finished update refreshes the spam-database row, the hotlist row and
                        // the updated time; a version-check start refreshes only the updated time,
                        // which also moves the button into its checking state through
                        // updateButtonState.
                        if ("callfilter.action.update_database_finished".equals(action)) {
                            if (databaseDetailViewHelper != null) {
                                databaseDetailViewHelper.refreshWelmeRaState();
                                databaseDetailViewHelper.refreshRealTimeState();
                                databaseDetailViewHelper.refreshUpdatedTime(UpdateService.getState());
                            }
                        } else if ("callfilter.action.version_check_start".equals(action)) {
                            if (databaseDetailViewHelper != null) {
                                databaseDetailViewHelper.refreshUpdatedTime(UpdateService.getState());
                            }
                        }
                    }
                }
            };
        }
        if (updateFilter == null) {
            updateFilter = new IntentFilter();
            updateFilter.addAction("callfilter.action.update_database_finished");
            updateFilter.addAction("com.pelmetro.callfilter.offline_db_encrypted");
            updateFilter.addAction("callfilter.action.version_check_start");
        }
        // Must be unregistered through LocalBroadcastManager as well, which unregisterReceivers
        // does.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, updateFilter);
    }

    /**
     * Counterpart of registerReceivers; each receiver is unregistered from the manager it was
     * registered with. Context.unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, so this relies on onStart having run before onStop.
     */
    private void unregisterReceivers(Context context) {
        if (timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver);
        }
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Tears down the scroll listener and RecyclerView reference, the ButterKnife bindings, the
     * adapter (which releases its history helper) and the ad helper. Receivers and filters are
     * nulled so the next onStart builds new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null && scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
            mRecyclerView = null;
            scrollListener = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (bigAdViewHelper != null) {
            bigAdViewHelper.release();
            bigAdViewHelper = null;
        }
        // dismissTutorial calls hideMask on the activity, so it is only called while the activity
        // is alive.
        if (ActivityUtils.isActivityAlive(getActivity())) {
            dismissTutorial();
        }
        timeTickReceiver = null;
        timeTickFilter = null;
        updateReceiver = null;
        updateFilter = null;
    }

    /**
     * Each callback is set only when the host activity implements its interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScrollHintListener) {
            mainListener = (ScrollHintListener) context;
        }
        if (context instanceof MainFragmentListener) {
            listener = (MainFragmentListener) context;
        }
    }

    /**
     * After detaching, scroll callbacks and onScrollToTop no longer reach the host, since both
     * check mainListener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mainListener = null;
    }

    /**
     * Any request is answered by showing the update-database tutorial, and true is returned for
     * every id.
     */
    @Override
    public boolean onTutorialRequested(int tutorialId) {
        showTutorial();
        return true;
    }

    /**
     * Nothing happens unless the activity implements MaskHost. The mask is built once to fill its
     * parent, given the tip text and arrow, and handed to the host to display. Outside taps log
     * and shake the update button but keep the mask; inside taps shake the button and end the
     * tutorial.
     */
    private void showTutorial() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MaskHost)) {
            return;
        }

        if (maskView == null) {
            maskView = new CallFilterMaskView(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            maskView.setLayoutParams(lp);
        }
        maskView.setTipTitle(R.string.callfilter_tutorial_title_update_db);
        maskView.setTipMessage(R.string.callfilter_tutorial_message_update_db);
        maskView.setTipArrowPos(TipView.ArrowPos.TOP);
        maskView.setTipArrowGravity(TipView.ArrowGravity.START);
        maskView.setMaskTouchOverLimit(1);

        MaskHost host = (MaskHost) activity;

        host.showMask(maskView);

        // The listener is set after showMask on every call, replacing any earlier one on a reused
        // mask.
        maskView.setMaskViewTouchListener(new MaskView.TouchListener() {
            @Override
            public void onOutsideClick() {
                if (getContext() != null) {
                    ScreenTracker.logAction(getContext(), "updateTutorialShown",
                            "outsideClicked");
                }
                vibrateUpdateButton();
            }

            @Override
            public void onInsideClick() {
                vibrateUpdateButton();
                dismissTutorial();
            }
        });
    }

    /**
     * Plays the button shake animation and a device vibration lasting duration × repeat × 4 ms,
     * both read from integer resources; a duration of 50 and a repeat count of 3 would give 600
     * ms. It returns without effect when the header helper or its button is missing.
     */
    private void vibrateUpdateButton() {
        if (databaseDetailViewHelper == null) {
            return;
        }
        if (null == databaseDetailViewHelper.checkUpdateBtn) {
            return;
        }
        Animation vibrationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.update_button_vibration);
        databaseDetailViewHelper.checkUpdateBtn.startAnimation(vibrationAnimation);
        int duration = getResources().getInteger(R.integer.call_filter_tutorial_vibrate_duration);
        int repeat = getResources().getInteger(R.integer.call_filter_tutorial_vibrate_repeat_count);
        final int vibrateTime = duration * repeat * 4;
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrateTime);
    }

    /**
     * Converts the scan circle's window position into mask coordinates by translating by the
     * negated host offsets. The centre uses half the view width on both axes and the radius adds
     * the escape extension. A 200 px wide view at window (100, 400), an extension of 20 and a top
     * offset of 80 give a circle at (200, 500) with radius 120, moved to (200, 420). The tip is
     * anchored to the same view with the extension added to its offset.
     */
    private void updateTutorialEscapePath() {
        if (maskView == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (databaseDetailViewHelper == null) {
            return;
        }

        MaskHost host = (MaskHost) activity;
        // The host offsets are negated because window coordinates are larger than mask coordinates
        // by the host's own position.
        int offsetY = -host.getOffsetTop();
        int offsetX = -host.getOffsetLeft();

        Matrix offsetMatrix = new Matrix();
        offsetMatrix.setTranslate(offsetX, offsetY);

        if (null != databaseDetailViewHelper.circleScanView) {
            int[] pos = new int[2];
            databaseDetailViewHelper.circleScanView.getLocationInWindow(pos);
            int cx = databaseDetailViewHelper.circleScanView.getWidth() / 2;
            int extension = getResources().getDimensionPixelSize(R.dimen.call_filter_tutorial_escape_extension);
            Path circlePath = new Path();
            circlePath.addCircle(pos[0] + cx, pos[1] + cx, cx + extension, Path.Direction.CW);
            circlePath.transform(offsetMatrix);
            maskView.setEscapePath(circlePath);
            // Tip Positon
            int offset = getResources().getDimensionPixelSize(R.dimen.call_filter_tutorial_tip_offset);
            maskView.setTipAnchor(databaseDetailViewHelper.circleScanView, offset + extension, new Point(offsetX, offsetY));
            maskView.refreshTip();
            maskView.invalidate();
        }
    }

    /**
     * Same offset conversion for the update button's rectangle. A 300 × 120 px button at window
     * (60, 900) with a top offset of 80 and a left offset of 0 becomes the rectangle from (60,
     * 820) to (360, 940), which is set as the mask's touch region.
     */
    private void updateTutorialTouchRegion() {
        if (maskView == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (databaseDetailViewHelper == null) {
            return;
        }

        MaskHost host = (MaskHost) activity;
        int offsetY = -host.getOffsetTop();
        int offsetX = -host.getOffsetLeft();

        Matrix offsetMatrix = new Matrix();
        offsetMatrix.setTranslate(offsetX, offsetY);

        if (null != databaseDetailViewHelper.checkUpdateBtn) {
            Button checkUpdateBtn = databaseDetailViewHelper.checkUpdateBtn;
            int[] pos = new int[2];
            checkUpdateBtn.getLocationInWindow(pos);
            Path path = new Path();
            path.addRect(
                    pos[0],
                    pos[1],
                    pos[0] + checkUpdateBtn.getWidth(),
                    pos[1] + checkUpdateBtn.getHeight(),
                    Path.Direction.CW
            );
            path.transform(offsetMatrix);
            maskView.setTouchEffectRegion(path);
        }
    }

    /**
     * When no mask exists the method returns before complete(1), so calling it twice reports
     * completion once. Otherwise the host hides the mask, maskView is cleared so the tutorial
     * checks elsewhere see it as gone, and the tutorial is marked finished.
     */
    private void dismissTutorial() {
        if (maskView == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MaskHost) {
            MaskHost host = (MaskHost) activity;
            host.hideMask();
        }
        maskView = null;
        // Finished Tutorial
        TutorialManager.getInstance().complete(1);
    }

    /**
     * Back is consumed only while the mask is visible and tutorial 1 is active: the button shakes,
     * the tutorial ends and true is returned. Otherwise false lets the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (maskView != null
                && maskView.getVisibility() == View.VISIBLE
                && TutorialManager.getInstance().isActive(1)) {
            vibrateUpdateButton();
            dismissTutorial();
            return true;
        }
        return false;
    }

    /**
     * Acts only when the selected tab index equals this page's index, a host listener exists and
     * the list has children. The host is told the top was reached as soon as the scroll starts.
     */
    @Override
    public void onScrollToTop(int pos, int tab) {
        if (pos == tab
                && null != mainListener
                && null != mRecyclerView
                && mRecyclerView.getChildCount() > 0) {
            LayoutManager layoutManager = (LayoutManager) mRecyclerView.getLayoutManager();
            int scrollPosition = layoutManager.d();
            // When the layout manager's d() value is over 20, the list first jumps to position 15,
            // so the smooth scroll to 0 starts from there instead of further down.
            if (scrollPosition > 20) {
                mRecyclerView.scrollToPosition(15);
            }
            mRecyclerView.smoothScrollToPosition(0);
            mainListener.onReachTop();
        }
    }

    /**
     * Owns the header panel: the scan circle and update button, the status and updated-time texts,
     * the spam-database toggle, and a second row that is either the real-time (hotlist) toggle or
     * a blocklist entry, chosen once through DeviceUtils.isHotlistSupported. Its refresh methods
     * read SettingsStore and PrefStore and are called by the fragment on start and from
     * broadcasts.
     */
    static final class DatabaseDetailViewHelper {

        /**
         * Pixel size for the span applied to the updated-time text; read once in the constructor.
         */
        private int timeTextSize = 0;

        private View rootView;

        @BindView
        Button checkUpdateBtn;
        @BindView
        CircleScanView circleScanView;
        @BindView
        RelativeLayout circleScanViewContainer;
        @BindView
        TextView statusInfoTv;
        @BindView
        TextView timeInfoTv;
        /**
         * Created by showExpireIcon when the database counts as expired and removed by
         * refreshUpdatedTime when a fresh time is shown; null means the icon is not in the
         * container.
         */
        private ImageView expireIcon;
        @BindView
        View welmeRaContainer;
        @BindView
        TextView welmeRaTitleTv;
        @BindView
        TextView welmeRaDetailTv;
        @BindView
        SwitchCompat welmeRaSwitchCompat;

        @BindView
        TextView subFuncTitleTv;
        @BindView
        TextView subFuncDetailTv;
        @BindView
        RelativeLayout subFuncContainer;
        @BindView
        SwitchCompat subFuncSwitchBtn;
        @BindView
        RelativeLayout subFuncTitleContainer;

        private ImageView proIcon;
        /**
         * Fixed at construction; it decides which second-row setup runs and whether
         * refreshRealTimeState does anything.
         */
        private boolean useHotlist = true;

        public DatabaseDetailViewHelper(View rootView) {
            useHotlist = DeviceUtils.isHotlistSupported();
            this.rootView = rootView;
            ButterKnife.bind(this, this.rootView);
            // The scan repeats without end with a 1200 ms period. The finished listener re-enables
            // the update button, which updateButtonState leaves disabled when it stops a running
            // scan.
            circleScanView.setGradient(
                    new int[]{0xFFFFFF, 0x99FFFFFF},
                    new float[]{0.5f, 0.75f});
            circleScanView.setScanDuration(1200l);
            circleScanView.setRepeatCount(Animation.INFINITE);
            circleScanView.setOnScanAnimationFinishedListener(new CircleScanView.AnimationFinishedListener() {
                @Override
                public void onFinished() {
                    checkUpdateBtn.setEnabled(true);
                }
            });
            timeTextSize = rootView.getResources()
                    .getDimensionPixelSize(R.dimen.circular_time_hour_minute_msg_size);


            // Setup views
            statusInfoTv.setText(R.string.callfilter_update_status);
            checkUpdateBtn.setText(R.string.callfilter_update_btn);
            welmeRaTitleTv.setText(R.string.callfilter_spam_db_title);
            welmeRaDetailTv.setText(R.string.callfilter_spam_db_detail);

            // The switch is toggled first and then read, so the stored value matches what the
            // switch shows. refreshWelmeRaState then rewrites the detail text from that value, and
            // the layout is requested again because that text changes.
            welmeRaContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemSettingsTracker.trackClick(1);
                    welmeRaSwitchCompat.toggle();
                    boolean enabled = welmeRaSwitchCompat.isChecked();
                    SettingsStore.getInstance().putBoolean("enableWelmeRaProtect", enabled);
                    if (enabled) {
                        ToastUtils.show(v.getContext(), R.string.toast_block_call_on, Toast.LENGTH_SHORT);
                        Analytics.logProperty("50_spamClick", "True");
                    } else {
                        ToastUtils.show(v.getContext(), R.string.toast_block_call_off, Toast.LENGTH_SHORT);
                        Analytics.logProperty("50_spamClick", "False");
                    }
                    refreshWelmeRaState();
                    DatabaseDetailViewHelper.this.rootView.requestLayout();
                }
            });

            // Hotlist devices: the second row becomes the real-time protection toggle, with its
            // title laid out left of the switch.
            if (useHotlist) {
                proIcon = new ImageView(rootView.getContext());
                RelativeLayout.LayoutParams proParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                proParams.addRule(RelativeLayout.BELOW, R.id.sub_function_detail);
                proParams.topMargin = DisplayUtils.dpToPx(rootView.getContext(), 4f);
                proIcon.setLayoutParams(proParams);
                proIcon.setImageResource(R.drawable.pro);
                subFuncDetailTv.setText(R.string.callfilter_hotlist_db_detail);
                subFuncTitleTv.setText(R.string.callfilter_hotlist_db_title);

                RelativeLayout.LayoutParams subFuncTitleParams = (RelativeLayout.LayoutParams) subFuncTitleTv.getLayoutParams();
                subFuncTitleParams.addRule(RelativeLayout.LEFT_OF, R.id.sub_function_right_switch_button);
                subFuncContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemSettingsTracker.trackClick(2);
                        // The toggle may flip only when the hotlist is unlocked, the
                        // charging-screen setting is 1 with that setting stored or its tutorial
                        // shown, or there is a subscription; onCreateView clears a stored on value
                        // when all of these fail. Otherwise a promotion dialog opens, its buttons
                        // and cancel are logged, and the try option also refreshes the row's
                        // state.
                        if (AdPolicy.isHotlistUnlocked()
                                || ((SettingsStore.getInstance().contains("showChargingScreen")
                                || PrefStore.getInstance().getBoolean("prefCSTutorialDisplayed"))
                                && SettingsStore.getInstance().getInt("showChargingScreen") == 1)
                                || ProStore.isSubscribed()) {
                            subFuncSwitchBtn.toggle();
                            boolean enabled = subFuncSwitchBtn.isChecked();
                            SettingsStore.getInstance().putBoolean("enableRealTimeProtect", enabled);
                            if (enabled) {
                                ToastUtils.show(v.getContext(), R.string.toast_rtp_on, Toast.LENGTH_SHORT);
                                ScreenTracker.logAction(v.getContext(), "hlBtnClicked", "hlEnable");
                            } else {
                                ToastUtils.show(v.getContext(), R.string.toast_rtp_off, Toast.LENGTH_SHORT);
                                ScreenTracker.logAction(v.getContext(), "hlBtnClicked", "hlDisable");
                            }
                            refreshRealTimeState();
                            DatabaseDetailViewHelper.this.rootView.requestLayout();
                        } else {
                            ScreenTracker.logAction(v.getContext(), "hlBtnClicked", "hlShowPromoteDialog");
                            EnableRealTimeDbDialog dialog = new EnableRealTimeDbDialog(v.getContext());
                            dialog.setPromoteListener(new EnableRealTimeDbDialog.PromoteListener() {
                                @Override
                                public void onSubscribe() {
                                    if (null != rootView) {
                                        Context context = rootView.getContext();
                                        if (null != context) {
                                            ScreenTracker.logAction(context, "hlPromoteDialogShown",
                                                    "subscribeClicked");
                                        }
                                    }
                                }

                                @Override
                                public void onTryCs() {
                                    if (null != rootView) {
                                        Context context = rootView.getContext();
                                        if (null != context) {
                                            ScreenTracker.logAction(context, "hlPromoteDialogShown",
                                                    "tryCsClicked");
                                        }
                                    }
                                    refreshRealTimeState();
                                }
                            });
                            dialog.setCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (null != rootView) {
                                        Context context = rootView.getContext();
                                        if (null != context) {
                                            ScreenTracker.logAction(context, "hlPromoteDialogShown",
                                                    "cancelDialog");
                                        }
                                    }
                                }
                            });
                            dialog.showDialog();
                        }
                    }
                });
            } else {
                // Devices without hotlist: the switch is hidden, a blocklist icon is added at the
                // right of the title container, and a click calls SingleFragmentActivity.start
                // with 2.
                subFuncSwitchBtn.setVisibility(View.GONE);

                ImageView blacklistIcon = new ImageView(rootView.getContext());
                blacklistIcon.setImageResource(R.drawable.icon_add_to_blocklist);
                RelativeLayout.LayoutParams blacklistIconParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                blacklistIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                blacklistIcon.setLayoutParams(blacklistIconParams);
                // The id lets the title's LEFT_OF rule below refer to this icon.
                blacklistIcon.setId(R.id.sub_function_right_view);
                subFuncTitleContainer.addView(blacklistIcon);

                subFuncTitleTv.setText(R.string.callfilter_blacklist_setting_title);
                RelativeLayout.LayoutParams subFuncTitleParams = (RelativeLayout.LayoutParams) subFuncTitleTv.getLayoutParams();
                subFuncTitleParams.addRule(RelativeLayout.LEFT_OF, R.id.sub_function_right_view);
                subFuncDetailTv.setText(R.string.callfilter_blacklist_setting_detail);
                RelativeLayout.LayoutParams subFuncDetailParams = (RelativeLayout.LayoutParams) subFuncDetailTv.getLayoutParams();
                subFuncDetailParams.rightMargin = DisplayUtils.dpToPx(rootView.getContext(), 23f);
                subFuncContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScreenTracker.logEvent(v.getContext(), "blBtnClicked");
                        SingleFragmentActivity.start(v.getContext(), 2);
                    }
                });
            }
        }

        /**
         * The fragment passes its update handler here from initViews; it replaces any earlier
         * click listener on the button.
         */
        private void setCheckUpdateListener(View.OnClickListener listener) {
            if (null != checkUpdateBtn) {
                checkUpdateBtn.setOnClickListener(listener);
            }
        }

        /**
         * Sets the update button's enabled state, label and scan animation from the update state.
         * Checking and updating disable the button and start a scan if none runs. Complete and
         * not-started stop a running scan, leaving the button to be enabled by the scan-finished
         * listener, or enable it directly when no scan runs. Their label depends on dbExpired.
         */
        private void updateButtonState(boolean dbExpired, UpdateService.UpdateState state) {
            int textRes = R.string.callfilter_update_btn;
            switch (state) {
                case CHECKING:
                case UPDATING:
                    checkUpdateBtn.setEnabled(false);
                    textRes = R.string.callfilter_updating_btn;
                    if (!circleScanView.isRunning()) {
                        circleScanView.startScan(0);
                    }
                    break;
                case COMPLETE:
                case NOT_START:
                    if (circleScanView.isRunning()) {
                        circleScanView.stopScan(0);
                    } else {
                        checkUpdateBtn.setEnabled(true);
                    }
                    if (dbExpired) {
                        textRes = R.string.callfilter_update_now_btn;
                    } else {
                        textRes = R.string.callfilter_update_btn;
                    }
                    break;
                // Any other state returns before setText, leaving the button's label and enabled
                // state as they were.
                default:
                    return;
            }
            checkUpdateBtn.setText(textRes);
        }

        /**
         * Reads the stored toggle, shows the stored count in the detail text while it is on and
         * the default description while it is off, then syncs the switch to the stored value.
         */
        private void refreshWelmeRaState() {
            boolean enabled = SettingsStore.getInstance().getBoolean("enableWelmeRaProtect");
            if (welmeRaDetailTv != null) {
                if (enabled) {
                    int count = SettingsStore.getInstance().getInt("welmeRaCount");
                    welmeRaDetailTv.setText(String.format(rootView.getContext().getString(R.string.callfilter_spam_db_number),
                            String.valueOf(count)));
                } else {
                    welmeRaDetailTv.setText(R.string.callfilter_spam_db_detail);
                }
            }
            welmeRaSwitchCompat.setChecked(enabled);
        }

        /**
         * Does nothing on devices without hotlist. Otherwise the detail text shows the two stored
         * counts while the flag is on and the default description while it is off, and the switch
         * is synced to the stored value.
         */
        private void refreshRealTimeState() {
            if (useHotlist) {
                boolean enabled = SettingsStore.getInstance().getBoolean("enableRealTimeProtect");
                if (subFuncDetailTv != null) {
                    if (enabled) {
                        int hlCount = SettingsStore.getInstance().getInt("hlDbCount");
                        int reportCount = SettingsStore.getInstance().getInt("hlReportCount");
                        subFuncDetailTv.setText(String.format(rootView.getContext().getString(R.string.callfilter_hotlist_db_number),
                                String.valueOf(hlCount), String.valueOf(reportCount)));
                    } else {
                        subFuncDetailTv.setText(R.string.callfilter_hotlist_db_detail);
                    }
                }
                subFuncSwitchBtn.setChecked(enabled);
            }
        }

        /**
         * Uses the singular resource for diff 1 or less (including 0 and negative values) and the
         * plural one otherwise, with the number passed as a string. It returns the number's
         * character count, which refreshUpdatedTime uses as the start of the size span; diff 45
         * uses the plural resource and returns 2.
         */
        private int appendUpdatedTime(SpannableStringBuilder builder, int sigularResId, int pluralResId, long diff) {
            String formatStr = String.valueOf(diff);
            if (diff <= 1) {
                builder.append(rootView.getContext().getString(sigularResId, formatStr));
            } else {
                builder.append(rootView.getContext().getString(pluralResId, formatStr));
            }
            return formatStr.length();
        }

        /**
         * Shows how long ago the database was last checked, from prefLastDbCheckTs, and updates
         * the button through updateButtonState. The age is shown in minutes, hours or days; at 10
         * days or more the panel switches to an expired look instead.
         */
        private void refreshUpdatedTime(UpdateService.UpdateState state) {
            long lastSyncedTime = PrefStore.getInstance().getLong("prefLastDbCheckTs");
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastSyncedTime;
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            int pos = 0;
            if (diff < DateUtils.MINUTE_IN_MILLIS * 100) {
                // Under 100 minutes the age is in whole minutes; 45 minutes and 30 seconds gives
                // 45, because the long division truncates.
                pos = appendUpdatedTime(ssb, R.string.callfilter_updated_time_msg_in_minute, R.string.callfilter_updated_time_msg_in_minutes,
                        diff / DateUtils.MINUTE_IN_MILLIS);
            } else if (diff < DateUtils.HOUR_IN_MILLIS * 99) {
                // From 100 minutes up to 99 hours it is whole hours; the long division truncates
                // before Math.round sees the value, so 150 minutes gives 2.
                pos = appendUpdatedTime(ssb, R.string.callfilter_updated_time_msg_in_hour, R.string.callfilter_updated_time_msg_in_hours,
                        Math.round(diff / DateUtils.HOUR_IN_MILLIS));
            } else if (diff < DateUtils.DAY_IN_MILLIS * 10) {
                // From 99 hours up to 10 days it is whole days; 5 days and 20 hours gives 5.
                pos = appendUpdatedTime(ssb, R.string.callfilter_updated_time_msg_in_day, R.string.callfilter_updated_time_msg_in_days,
                        diff / DateUtils.DAY_IN_MILLIS);
            } else {
                // Ten days or more counts as expired: the time text is hidden but keeps its space,
                // the status shows the expired message, the button is restyled and labelled for an
                // immediate update, and the expire icon is added. The method returns here, so
                // neither the span nor the fresh styling is applied.
                timeInfoTv.setVisibility(View.INVISIBLE);
                statusInfoTv.setTextColor(0xFF343438);
                statusInfoTv.setText(R.string.callfilter_database_expired);
                checkUpdateBtn.setBackgroundResource(R.drawable.button_db_expired_update_drawable);
                updateButtonState(true, state);
                showExpireIcon();
                return;
            }

            // The size span covers the builder from pos to its end, pos being the digit count
            // returned by appendUpdatedTime.
            ssb.setSpan(new AbsoluteSizeSpan(timeTextSize), pos, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            timeInfoTv.setText(ssb);
            // The time text being not visible marks a return from the expired look; only then are
            // the status, button background and expire icon put back to the fresh styling.
            if (timeInfoTv.getVisibility() != View.VISIBLE) {
                timeInfoTv.setVisibility(View.VISIBLE);
                statusInfoTv.setTextColor(0xFF999999);
                statusInfoTv.setText(R.string.callfilter_update_status);
                checkUpdateBtn.setBackgroundResource(R.drawable.button_check_db_update_drawable);
                if (null != expireIcon) {
                    circleScanViewContainer.removeView(expireIcon);
                    expireIcon = null;
                }
            }
            updateButtonState(false, state);
        }

        /**
         * Adds the icon once, centred horizontally 25.5 dp below the container's top; repeated
         * expired refreshes reuse it.
         */
        private void showExpireIcon() {
            if (null == expireIcon) {
                expireIcon = new ImageView(circleScanViewContainer.getContext());
                expireIcon.setImageResource(R.drawable.icon_scan_db_expire);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.topMargin = DisplayUtils.dpToPx(circleScanViewContainer.getContext(), 25.5f);
                expireIcon.setLayoutParams(lp);
                circleScanViewContainer.addView(expireIcon);
            }
        }
    }

    /**
     * Shows one native ad for the CALL_FILTER_BIG_AD placement in the panel under the header.
     * Loads go through AdSdk and the loaded ad is taken from AdCache; showAd either renders the ad
     * at once or marks a pending show that the load callback completes. Visibility changes only at
     * the ends of the slide animations, and each show or hide also tells the fragment to move the
     * list.
     */
    static final class BigAdViewHelper {
        private LayoutInflater inflater = null;
        private CallFilterMainFragment fragment = null;
        private RelativeLayout container = null;

        @BindView
        Button actionBtn;
        @BindView
        ImageView adPicIv;
        @BindView
        ImageView adProviderIv;
        @BindView
        ImageView closeIv;
        @BindView
        TextView detailTv;
        @BindView
        TextView titleTv;

        private AdLoader adLoader = null;
        private AdEvents.AdCallback adCallback = null;
        private View.OnClickListener closeListener = null;
        private Animation slideInAnimation = null;
        private Animation slideOutAnimation = null;
        private Animation.AnimationListener animationListener = null;

        private View unusedView1 = null;
        private View unusedView2 = null;
        private View unusedView3 = null;
        /**
         * Set when showAd finds no ad ready; the next onAdLoaded that finds an ad in the cache
         * clears it and shows the ad.
         */
        private boolean loadPending = false;
        /**
         * Ad taken from AdCache; hideAd destroys it, nulls it and starts the next load.
         */
        private NativeAd nativeAd = null;

        public BigAdViewHelper(LayoutInflater inflater, View container,
                               CallFilterMainFragment fragment) {
            this.inflater = inflater;
            this.fragment = fragment;
            // The container is cast to RelativeLayout, so the layout must provide one. It starts
            // INVISIBLE, which makes hideAd a no-op until an ad has slid in.
            this.container = (RelativeLayout) container;
            this.container.setVisibility(View.INVISIBLE);

            ButterKnife.bind(this, container);
        }

        /**
         * Called from onStart, so an ad may already be in the cache when showAd is first called.
         */
        public void start() {
            requestAd();
        }

        /**
         * Called from onStop; cancels any load for the placement, while nativeAd and loadPending
         * keep their values.
         */
        public void stop() {
            AdSdk.forPlacement(AdPlacement.CALL_FILTER_BIG_AD).cancel();
        }

        /**
         * Drops the fragment reference so later ad callbacks no longer slide the list, and clears
         * any pending show.
         */
        public void release() {
            fragment = null;
            loadPending = false;
            if (null != adLoader) {
                adLoader.destroy();
                adLoader = null;
            }
        }

        public void setCloseListener(View.OnClickListener listener) {
            closeListener = listener;
        }

        /**
         * Skips the call while a load for the placement is in progress, so start and hideAd do not
         * start a second one. Each load disables the PAPILIO provider, enables the native and
         * banner providers, takes the debug flag from DebugFlags and installs a new listener. A
         * failed load leaves loadPending as it was.
         */
        private void requestAd() {
            if (!AdSdk.forPlacement(AdPlacement.CALL_FILTER_BIG_AD).isLoading()) {
                AdSdk.forPlacement(AdPlacement.CALL_FILTER_BIG_AD)
                        .enableProvider(AdProvider.PAPILIO, false)
                        .enableProvider(AdProvider.NATIVE, true)
                        .enableProvider(AdProvider.BANNER, true)
                        .setDebug(DebugFlags.getBoolean("debugAd", false))
                        .setListener(new AdEventListener() {
                            @Override
                            public void onAdFailed(AdPlacement adPlacement) {

                            }

                            @Override
                            public void onAdLoaded(AdPlacement adPlacement) {
                                // The cached ad is stored even when no show is pending, so a later
                                // showAd renders it directly.
                                nativeAd = AdCache.getAd(AdPlacement.CALL_FILTER_BIG_AD);
                                if (nativeAd != null && loadPending) {
                                    loadPending = false;
                                    showAd();
                                }
                            }
                        })
                        .load(container.getContext());
            }
        }

        /**
         * Returns when the container has no context. With no ad ready it only records the request
         * and loads. With an ad, the ad is rendered into the container and its close action wired
         * to hideAd.
         */
        private void showAd() {
            if (container.getContext() == null) {
                return;
            }

            if (nativeAd == null) {
                loadPending = true;
                requestAd();
            } else {
                nativeAd.render(container.getContext(), container);
                nativeAd.setAdCustomActionListener(new BaseNativeAdRenderer.AdCustomActionListener() {
                    @Override
                    public void onAdClosed() {
                        hideAd();
                    }
                });

                // Only a panel that is not yet visible slides in, after a 300 ms offset, while the
                // fragment slides the list down; an already visible panel is re-rendered in place
                // with no animation.
                if (container.getVisibility() != View.VISIBLE) {
                    if (slideInAnimation == null) {
                        slideInAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_l2r_in);
                        slideInAnimation.setStartOffset(300);
                        slideInAnimation.setDuration(200);
                        slideInAnimation.setAnimationListener(getAnimationListener());
                    } else {
                        slideInAnimation.reset();
                    }
                    container.startAnimation(slideInAnimation);
                    if (fragment != null) {
                        fragment.slideRecyclerDown();
                    }
                }
            }
        }

        /**
         * Returns unless the panel is VISIBLE, which includes the whole slide-in, since VISIBLE is
         * set only when that animation ends. fillAfter keeps the panel off-screen until the end
         * callback sets INVISIBLE.
         */
        private void hideAd() {
            if (container.getVisibility() != View.VISIBLE) {
                return;
            }

            if (slideOutAnimation == null) {
                slideOutAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_r2l_out);
                slideOutAnimation.setDuration(200);
                slideOutAnimation.setFillAfter(true);
                slideOutAnimation.setAnimationListener(getAnimationListener());
            } else {
                slideOutAnimation.reset();
            }
            container.startAnimation(slideOutAnimation);

            if (fragment != null) {
                fragment.slideRecyclerUp();
            }
            // The shown ad is destroyed and a new load starts at once, so the next showAd may find
            // an ad ready.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
                requestAd();
            }
        }

        /**
         * Shared by both slide animations; visibility is switched only when an animation ends, and
         * showAd and hideAd test that visibility.
         */
        private Animation.AnimationListener getAnimationListener() {
            if (animationListener == null) {
                animationListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animation == slideInAnimation) {
                            container.setVisibility(View.VISIBLE);
                        } else if (animation == slideOutAnimation) {
                            container.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
            }

            return animationListener;
        }
    }

    /**
     * Lists the fixed rows described by buildItemLayout, followed by the history entries supplied
     * by BlockHistoryHelper. Fixed rows keep their view type in itemTypes by position; positions
     * past them have type 0 and are bound by the helper at the position minus the fixed-row count.
     */
    private static final class BlockHistoryAdapter extends StickySingleAdRecyclerViewAdapter {
        private Subscription numberInfoSubscription = null;
        private Action1<Object> numberInfoListener = null;
        private BlockHistoryHelper blockHistoryHelper = null;
        private SparseIntArray itemTypes = null;
        /**
         * History count used by the last layout build; -1 until getItemCount first runs, which
         * forces the first build.
         */
        private int lastHistoryCount = -1;
        private RecyclerView.ViewHolder titleViewHolder = null;
        /**
         * Gates the in-list ad row; cleared by hideHistoryTitle while the big ad panel is on
         * screen and set again by showHistoryTitle.
         */
        private boolean titleVisible = true;
        private boolean historyVisible = true;
        /**
         * Set to 1 by buildItemLayout when the default-phone row is included and reset to -1 when
         * that row is removed; setHistoryVisible uses it to detect a real change.
         */
        private int headerPosition = -1;

        public BlockHistoryAdapter(Context context) {
            super(context);
            blockHistoryHelper = new BlockHistoryHelper(context, this);
        }

        public void refreshBlockHistory() {
            if (blockHistoryHelper != null) {
                blockHistoryHelper.refresh();
            }
        }

        /**
         * Subscribes on the main thread to debounced NumberInfoFound events and reloads history on
         * each. The listener is created once and reused, while each start makes a new subscription
         * that stop must end before the next start.
         */
        @Override
        public void start() {
            super.start();
            if (numberInfoListener == null) {
                numberInfoListener = new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The payload is compared to the topic name, so only events whose object
                        // equals that string trigger a reload.
                        if (o.equals("NumberInfoFound") && blockHistoryHelper != null) {
                            blockHistoryHelper.refresh();
                        }
                    }
                };
            }
            numberInfoSubscription = ((DebounceEventBus) RxEventBus.get(RxEventBus.Mode.Debounce))
                    .subscribe("NumberInfoFound", numberInfoListener, AndroidSchedulers.mainThread());
        }

        @Override
        public void stop() {
            super.stop();
            if (numberInfoSubscription != null) {
                numberInfoSubscription.unsubscribe();
                numberInfoSubscription = null;
            }
        }

        /**
         * Rebuilds the fixed rows from the helper's current count; lastHistoryCount is left
         * unchanged.
         */
        @Override
        public void updateItemTypes() {
            buildItemLayout(blockHistoryHelper == null ? 0 : blockHistoryHelper.getCount());
        }

        @Override
        public void release() {
            super.release();
            if (blockHistoryHelper != null) {
                blockHistoryHelper.release();
                blockHistoryHelper = null;
            }
            numberInfoListener = null;
        }

        /**
         * Positions past the fixed rows are history entries, type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return position < itemTypes.size() ?
                    itemTypes.get(position) : 0;
        }

        @Override
        public int getAdPosition() {
            return 1;
        }

        /**
         * Without an ad nothing changes, since buildItemLayout never adds the ad row then.
         */
        private void showHistoryTitle() {
            if (!hasAd()) {
                return;
            }
            titleVisible = true;
            buildItemLayout(lastHistoryCount);
            // The ad row is added or removed just after the title, at position 2 when the
            // default-phone row holds position 0 and at position 1 otherwise.
            notifyItemInserted(historyVisible ? 2 : 1);
        }

        /**
         * The same hasAd guard as showHistoryTitle, so inserts and removals of the ad row stay
         * balanced.
         */
        private void hideHistoryTitle() {
            if (!hasAd()) {
                return;
            }
            titleVisible = false;
            buildItemLayout(lastHistoryCount);
            notifyItemRemoved(historyVisible ? 2 : 1);
        }

        private void setHistoryVisible(boolean visible) {
            // This goes ahead only on a real change: showing while headerPosition is -1, or hiding
            // while it is set. A repeated call with the same value returns, so notifyItemInserted
            // and notifyItemRemoved are never sent twice for row 0.
            if ((this.headerPosition != -1 || !visible)
                    && (this.headerPosition == -1 || visible)) {
                return;
            }

            // historyVisible decides whether buildItemLayout emits the default-phone row; the
            // rebuild runs before the notify call so getItemViewType already reflects the new
            // rows.
            this.historyVisible = visible;
            buildItemLayout(lastHistoryCount);

            if (visible) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
                // Reset after the rebuild, because buildItemLayout only ever sets headerPosition
                // to 1 and never clears it.
                headerPosition = -1;
            }
        }

        /**
         * Rebuilds the fixed rows in this order: default-phone request (type 3) when
         * historyVisible, the history title (1), the ad (10005) when titleVisible and an ad
         * exists, and the empty row (2) when there are no entries. With historyVisible off, no ad
         * and 3 entries, only the title is fixed, at position 0, and the entries take positions 1
         * to 3. A new SparseIntArray is made each time, so no old row remains.
         */
        private void buildItemLayout(int historyCount) {
            itemTypes = new SparseIntArray();
            int position = 0;

            if (historyVisible) {
                itemTypes.append(position, 3);
                ++position;
                headerPosition = 1;
            }

            itemTypes.append(position, 1);
            ++position;

            // This is the row that showHistoryTitle and hideHistoryTitle add and remove.
            if (titleVisible && hasAd()) {
                itemTypes.append(position, 10005);
                ++position;
            }

            // A count of 0 or less, including the 0 that updateItemTypes passes once the helper is
            // released, adds the empty-history row.
            if (historyCount <= 0) {
                itemTypes.append(position, 2);
                ++position;
            }
        }

        @Override
        public int getItemCount() {
            int historyCount = blockHistoryHelper == null ? 0 : blockHistoryHelper.getCount();
            // The fixed rows are rebuilt on the first count and when the history count moves to or from zero,
            // because only then does the empty row appear or vanish. Other count changes reuse the
            // current layout. For example, with the default-phone row, title and ad row shown and
            // 5 history entries, itemTypes holds 3 rows and the count is 8. With 0 entries the
            // empty row is added, giving 4 rows and a count of 4.
            if ((historyCount == 0 || lastHistoryCount <= 0)
                    && lastHistoryCount != historyCount) {
                buildItemLayout(historyCount);
                lastHistoryCount = historyCount;
            }
            return historyCount + itemTypes.size();
        }

        /**
         * The type 1 holder is also kept in titleViewHolder; type 0 rows come from the history
         * helper and type 10005 from the base adapter's ad holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                titleViewHolder = new BlockHistoryTitleViewHolder(LayoutInflater.from(parent.getContext()), parent);
                viewHolder = titleViewHolder;
            } else if (viewType == 2) {
                viewHolder = new EmptyItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
            } else if (viewType == 0 && blockHistoryHelper != null) {
                viewHolder = blockHistoryHelper.onCreateViewHolder(parent);
            } else if (viewType == 10005) {
                viewHolder = createAdViewHolder(parent);
            } else if (viewType == 3) {
                viewHolder = createDefaultPhoneHolder(parent);
            }
            return viewHolder;
        }

        /**
         * onItemBind from the base adapter runs for every row first. Fixed rows are then bound by
         * type, and history rows go to the helper with the fixed-row count subtracted, so history
         * item 0 sits at list position itemTypes.size().
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onItemBind(holder, position);
            // Positions below itemTypes.size() are fixed rows.
            if (position < itemTypes.size()) {
                if (holder.getItemViewType() == 1) {
                    ((BlockHistoryTitleViewHolder) holder).titleTv
                            .setText(R.string.main_page_tab_title_history);
                } else if (holder.getItemViewType() == 2) {
                    ((EmptyItemViewHolder) holder).emptyTv.setText(R.string.empty_block_history);
                } else if (holder.getItemViewType() == 10005) {
                    bindAdViewHolder(holder);
                } else if (holder.getItemViewType() == 3) {
                    bindDefaultPhoneHolder(holder);
                }
            } else if (blockHistoryHelper != null) {
                // With 3 fixed rows, list position 5 is bound as history item 2.
                blockHistoryHelper.onBindViewHolder(holder, position - itemTypes.size());
            }
        }

        /**
         * Each bind sets a new click listener that calls SystemSettingsResultActivity.start with
         * the adapter's context and 10002; other holder types are ignored.
         */
        private void bindDefaultPhoneHolder(RecyclerView.ViewHolder holder) {
            if (holder instanceof DefaultPhoneSettingHolder) {
                ((DefaultPhoneSettingHolder) holder).btnSetDefaultPhone
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemSettingsResultActivity.start(context, 10002);
                            }
                        });
            }
        }

        private DefaultPhoneSettingHolder createDefaultPhoneHolder(ViewGroup parent) {
            return new DefaultPhoneSettingHolder(LayoutInflater.from(parent.getContext()), parent);
        }
    }

    /**
     * Holder for the default-phone request row, inflated from view_default_phone_request with its
     * button text view bound by ButterKnife.
     */
    public static final class DefaultPhoneSettingHolder extends RecyclerView.ViewHolder {
        @BindView
        TextView btnSetDefaultPhone;

        DefaultPhoneSettingHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.view_default_phone_request, parent, false));
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Title row; its root view must be a ListItemLayout, because it is cast to turn the divider
     * off.
     */
    static final class BlockHistoryTitleViewHolder extends RecyclerView.ViewHolder {
        @BindView
        TextView titleTv;

        public BlockHistoryTitleViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.listitem_title, container, false));
            ((ListItemLayout) itemView).setDividerEnalbe(false);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Empty-history row, given a 160 dp height and a white background before its text view is
     * bound.
     */
    static final class EmptyItemViewHolder extends RecyclerView.ViewHolder {
        @BindView
        TextView emptyTv;

        public EmptyItemViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.empty_view_layout, container, false));
            itemView.getLayoutParams().height =
                    DisplayUtils.dpToPx(itemView.getContext(), 160f);
            itemView.setBackgroundResource(R.color.white);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Implemented by the host activity so onViewCreated can ask it to reload history.
     */
    public interface MainFragmentListener {
        void refreshHistory();
    }
}
