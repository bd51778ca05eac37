/*
 * Silences incoming calls while any stored trigger flag is set. It first tries Do Not Disturb
 * through ZenModeHelper. When that returns false, it saves the ringer mode and ring volume, forces
 * silent, mutes the ring stream and holds silent with a ringer-mode receiver. The saved values are
 * also written to SharedPreferences so that restoreRingerState can put them back after an abnormal
 * exit. setTriggerState updates the stored flags and passes their combined result to setQuietMode.
 * The single shared instance is created lazily and restores and re-applies state in its
 * constructor.
 */
package com.pelmetro.callfilter.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.LogWriter;

import app.compat.PermissionHelper;
import app.compat.ZenModeHelper;

public class QuietModeManager {
    public static final String TAG = "f";

    /**
     * Created by the first getInstance call under the class lock. The constructor already changes
     * audio state.
     */
    public static QuietModeManager instance = null;

    /**
     * Whether this instance has applied quiet mode. It guards against applying or undoing the
     * ringer path twice, and the receiver checks it.
     */
    public boolean quietModeActive = false;
    /**
     * Ringer mode and ring volume captured when the ringer path starts. -1 means nothing was
     * captured, and the volume stays -1 when the mode was vibrate or silent.
     */
    public int savedRingerMode = -1;
    public int savedRingVolume = -1;
    /**
     * Registered only on the ringer path, to keep the ringer silent while quiet mode is on.
     */
    public BroadcastReceiver ringerModeReceiver = null;
    public SharedPreferences prefs = null;
    /**
     * While true, the receiver lets every ringer change stand.
     */
    public boolean suppressRingerChanges = false;

    public enum TriggerType {
        IN_CHARGING_MODE
    }

    public static synchronized QuietModeManager getInstance() {
        if (instance == null) {
            instance = new QuietModeManager();
        }
        return instance;
    }

    public QuietModeManager() {
        // 앱이 다시 시작되는 경우를 대비해서 상태 복원한다.
        // 이전 상태가 Quiet mode이었다면 그것을 기억해 둔다.
        restoreRingerState();

        // If either stored trigger is still set, quiet mode is applied again so a restarted
        // process keeps silencing. With neither set, the ringer undo path returns at once because
        // quietModeActive starts false.
        SharedPreferences prefs = getPrefs();
        boolean triggeredByQuietModeMenu = prefs.getBoolean("triggeredByQm", false);
        boolean triggeredByChargingMode = prefs.getBoolean("triggeredByChargingScreen", false);
        boolean triggered = triggeredByQuietModeMenu || triggeredByChargingMode;
        setQuietMode(triggered);
    }

