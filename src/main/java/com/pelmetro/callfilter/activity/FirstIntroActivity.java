/*
 * Runs the first-launch intro: a four-page pager that advances by itself every three seconds, a
 * start button and a terms link, while a database update runs in the background. The update
 * reports through local broadcasts, and progress is shown only after the user taps start. When the
 * update has finished, either the finished broadcast or a later tap calls finishIntro. finishIntro
 * launches the main screen only while the activity is started and no load is already under way,
 * through two chained subscriptions; the second one starts MainActivity and finishes this
 * activity. The flags started, dataLoaded, updateFinished and startRequested are shared by these
 * paths and gate each step.
 */
package com.pelmetro.callfilter.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.support.v4.app.o;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.adsdk.util.AdSdkHelper;
import com.evberia.whoscallbillinglibrary.billing.BillingVerifier;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.RemoteResult;
import app.ui.BaseActivity;
import com.pelmetro.callfilter.listener.FragmentVisibilityListener;
import com.pelmetro.callfilter.dialog.LoadingDialog;
import com.pelmetro.callfilter.fragment.IntroFirstPageFragment;
import com.pelmetro.callfilter.fragment.IntroForthPageFragment;
import com.pelmetro.callfilter.fragment.IntroSecondPageFragment;
import com.pelmetro.callfilter.fragment.IntroThirdPageFragment;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DatabaseUtil;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.widget.AdPolicy;
import com.pelmetro.callfilter.widget.analytics.Analytics;
import com.pelmetro.callfilter.widget.analytics.ScreenTracker;
import com.pelmetro.callfilter.widget.config.RemoteConfig;
import com.pelmetro.callfilter.widget.setting.SettingItem;
import com.pelmetro.callfilter.workers.WorkScheduler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 처음 실행 시에 가이드 문구를 보여주는 Activity.
 */
