/*
 * Opens SingleFragmentActivity once per screen type code and checks that the hosted fragment is
 * resumed and has a view. The list skips 8, 16 and 18 to 20. Type 10, the web page, is built with
 * AppUtils.createWebIntent instead of the bare type extra.
 */
package com.pelmetro.callfilter.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.compat.AppUtils;
import app.list.AppSettings;

/**
 * Every screen type that the settings hub and its callers start hosts its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everySettingsScreenTypeOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The settings singleton is dropped so it is created for this application, and the
        // database key property is set before any screen is opened.
        AppSettings.instance = null;
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        for (int type : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 17, 21, 22}) {
            // the web page (10) is opened as its callers open it, with a page to show
            Intent intent = type == 10 ? AppUtils.createWebIntent(app, "https://www.example.com/faq", 0, false, false, false)
                    : new Intent(app, SingleFragmentActivity.class).putExtra("extra_fragment_type", type);
            // setup runs create through resume; idling afterwards lets fragment transactions
            // posted during it complete before currentFragment is checked.
            SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // All types run in one test, so the type in the message shows which screen failed.
            assertTrue("type " + type, activity.currentFragment.isResumed() && activity.currentFragment.getView() != null);
        }
    }
}