    /**
     * Opens quiet_mode_pref in private mode on first use and reuses it afterwards.
     */
    public final SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("quiet_mode_pref", 0);
        }
        return prefs;
    }

    /**
     * Only IN_CHARGING_MODE has a stored flag. Any other type reports false.
     */
    public boolean isTriggeredByChargingMode(TriggerType type) {
        if (type == TriggerType.IN_CHARGING_MODE) {
            return getPrefs().getBoolean("triggeredByChargingScreen", false);
        }
        return false;
    }

    /**
     * Runs only while quiet mode is not applied by this instance. If turning DND off succeeds, the
     * stored ringer keys are left alone.
     */
    public void restoreRingerState() {
        if (!quietModeActive) {
            if (ZenModeHelper.setDnd(MyApplication.getAppContext(), false)) {
                return;
            }

            SharedPreferences prefs = getPrefs();
            if (prefs.contains("ringVolumeBeforeQm") || prefs.contains("ringerMdoeBeforeQm")) {
                // 비정상 종료 후 복구시 설정 해 둔다.
                AudioManager am = MyApplication.getAudioManager();
                int ringerMode = prefs.getInt("ringerMdoeBeforeQm", -1);
                int ringVolume = prefs.getInt("ringVolumeBeforeQm", -1);
                int currentMode = am.getRingerMode();
                // Restores only when the phone is still silent and that differs from the saved
                // mode. For example, saved normal at volume 5 with the phone now silent gives
                // normal at volume 5, while a phone now on vibrate is left as it is.
                if (currentMode != ringerMode) {
                    if (currentMode == AudioManager.RINGER_MODE_SILENT) {
                        am.setRingerMode(ringerMode);
                        if (ringVolume != -1) {
                            am.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                        }
                    }
                }
                // The keys are removed whether or not anything was restored, so this recovery runs
                // once per leftover state.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("ringerMdoeBeforeQm");
                editor.remove("ringVolumeBeforeQm");
                editor.apply();
            }
        }
    }

    /**
     * Writes the new value only for IN_CHARGING_MODE and returns whether any trigger is now set.
     * The quiet-menu flag is read but not changed here. With triggeredByQm true, passing false for
     * IN_CHARGING_MODE still returns true.
     */
    public boolean updateTriggerState(boolean active, TriggerType type) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // retrieve state first
        boolean triggeredByQuietMenu = prefs.getBoolean("triggeredByQm", false);
        boolean triggeredByChargingMode = prefs.getBoolean("triggeredByChargingScreen", false);

        // set new state
        if (type == TriggerType.IN_CHARGING_MODE) {
            editor.putBoolean("triggeredByChargingScreen", active);
            editor.apply();
            triggeredByChargingMode = active;
        }

        return triggeredByQuietMenu || triggeredByChargingMode;
    }

    /**
     * Returns without change while notification-policy access is still needed. When DND succeeds,
     * only quietModeActive is updated and no ringer values are saved or restored. Otherwise,
     * turning on and turning off each act once, guarded by quietModeActive.
     */
    public void setQuietMode(boolean active) {
        if (PermissionHelper.needsNotificationPolicyAccess(MyApplication.getAppContext())) return;

        if (ZenModeHelper.setDnd(MyApplication.getAppContext(), active)) {
            quietModeActive = active;
        } else if (active) {
            if (quietModeActive) {
                return;
            }

            quietModeActive = true;

            AudioManager am = MyApplication.getAudioManager();

            savedRingerMode = am.getRingerMode();
            // The volume is saved and zeroed only in normal mode. From vibrate only the mode
            // changes. From silent nothing is saved or stored, so restoreRingerState later finds
            // no keys.
            if (savedRingerMode != AudioManager.RINGER_MODE_SILENT) {
                if (savedRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                    savedRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                    am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                // Stored so that restoreRingerState can recover these values if the process ends
                // before quiet mode is turned off.
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putInt("ringerMdoeBeforeQm", savedRingerMode);
                editor.putInt("ringVolumeBeforeQm", savedRingVolume);
                editor.apply();
            }

            // The ring stream is muted even when the mode was already silent.
            am.setStreamMute(AudioManager.STREAM_RING, true);

            ringerModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        LogWriter.getInstance().writeLog(TAG, "[onReceive] new ringer mode = "
                                + intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1) + ", saveRingerMode = " + savedRingerMode);
                    }
                    // While suppressed or inactive, the receiver lets the change stand.
                    if (suppressRingerChanges) {
                        return;
                    }

                    if (!quietModeActive) {
                        return;
                    }

                    AudioManager am = MyApplication.getAudioManager();
                    int ringerMode = am.getRingerMode();
                    // Any non-silent mode is pushed back to silent. If the ring volume no longer
                    // equals the saved value, it is zeroed first: with 5 saved and 3 now, the
                    // volume becomes 0 and the mode silent.
                    if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                        if (savedRingVolume != -1 && am.getStreamVolume(AudioManager.STREAM_RING) != savedRingVolume) {
                            am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
                        }
                        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.RINGER_MODE_CHANGED");
            filter.setPriority(999);
            MyApplication.getAppContext().registerReceiver(ringerModeReceiver, filter);
        } else {
            if (!quietModeActive) {
                return;
            }
            quietModeActive = false;

            // The stored values are cleared before restoring, so a normal exit from quiet mode
            // leaves nothing for restoreRingerState to recover.
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.remove("ringerMdoeBeforeQm");
            editor.remove("ringVolumeBeforeQm");
            editor.apply();

            if (ringerModeReceiver != null) {
                MyApplication.getAppContext().unregisterReceiver(ringerModeReceiver);
            }

            AudioManager am = MyApplication.getAudioManager();
            am.setStreamMute(AudioManager.STREAM_RING, false);

            // A mode that was silent before quiet mode is left as it is. Any other mode is put
            // back, together with the volume if one was captured.
            if (savedRingerMode != AudioManager.RINGER_MODE_SILENT) {
                am.setRingerMode(savedRingerMode);
                if (savedRingVolume != -1) {
                    am.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
            }
            // Reset so the next activation starts without stale values.
            savedRingVolume = -1;
            savedRingerMode = -1;
        }
    }

    /**
     * Stores the trigger change, then applies the combined result. setQuietMode's guards decide
     * whether this turns quiet mode on, turns it off or leaves it unchanged.
     */
    public void setTriggerState(boolean active, TriggerType type) {
        boolean resultQuietMode = updateTriggerState(active, type);
        setQuietMode(resultQuietMode);
    }
}
