package com.pelmetro.callfilter.widget;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.dialog.ForceUpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.compat.AppUtils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app-update check at the main screen's start, against the remote config a run sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @After
    public void tearDown() {
        // Clearing the property and the static dialog keeps one test's force-update state from
        // reaching the next.
        System.clearProperty("remote_config.kuma_is_force_update");
        ForceUpdateDialog.dismissCurrent();
    }

    private void startMainActivity() {
        // the Realm key that the o-jni stand-in gives (README)
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // the dialog is an overlay: the user has allowed the app to draw over others
        ShadowSettings.setCanDrawOverlays(true);
        AppUtils.createPassIntroFlag(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the update check posted during start, before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void forceUpdateValueShowsTheForceUpdateDialog() {
        System.setProperty("remote_config.kuma_is_force_update", "true");
        startMainActivity();
        assertNotNull(ForceUpdateDialog.current);
        assertTrue(ForceUpdateDialog.current.isShowing());
    }

    @Test
    public void defaultsShowNoForceUpdateDialog() {
        startMainActivity();
        // With the property unset, no dialog is ever created, so current stays null; this relies
        // on tearDown clearing it.
        assertNull(ForceUpdateDialog.current);
    }
}
