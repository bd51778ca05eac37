/*
 * Hosts PrefsFragment in a Holo-themed settings screen. The action bar drop-down switches between
 * simple and full mode through NavigationListener. The fragment loads the full or simple
 * preference XML according to the stored "fullmode" flag. When AdHelper allows it, the fragment
 * places an ad under the list. It then builds a SettingsActivity.SettingsController, which
 * initialises the screen, refreshes status on each resume and receives activity results forwarded
 * by the activity.
 */
package com.pelmetro.callfilter;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.pelmetro.ads.AdHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity4 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which creates the window it styles.
        setTheme(android.R.style.Theme_Holo);
        super.onCreate(savedInstanceState);

        FrameLayout frm = new FrameLayout(this);
        // A fixed id lets the fragment manager find the fragment again after the activity is
        // recreated.
        frm.setId(1000);
        setContentView(frm);
        // Only first creation adds the fragment. On recreation the fragment manager restores it,
        // and the else branch fetches that instance so prefsFragment is set for onActivityResult.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            prefsFragment = new PrefsFragment();
            ft.add(frm.getId(), prefsFragment);
            ft.commit();
        } else {
            prefsFragment = (PrefsFragment) getFragmentManager().findFragmentById(frm.getId());
        }

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // The entry order matches the index chosen below: 0 is simple mode and 1 is full mode.
        ArrayAdapter<String> dlAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                new String[] { getString(R.string.sa_simplemode),
                        getString(R.string.sa_fullmode) });
        actionBar.setListNavigationCallbacks(dlAdapter,
                new NavigationListener(this));
        SharedPreferences prefs = getSharedPreferences("SKCallFilter", 0);
        boolean fullMode = prefs.getBoolean("fullmode", false);
        getActionBar().setSelectedNavigationItem(fullMode ? 1 : 0);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    private PrefsFragment prefsFragment;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Works only after the fragment's onActivityCreated has created helper.
		prefsFragment.helper.handleActivityResult(requestCode, resultCode, data);
	}

    public static class PrefsFragment extends PreferenceFragment {
        SettingsActivity.SettingsController helper;
        private static String TAG = "SKCF-SA4-PF";
        private AdView adView;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

		private boolean fullMode = false;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Pointing the manager at "SKCallFilter" before inflating makes these preferences read
            // and write the same file the other screens use.
            getPreferenceManager().setSharedPreferencesName("SKCallFilter");
            fullMode =  getPreferenceManager().getSharedPreferences()
                    .getBoolean("fullmode", false);
            addPreferencesFromResource(fullMode ?
                    R.xml.preference : R.xml.preference_simple);

            // The preference list view, looked up through the activity by the framework list id.
            ListView lv = (ListView) getActivity().findViewById(
                    android.R.id.list);

            final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
            // Create the adView.
            if(AdHelper.getAdState(getActivity(), "SKCF", ADMOB_AD_UNIT_ID) != 0) {
                adView = new AdView(getActivity());
                adView.setAdUnitId(ADMOB_AD_UNIT_ID);
                adView.setAdSize(c_2.a);
                adView.setId(R.id.ad);
                c_2.a.a();
                float density = getResources().getDisplayMetrics().density;
                GcmRegistry.log(TAG, "root view=" + getView());

                // let the list shrink so the ad fits below it
                LinearLayout.LayoutParams lilp = (LinearLayout.LayoutParams) lv.getLayoutParams();
                // A height of 0 with weight 1 makes the list fill whatever space the wrap-content
                // ad leaves. The casts require the list's parent to be a LinearLayout.
                lilp.weight = 1;
                lilp.height = 0;
                lv.setLayoutParams(lilp);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gravity value 1 is CENTER_HORIZONTAL.
                lp2.gravity = 1;
                ((LinearLayout) getView()).addView(adView, lp2);

                AdHelper.getAdState(getActivity(), "SKCF", ADMOB_AD_UNIT_ID);
                adView.a(new com.google.android.gms.ads.b_2.a_2().a());
            }

            // The controller is built only after the preferences have been added to the screen.
            helper = new SettingsActivity.SettingsController(getActivity(),this);
            helper.init();

            // keep only the shortcut that switches to the other mode
            PreferenceScreen root = getPreferenceScreen();
            // Removes the shortcut for the mode already shown. Full mode drops "_tofull" and keeps
            // "_tosimple", and the reverse applies in simple mode.
            PreferenceCategory shortcuts =
			    (PreferenceCategory) root.findPreference("_shortcuts");
            shortcuts.removePreference(root.findPreference(
			    fullMode ? "_tofull" : "_tosimple"));
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onResume() {
            GcmRegistry.log(TAG, "onResume: check GCM status");
            // Status is refreshed on every resume, not only at creation.
            helper.updateStatus2();
            // adView exists only when the ad state allowed it in onActivityCreated, so each
            // lifecycle forward checks for null.
            if(adView != null) adView.c();
            super.onResume();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onPause() {
            if(adView != null) adView.b();
            super.onPause();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onDestroy() {
            if(adView != null) adView.a();
            super.onDestroy();
        }
    }
}
