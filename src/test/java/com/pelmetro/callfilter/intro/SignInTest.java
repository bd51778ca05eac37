package com.pelmetro.callfilter.intro;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.compat.AppUtils;
import app.compat.SignInHelper;
import app.resource.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in from the intro: the Google sign-in screen is started and its answer comes back as an
 * activity result, as Google's sign-in UI would give it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void failedGoogleSignInLeavesTheUserSignedOut() {
        // a first start: the process-wide "intro passed" cache starts empty, as in a new process
        AppUtils.introState = 0;
        // The intro is started on its own with the sign-in type, without going through the
        // launcher and the onboarding host.
        Intent start = new Intent().putExtra(IntroActivity.intent_key_type, IntroActivity.INTRO_TYPE_WITH_SIGN_IN);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        intro.findViewById(ViewIds.btn_sign_in_with_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(intro).getNextStartedActivityForResult();
        // Request code 1 and the Google sign-in action are what the intro uses to start the
        // sign-in screen.
        assertEquals(1, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());

        Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED));
        shadowOf(intro).receiveResult(signIn.intent, Activity.RESULT_CANCELED, cancelled);
        // Any handling of the result that the intro posts to the main looper has run before the
        // asserts.
        ShadowLooper.idleMainLooper();

        assertFalse(SignInHelper.isSignedIn());
        // A cancelled sign-in leaves the intro open and stores no account.
        assertFalse(intro.isFinishing());
    }
}
