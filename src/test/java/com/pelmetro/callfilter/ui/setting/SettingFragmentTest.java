/*
 * Opens the main screen and switches the bottom navigation to the settings tab. It then selects
 * each of that tab's three tabs in turn and checks that the page shown is the expected fragment
 * class and is resumed.
 */
package com.pelmetro.callfilter.ui.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.compat.AppUtils;
import app.filter.settings.AboutFragment;
import app.filter.settings.SettingsFragment;
import app.filter.settings.SpamSettingsFragment;
import app.list.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void theSettingsTabOpensEachOfItsThreePages() {
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        AppUtils.createPassIntroFlag(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_setting);
        // Lets the navigation transaction that the selection started commit before the fragments
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The NavHostFragment marks its current destination as primary navigation fragment, so
        // this is the settings screen.
        Fragment setting = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        TabLayout tabs = main.findViewById(R.id.tabs);

        Class<?>[] pages = {SpamSettingsFragment.class, SettingsFragment.class, AboutFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            // 'f' plus the item id is the tag androidx FragmentStateAdapter gives a page; with
            // default ids that is the position.
            Fragment page = setting.getChildFragmentManager().findFragmentByTag("f" + i);
            // ViewPager2 caps pages other than the current one at STARTED, so isResumed also shows
            // page i is the one on screen.
            assertTrue(pages[i].isInstance(page) && page.isResumed());
        }
    }
}
