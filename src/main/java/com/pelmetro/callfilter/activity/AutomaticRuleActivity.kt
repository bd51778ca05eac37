/*
 * Shows one switch for the automatic do-not-disturb rule. The switch starts checked when the
 * notification manager reports any automatic zen rule. Flipping it adds or removes the rule
 * through ZenModeHelper, then opens the launcher intent and closes this screen.
 */
package com.pelmetro.callfilter.activity

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import app.compat.SdkVersion
import app.compat.ZenModeHelper
import app.helpers.NotificationHelper
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.view.widget.SwitchCompat

class AutomaticRuleActivity : AppCompatActivity() {
    // Adds or removes the automatic zen rule to match the switch, then leaves this screen.
    private fun toggleAutomaticRule(buttonView: CompoundButton, isChecked: Boolean) {
        // Below Nougat neither branch runs, so flipping the switch only navigates away.
        if (SdkVersion.isNougatOrLater() && isChecked) {
            ZenModeHelper.addZenRule(this)
        } else if (SdkVersion.isNougatOrLater()) {
            ZenModeHelper.removeZenRule(this)
        }
        val intent = NotificationHelper.createLauncherIntent(this)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.dndrule_addrule_name)
        }
        setContentView(R.layout.activity_automatic_rule)
        val automaticRuleSwitch: SwitchCompat = findViewById(R.id.switch_add_automatic_rule)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The && short-circuits, so automaticZenRules is read only on Nougat or later.
        val defaultCondition = SdkVersion.isNougatOrLater() && !mNotificationManager.automaticZenRules.isEmpty()
        automaticRuleSwitch.setChecked(defaultCondition)
        // The listener is set after setChecked, so setting the initial state does not trigger a
        // toggle that would finish the screen.
        automaticRuleSwitch.setOnCheckedChangeListener { buttonView, isChecked -> toggleAutomaticRule(buttonView, isChecked) }
    }
}
