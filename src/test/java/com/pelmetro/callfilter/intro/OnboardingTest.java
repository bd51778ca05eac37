/*
 * Runs the onboarding chain MainActivity, OnBoardWorkActivity, IntroActivity and
 * PermissionActivity. Each started intent and result is passed on by hand, because Robolectric
 * does not forward them. freshInstall clears the process-wide caches, labels four platform
 * permission groups and starts a ClaimApiServer, whose issued token the sign-in test compares with
 * the stored one. stopServer shuts the server down and clears the permission cache again. One test
 * signs in with a Google account and walks through a permission denial, the app settings detour
 * and the final grant; the other skips the intro.
 */
package com.pelmetro.callfilter.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.compat.AppUtils;
import app.compat.PermissionHelper;
import app.compat.SignInHelper;
import app.list.AppSettings;
import app.resource.ViewIds;
import auth.AccountStore;
import claim.ClaimApiServer;
import standin.Https;

/**
 * First-run onboarding from the launcher: the intro with sign-in, the account
 * server's login (the stand-in beside the claim API), then the permission walkthrough.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh before each test and stopped after it, so no server outlives a test.
     */
    private ClaimApiServer server;

    @Before
    public void freshInstall() throws Exception {
        // Each test starts as a first start, with no cached intro flag, settings or permission
        // answers.
        AppUtils.introState = 0;
        AppSettings.instance = null;
        PermissionHelper.permissionCache.clear();
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        // a device labels its platform permission groups; Robolectric's package manager does not
        PackageManager pm = app.getPackageManager();
        // Each pair holds a group name and the resource name of its label in the android package.
        String[][] groups = {{PermissionHelper.phonePermissionGroup, "permgrouplab_phone"},
                {PermissionHelper.contactsPermissionGroup, "permgrouplab_contacts"},
                {PermissionHelper.storagePermissionGroup, "permgrouplab_storage"},
                {PermissionHelper.callLogPermissionGroup, "permgrouplab_calllog"}};
        for (String[] group : groups) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = group[0];
            info.packageName = "android";
            // getIdentifier turns the label name into an id, or returns 0 when the android package
            // has no string by that name, which leaves the group unlabeled.
            info.labelRes = app.getResources().getIdentifier(group[1], "string", "android");
            shadowOf(pm).addPermissionGroupInfo(info);
        }
        // Listens on port 443 with the key store from Https; the sign-in test checks the access
        // token this server issues.
        server = new ClaimApiServer(443, Https.keyStore());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        PermissionHelper.permissionCache.clear(); // the grants must not outlive this test
    }

    /**
     * Unlike StartTest's helper, this one always runs the whole lifecycle and returns the
     * controller, so a test can drive later steps such as the restart below.
     */
    private static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** From the launcher to the intro, which the onboarding starts for its result. */
    private ShadowActivity.IntentForResult startToIntro(OnBoardWorkActivity[] work) {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        // The one-element array carries the onboarding activity back to the caller, which needs it
        // later to deliver results.
        work[0] = launch(OnBoardWorkActivity.class, shadowOf(main).getNextStartedActivity()).get();
        return shadowOf(work[0]).getNextStartedActivityForResult();
    }

    @Test
    public void googleSignInStoresTheAccountAndTheWalkthroughAsksAgainAfterAppSettings() throws Exception {
        OnBoardWorkActivity[] work = new OnBoardWorkActivity[1];
        ShadowActivity.IntentForResult toIntro = startToIntro(work);
        IntroActivity intro = launch(IntroActivity.class, toIntro.intent).get();
        // The skip link is shown when the intro is opened from the onboarding on a first start.
        assertEquals(View.VISIBLE, intro.findViewById(ViewIds.tv_skip).getVisibility());

        // The click starts the sign-in screen for a result, and the answer is built by hand below.
        intro.findViewById(ViewIds.btn_sign_in_with_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(intro).getNextStartedActivityForResult();
        // what Google's sign-in screen answers for the chosen account
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"42\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"user@example.com\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"42\",\"grantedScopes\":[]}");
        // The account and a success status go under the extra keys that a sign-in result intent
        // carries.
        shadowOf(intro).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // Sign-in completes asynchronously, so the looper is pumped in 20 ms steps until the intro
        // finishes or 10 seconds pass; the asserts below then report a timeout as a failure.
        long end = System.currentTimeMillis() + 10000;
        while (!intro.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue(SignInHelper.isSignedIn());
        assertEquals("user@example.com", AccountStore.getAccountName());
        // The stored token must equal the one the server issued for this account.
        assertEquals(server.accessToken("user@example.com"), AccountStore.getAccessToken());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        // The intro's OK result is handed to the onboarding, which then starts the permission
        // walkthrough for a result.
        shadowOf(work[0]).receiveResult(toIntro.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult toPermissions = shadowOf(work[0]).getNextStartedActivityForResult();
        ActivityController<PermissionActivity> controller = launch(PermissionActivity.class, toPermissions.intent);
        PermissionActivity permissions = controller.get();
        // The walkthrough asks for permissions as soon as it resumes, and that request is kept to
        // compare with the one after returning from settings.
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // denied with "don't ask again": the walkthrough leads to the app settings
        permissions.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        permissions.findViewById(R.id.tv_confirm_btn).performClick();
        // After the denial, the confirm button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permissions).getNextStartedActivity().getAction());

        // Leaving and returning to the activity, as after a visit to settings, makes it ask again
        // with a new request for the same permissions.
        controller.pause().stop().restart().start().resume();
        assertNotSame(request, shadowOf(permissions).getLastRequestedPermission());
        assertArrayEquals(asked, shadowOf(permissions).getLastRequestedPermission().requestedPermissions);

        // Granting in the shadow application makes the activity's own permission checks pass when
        // the result arrives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS);
        permissions.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // With everything granted the walkthrough finishes, and its result leads the onboarding to
        // open MainActivity.
        assertTrue(permissions.isFinishing());
        shadowOf(work[0]).receiveResult(toPermissions.intent, shadowOf(permissions).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(work[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipLeadsToTheWalkthroughWithoutSigningIn() {
        OnBoardWorkActivity[] work = new OnBoardWorkActivity[1];
        ShadowActivity.IntentForResult toIntro = startToIntro(work);
        IntroActivity intro = launch(IntroActivity.class, toIntro.intent).get();

        // Skipping finishes the intro without signing in, yet its result code still moves the
        // onboarding on to the permission walkthrough.
        intro.findViewById(ViewIds.tv_skip).performClick();
        shadowOf(work[0]).receiveResult(toIntro.intent, shadowOf(intro).getResultCode(), null);

        assertFalse(SignInHelper.isSignedIn());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(work[0]).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