public class FirstIntroActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * True between onStart and onStop; finishIntro starts no launch unless it is set.
     */
    boolean started = false;
    private ViewPager viewPager = null;
    private IntroPagerAdapter pagerAdapter = null;

    private Fragment currentFragment = null;
    /**
     * Starts at -1 so the first idle check, for page 0, counts as a page change and activates the
     * first page's fragment.
     */
    private int currentPosition = -1;
    private View[] dotViews = null;
    private LoadingDialog progressDialog = null;
    /**
     * Set once finishIntro starts a load, so a second finish request does not start a second load.
     * It is cleared on stop and on either subscription error, so the user can retry.
     */
    private boolean dataLoaded = false;
    /**
     * Set by the finished broadcast; after that, a tap on the start button goes straight to
     * finishIntro.
     */
    private boolean updateFinished = false;
    /**
     * Set when start is tapped before the update has finished. It makes the receiver show progress
     * and end the intro by itself when the update finishes.
     */
    private boolean startRequested = false;
    /**
     * Null whenever auto-slide is cancelled; startAutoSlide makes a new Timer in that case.
     */
    private Timer autoSlideTimer;
    /**
     * Moves the pager on the main thread, because the auto-slide task runs on the Timer's own
     * thread; msg.what carries the target page index.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A queued message can arrive after the activity is going away, so the pager is moved
            // only while the activity is still alive.
            if (AdSdkHelper.Companion.isActivityAlive(FirstIntroActivity.this)) {
                viewPager.setCurrentItem(msg.what);
            }
        }
    };
    /**
     * Receives the two update actions registered in onCreate through the local broadcast manager.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("callfilter.action.update_database_progress".equals(intent.getAction())) {
                    int type = intent.getIntExtra("extra_update_type", -1);
                    // Only update type 3 drives the progress dialog; other types, and a missing
                    // extra (-1), are ignored.
                    if (type == 3) {
                        // The dialog exists only after start has been tapped, so progress before
                        // the tap is dropped.
                        if (startRequested && progressDialog != null) {
                            float percent = intent.getFloatExtra("extra_update_progress_percentage", 0);
                            progressDialog.setProgress(percent);
                            // A value of exactly 1.0f switches to the completed text; a missing
                            // extra reads as 0 and leaves the initializing text.
                            if (percent == 1.0f) {
                                progressDialog.setMessage(R.string.init_completed);
                            }
                        }
                    }
                } else if ("callfilter.action.update_database_finished".equals(intent.getAction())) {
                    updateFinished = true;
                    // If start was never tapped, only the flag is set, and the next tap finishes
                    // the intro.
                    if (startRequested) {
                        finishIntro(0);
                    }
                }
            }
        }
    };

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning users go straight to the main screen; none of the intro setup, receiver
        // registration or update start below runs in that case.
        if (ActivityUtils.shouldSkipIntro(this)) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            // Cleared again in onDestroy.
            setStartupFlag(true);

            if (ActivityUtils.hasSoftNavigationBar(this))
                setContentView(R.layout.intro_activity_main_layout_with_soft_navi);
            else
                setContentView(R.layout.intro_activity_main_layout_with_hard_navi);

            // The order must match page indices 0 to 3, because updateDots enables the dot at the
            // selected index.
            dotViews = new View[]{findViewById(R.id.dot_one), findViewById(R.id.dot_two), findViewById(R.id.dot_three), findViewById(R.id.dot_four)};
            updateDots(0, dotViews);
            getHelper().init();

            // initialize ViewPager
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setOnPageChangeListener(this);
            // Any touch on the pager stops auto-slide until the next onStart.
            viewPager.setOnTouchListener(this);
            pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Called directly so the first dot and the first page's fragment are set up before any
            // swipe happens.
            onPageSelected(0);
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

            setupStartButton();

            setupTosLink();

            // The receiver is registered before the update starts, so no progress or finished
            // broadcast sent by the update is missed.
            IntentFilter filter = new IntentFilter();
            filter.addAction("callfilter.action.update_database_finished");
            filter.addAction("callfilter.action.update_database_progress");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            if (manager != null)
                manager.registerReceiver(updateReceiver, filter);

            WorkScheduler.schedule();
            DatabaseUtil.prepare(this);
            DatabaseUtil.startUpdate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logEvent("50_intro", "itemSel");
        Fragment f = null;
        if (viewPager != null) {
            int p = viewPager.getCurrentItem();
            IntroPagerAdapter adapter = (IntroPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                // Reports the class of the fragment for the current page, so a restart logs the
                // page the user was on.
                f = adapter.c(p);
                if (f != null)
                    ScreenTracker.trackScreen(this, f.getClass());
            }
        }

        started = true;
        // With dataLoaded set, finishIntro only dismisses any progress dialog here, because its
        // launch step needs dataLoaded to be false.
        if (dataLoaded) {
            finishIntro(0);
        }

        // Auto-slide restarts on every start, even after a touch cancelled it; onStop cancels it
        // again.
        startAutoSlide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        // Cleared so that finishIntro can start the launch again after the next start.
        dataLoaded = false;
        cancelAutoSlide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setStartupFlag(false);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (manager != null)
            manager.unregisterReceiver(updateReceiver);
    }

    /**
     * Creates the progress dialog at zero with the initializing message. The receiver updates it
     * while startRequested is set, and finishIntro dismisses and drops it.
     */
    private void showInitDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setProgress(0.0f);
        progressDialog.setMessage(R.string.initializing);
        progressDialog.showDialog();
    }

    /**
     * Dismisses any progress dialog, then starts the two-step launch unless the activity is
     * stopped or a load is already running. Every caller here passes 0, so the main screen opens
     * without delay.
     */
    private void finishIntro(long delay) {
        if (progressDialog != null)
            progressDialog.setMessage(R.string.init_completed);
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }

        if (started && !dataLoaded) {
            ActivityUtils.prepareMainLaunch(this);
            loadInitialData(delay);
            dataLoaded = true;
        }
    }

    /**
     * Subscribes through the base class's subscribe, and only on completion moves on to
     * openMainAfterDelay with the same delay. On error, dataLoaded is reset so that a later finish
     * request can start again.
     */
    private void loadInitialData(final long delay) {
        subscribe(new Subscriber<RemoteResult>() {
            @Override
            public void onCompleted() {
                openMainAfterDelay(delay);
            }

            @Override
            public void onError(Throwable e) {
                dataLoaded = false;
                Toast.makeText(FirstIntroActivity.this, "Loading failed. Please try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(RemoteResult result) {
                handleResult(result);
            }

            public void handleResult(RemoteResult res) {

            }

        });
    }

    /**
     * The toast, extras and launch happen only once the subscription completes. On error the user
     * stays on the intro screen, is told so, and can tap start again.
     */
    private void openMainAfterDelay(final long delay1) {
        subscribe(new Subscriber<RemoteResult>() {
                      @Override
                      public void onCompleted() {
                          final long delay = delay1;
                          Runnable r = new Runnable() {
                              public void run() {
                                  // The verified-purchase toast takes priority; the
                                  // legacy-purchase toast is checked only when the first check
                                  // fails.
                                  if (AdPolicy.isPurchaseVerified())
                                      Toast.makeText(FirstIntroActivity.this, R.string.message_verify_success, Toast.LENGTH_SHORT).show();
                                  else if (BillingVerifier.hasLegacyPurchase(FirstIntroActivity.this))
                                      Toast.makeText(FirstIntroActivity.this, R.string.message_verify_legacy_purchase_success, Toast.LENGTH_LONG).show();

                                  Intent intent = new Intent();
                                  intent.setClass(FirstIntroActivity.this, MainActivity.class);

                                  // The event-dialog extra is added only when the remote config
                                  // has this object and its dia_shown is explicitly false; a
                                  // missing key defaults to true and adds nothing.
                                  JSONObject activeInfo = RemoteConfig.getInstance().getJSONObject("hleventActiveInfo");
                                  if (activeInfo != null) {
                                      if (!activeInfo.optBoolean("dia_shown", true)) {
                                          intent.putExtra("intent_show_hl_event_dia", true);
                                      }
                                  }

                                  startActivity(intent);
                                  ActivityUtils.onMainLaunched(FirstIntroActivity.this);
                                  FirstIntroActivity.this.finish();
                              }
                          };

                          // With a positive delay, the launch is posted to a Handler on the
                          // calling thread's looper; zero or a negative value runs it at once.
                          if (delay > 0) {
                              new Handler().postDelayed(r, delay);
                          } else {
                              r.run();
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          dataLoaded = false;
                          Toast.makeText(FirstIntroActivity.this, "Loading failed. Please try again.", Toast.LENGTH_SHORT).show();
                      }

                      @Override
                      public void onNext(RemoteResult result) {
                          handleResult(result);
                      }

                      public void handleResult(RemoteResult result) {

                      }
                  }, false, false
        );
    }

    /**
     * The timer is set to null after cancelling, because a cancelled Timer cannot schedule again;
     * startAutoSlide then builds a new one.
     */
    private void cancelAutoSlide() {
        if (autoSlideTimer != null) {
            autoSlideTimer.cancel();
            autoSlideTimer = null;
        }
    }

    /**
     * Schedules a page advance every 3000 ms, with the first one after 3000 ms.
     */
    private void startAutoSlide() {
        if (autoSlideTimer == null) {
            autoSlideTimer = new Timer();
        }
        autoSlideTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int current = viewPager.getCurrentItem();
                // Wraps from the last page back to the first, e.g. 3 goes to 0 and 1 goes to 2.
                if (current == 3) {
                    current = 0;
                } else {
                    current += 1;
                }

                // The page is posted to pageHandler instead of set here, because this runs on the
                // Timer thread, not the main thread.
                pageHandler.sendEmptyMessage(current);
            }
        }, 3000, 3000);
    }

    /**
     * After the update has finished, a tap finishes the intro at once. Before that, a tap shows
     * the progress dialog and sets startRequested, so the finished broadcast completes the intro.
     */
    private void setupStartButton() {
        View button = findViewById(R.id.start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateFinished) {
                    finishIntro(0);
                } else {
                    // Repeated taps reuse the dialog that is already showing.
                    if (progressDialog == null)
                        showInitDialog();
                    startRequested = true;
                }
            }
        });
    }

    private void setupTosLink() {
        TextView tosLink = (TextView) findViewById(R.id.tos_link);
        tosLink.setText(Html.fromHtml(String.format(getString(R.string.terms_of_service_link))));
        tosLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("50_intro_tos", "itemSel");
                // Hong Kong devices get their own terms URL; all others use the default link.
                if (DeviceUtils.isHongKongRegion())
                    ActivityUtils.openWebPage(FirstIntroActivity.this, getString(R.string.tos_hk_link), SettingItem.ABOUT_TOS.getKey(), true);
                else
                    ActivityUtils.openWebPage(FirstIntroActivity.this, getString(R.string.tos_link), SettingItem.ABOUT_TOS.getKey(), true);
            }
        });
    }

    /**
     * Enables only the dot at index and disables the rest, e.g. index 2 enables the third dot.
     * Null entries are skipped, and an index outside 0 to 3 disables all four dots.
     */
    private void updateDots(int index, View[] dotViews) {
        if (dotViews == null)
            return;

        for (int i = 0; i < dotViews.length; i++) {
            View view = dotViews[i];
            if (view != null) {
                view.setEnabled(i == index);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        cancelAutoSlide();
        // Returns false so the pager still receives the touch and swipes normally.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        if (viewPager != null) {
            updateDots(i, dotViews);
        }
    }

    /**
     * Acts only once scrolling settles, so pages passed during a swipe are not activated. The old
     * fragment is set inactive before the new one is set active, and the cast requires every page
     * fragment to implement FragmentVisibilityListener.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        if (viewPager != null && i == ViewPager.SCROLL_STATE_IDLE) {
            int p = viewPager.getCurrentItem();
            if (p != currentPosition) {
                IntroPagerAdapter adapter = (IntroPagerAdapter) viewPager.getAdapter();
                Fragment activeView = adapter.c(p);
                // The adapter returns the same cached fragment for an index, so the listener is
                // called only when the object really changes; otherwise only the position is
                // recorded.
                if (activeView != currentFragment) {
                    if (currentFragment != null) {
                        ((FragmentVisibilityListener) currentFragment).setPageActive(false);
                    }

                    currentFragment = adapter.c(p);
                    currentPosition = p;
                    ((FragmentVisibilityListener) currentFragment).setPageActive(true);
                } else {
                    currentPosition = p;
                }
            }
        }
    }

    /**
     * Holds one fragment per page in its own fields, built on first request, so later requests for
     * an index return the same object.
     */
    static private final class IntroPagerAdapter extends o {
        Context activity = null;
        Fragment firstPage = null;
        Fragment secondPage = null;
        Fragment thirdPage = null;
        Fragment fourthPage = null;

        public IntroPagerAdapter(FragmentManager fm, Context act) {
            super(fm);
            activity = act;
        }

        // Returns the fragment for the given page, creating it on first use
        @Override
        public Fragment c(int i) {
            Fragment f = null;
            switch (i) {
                case 0:
                // Any index other than 1 to 3, e.g. -1 or 7, falls through to the first page.
                default:
                    if (firstPage == null) {
                        firstPage = new IntroFirstPageFragment();
                    }
                    f = firstPage;
                    break;
                case 1:
                    if (secondPage == null) {
                        secondPage = new IntroSecondPageFragment();
                    }
                    f = secondPage;
                    break;
                case 2:
                    if (thirdPage == null) {
                        thirdPage = new IntroThirdPageFragment();
                    }

                    f = thirdPage;
                    break;
                case 3:
                    if (fourthPage == null) {
                        fourthPage = new IntroForthPageFragment();
                    }

                    f = fourthPage;
                    break;
            }

            return f;
        }

        // Number of intro pages
        @Override
        public int b() {
            return 4;
        }
    }
}
