/*
 * Checks that the switch on AutomaticRuleActivity adds a Do Not Disturb automatic rule through
 * NotificationManager, then removes it again. The rule id is kept in AppSettings between the two
 * steps.
 */
package com.pelmetro.callfilter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import com.pelmetro.callfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.list.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Do Not Disturb rule screen (the rule's configuration activity) with policy access granted.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomaticRuleActivityTest {

    /**
     * Each call builds a new activity through its full lifecycle and clicks the switch once, so
     * the second call's switch starts from whatever rule the first call left behind.
     */
    private static AutomaticRuleActivity toggle() {
        AutomaticRuleActivity activity = Robolectric.buildActivity(AutomaticRuleActivity.class).setup().get();
        CompoundButton rule = activity.findViewById(R.id.switch_add_automatic_rule);
        rule.performClick();
        return activity;
    }

    @Test
    public void switchOnAddsTheZenRuleAndOffRemovesIt() {
        // Dropping the singleton makes AppSettings be created again for this test's application.
        AppSettings.instance = null;
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Without policy access the platform refuses to add automatic zen rules, so access is
        // granted first.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);

        // Turning the switch on adds the rule and finishes the screen.
        assertTrue(toggle().isFinishing());
        assertEquals(1, nm.getAutomaticZenRules().size());
        String id = AppSettings.getInstance().getString("automatic_rule_id");
        assertEquals("condition://com.pelmetro.callfilter/filter_kuma",
                nm.getAutomaticZenRule(id).getConditionId().toString());

        // The second activity opens with the switch on because a rule exists, so the click turns
        // it off and deletes that rule.
        AutomaticRuleActivity off = toggle();
        assertFalse(((CompoundButton) off.findViewById(R.id.switch_add_automatic_rule)).isChecked());
        assertTrue(nm.getAutomaticZenRules().isEmpty());
    }
}
