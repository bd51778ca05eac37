/*
 * Full-screen activity shown over the keyguard that closes itself while a call is active or when
 * one starts ringing. onCreate and onNewIntent check the call state and finish, with the keyguard
 * dismiss flag, if it is not idle; otherwise onCreate inflates the layout and registers
 * CallStateListener, which onDestroy unregisters. Window flags from onAttachedToWindow and system
 * UI flags from onResume make it full screen and translucent, with a separate set for one
 * manufacturer. EmptyPageAdapter fades its page while swiping and finishes the activity when
 * paging settles on position 0. Public helpers let other code show a toast, leave the lock screen
 * or remove currentFragment.
 */
package com.pelmetro.callfilter.lockscreen.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmetro.callfilter.R;

import app.compat.SdkVersion;

import app.analytics.Analytics;
import app.analytics.Analytics3;

public class LockScreenMainActivity extends AppCompatActivity {

    public ViewPager viewPager = null;

    public CallStateListener callStateListener = null;

    public View lockScreenContainer;

    /**
     * While non-null, onResume skips the immersive system UI flags; closeNotificationCenter
     * removes it and clears it.
     */
    public Fragment currentFragment = null;

    //Slide Lock Screen Page Adapter.
    public class EmptyPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Must be set before any scroll settles, since onPageScrollStateChanged calls finish on
         * it.
         */
        public LockScreenMainActivity activity;
        public int selectedPosition;

        protected EmptyPageAdapter() {
            super(null);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(position == 0) {
                if(currentPage != null) {
                    View view = currentPage.getView();
                    if(view != null) {
                        // Alpha is the offset squared, so an offset of 0.5 gives 0.25 and the page
                        // fades in faster toward the end of the swipe.
                        view.setAlpha(positionOffset * positionOffset);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling on page 0 closes the lock screen; settling on any other page restores the
            // page's full opacity after the fade.
            if(state == ViewPager.SCROLL_STATE_IDLE) {
                if(selectedPosition == 0) {
                    activity.finish();
                } else {
                    if(currentPage != null) {
                        View view = currentPage.getView();
                        if(view != null)
                            view.setAlpha(1.0f);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
        }

        public Fragment emptyPage;
        public Fragment currentPage;

        @Override
        public Fragment getItem(int position) {
            // A single bare Fragment tagged "emptyPage" is created lazily and returned for every
            // position; getCount reports one page.
            if(emptyPage == null) {
                emptyPage = new Fragment();
                Bundle args = new Bundle();
                args.putString("extra_fragment_tag", "emptyPage");
                emptyPage.setArguments(args);
            }

            return emptyPage;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true only for the home key code and never calls super, so no key event reaches
        // the window's views.
        return event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_POWER
                && event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    /**
     * The empty body means Back neither closes this activity nor reaches the system default.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAttachedToWindow() {
        // Shows the window over the keyguard and dismisses it; devices from one manufacturer get
        // only a translucent status bar on KitKat and later, all others get full screen plus
        // translucent status and navigation bars there.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
        {
            flags |= SdkVersion.isKitKatOrLater() ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0;
        }
        else
        {
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (SdkVersion.isKitKatOrLater()) {
                flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        }
        getWindow().addFlags(flags);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // A ringing or off-hook call means the lock screen is not shown; it finishes before any
        // layout is set.
        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
        {
            Window window = getWindow();
            if(window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            finish();
            return;
        }

        // Set after super.onCreate but before setContentView so the theme applies to the inflated
        // layout.
        setTheme(R.style.Theme_LockscreenWallPaper);

        setContentView(R.layout.lockscreen_activity_main_layout);

        lockScreenContainer = findViewById(R.id.lockscreen_main_container);

        // The listener is registered unless the intent carries "kill" equal to 1; a failure is
        // reported to Crashlytics instead of crashing the activity.
        if(getIntent() == null || !getIntent().hasExtra("kill") || getIntent().getExtras().getInt("kill") != 1) {
            try {
                callStateListener = new CallStateListener();
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering with LISTEN_NONE stops telephony from calling the listener after the
        // activity is gone.
        if(callStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }

        viewPager = null;
        callStateListener = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Applies the same non-idle call check when the activity is relaunched with a new intent.
        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
        {
            Window window = getWindow();

            if(window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

            finish();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(currentFragment == null) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                // Hides the status bar on Jelly Bean and later; KitKat and later also hide the
                // navigation bar with sticky immersive mode, so swiped-in bars hide again.
                if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && SdkVersion.isJellyBeanOrLater()) {
                    int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                    if(SdkVersion.isKitKatOrLater()) {
                        flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }
        }

        Intent intent = getIntent();

        // An intent carrying "extraScreenOff" suppresses logging for this one resume; the extra is
        // removed so the next resume logs normally.
        if(intent != null && intent.hasExtra("extraScreenOff")) {
            intent.removeExtra("extraScreenOff");
        } else if(viewPager != null) {
            Analytics.logScreenView(LockScreenMainActivity.this, LockScreenMainActivity.class);
            Analytics3.reportActive(getApplication(), 6);

            int currentPosition = viewPager.getCurrentItem();

            // The cast assumes the pager's adapter is an EmptyPageAdapter.
            EmptyPageAdapter adapter = (EmptyPageAdapter)viewPager.getAdapter();

            if(adapter != null) {
                // getItem returns the shared empty page, so the logged class is the plain Fragment
                // class.
                Fragment page = adapter.getItem(currentPosition);
                if (page != null)
                    Analytics.logScreenView(LockScreenMainActivity.this, page.getClass());
            }
        }
    }

    /**
     * A short message over the lock screen, e.g. that a charging function was switched.
     */
    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the lock screen: the keyguard is dismissed and the activity closes, as on an incoming
     * call.
     */
    public void dismissLockScreen() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        finish();
    }

    /**
     * Closes the page shown over the lock screen (the notification center) and returns to the
     * lock screen itself.
     */
    public void closeNotificationCenter() {
        if (currentFragment != null) {
            // commitAllowingStateLoss lets the removal run even after state was saved; clearing
            // the field lets the next onResume reapply the immersive flags.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
        }
    }

    public class CallStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Only RINGING closes the lock screen; idle and off-hook changes are ignored here.
            if(state == TelephonyManager.CALL_STATE_RINGING) {
                Window window = getWindow();

                if(window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }

                finish();
            }
        }
    }
}
