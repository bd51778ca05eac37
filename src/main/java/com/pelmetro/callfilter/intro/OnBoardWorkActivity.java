/*
 * Chains the onboarding screens through startActivityForResult. onCreate starts either the intro
 * or the permission step, and onActivityResult moves to the next step by request code. openMain
 * always ends the chain by starting MainActivity and finishing this activity. Once the intro
 * returns OK or skip, the pass-intro flag is written, so later launches go straight to the
 * permission check.
 */
package com.pelmetro.callfilter.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.activity.PermissionActivity;

import java.util.List;

import app.compat.AppUtils;
import app.compat.PermissionHelper;

/**
 * Runs the onboarding steps in order: the intro, then the permission and default-app walkthrough
 * for whatever is still missing, then the main screen. Leaving the intro with back ends the app.
 */
public class OnBoardWorkActivity extends Activity {
    private static final int REQUEST_INTRO = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance starts nothing new; the child screen already open reports back
        // through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        if (AppUtils.hasPassedIntro(this)) {
            requestPermissions();
        } else {
            Intent intent = new Intent(this, IntroActivity.class);
            // These extras ask for the sign-in variant of the intro and allow skipping it, which
            // returns RESULT_SKIP.
            intent.putExtra(IntroActivity.intent_key_type, IntroActivity.INTRO_TYPE_WITH_SIGN_IN);
            intent.putExtra(IntroActivity.intent_key_skip, true);
            startActivityForResult(intent, REQUEST_INTRO);
        }
    }

    private void requestPermissions() {
        List<String> groups = PermissionHelper.getMissingGroupLabels();
        // If no permission group is missing, the walkthrough is skipped and the main screen opens
        // at once.
        if (groups.isEmpty()) {
            openMain();
            return;
        }
        Intent intent = new Intent(this, PermissionActivity.class);
        // The missing group labels travel to PermissionActivity as a String array extra.
        intent.putExtra("permission_groups", groups.toArray(new String[0]));
        startActivityForResult(intent, REQUEST_PERMISSIONS);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Zero animations make the switch to the main screen appear without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INTRO) {
            // Any other intro result, such as RESULT_CANCELED from back, ends onboarding without
            // setting the flag.
            if (resultCode == Activity.RESULT_OK || resultCode == IntroActivity.RESULT_SKIP) {
                AppUtils.createPassIntroFlag(this);
                requestPermissions();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_PERMISSIONS) {
            // The main screen opens whatever the permission step returns, so a user who declines
            // still reaches it.
            openMain();
        }
    }
}
