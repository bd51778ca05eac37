package com.pelmetro.callfilter.service;

import android.net.Uri;
import android.service.notification.Condition;
import android.service.notification.ConditionProviderService;

import app.compat.ZenModeHelper;

/**
 * Condition provider of the app's automatic zen rule (condition://com.pelmetro.callfilter/filter_kuma,
 * added by ZenModeHelper.addZenRule): the rule is on while the last condition notified is true.
 */
public class KumaConditionProviderService extends ConditionProviderService {
    public static KumaConditionProviderService connected;
    public static Condition lastCondition;

    /**
     * Turns the rule on or off through the connected provider; the condition is kept for a
     * provider that connects later.
     */
    public static void notifyDnd(Condition condition) {
        // A null condition is ignored, and the kept one stays as it was.
        if (condition == null) {
            return;
        }
        // Kept even with no provider connected, so onSubscribe can send it later.
        lastCondition = condition;
        if (connected != null) {
            connected.notifyCondition(condition);
        }
    }

    @Override
    public void onConnected() {
        connected = this;
    }

    @Override
    public void onDestroy() {
        // Cleared only if it is still this instance, so a newer provider stays.
        if (connected == this) {
            connected = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSubscribe(Uri conditionId) {
        // With no condition notified yet, the disable condition is sent, so the rule starts off.
        notifyCondition(lastCondition != null ? lastCondition : ZenModeHelper.INSTANCE.getDisableCondition());
    }

    @Override
    public void onUnsubscribe(Uri conditionId) {
    }
}
