/*
 * Lazily obtains FirebaseRemoteConfig once a FirebaseApp exists, with a one-hour minimum fetch
 * interval and XML defaults. fetchRemoteConfig fetches with an eight-hour cache and activates the
 * result. The callback gets the fetch success flag after activation when the fetch succeeds, or
 * straight away when it fails. If Firebase is not ready, the fetch returns without calling the
 * callback. getJson reads one value as a JSON object.
 */
package com.pelmetro.callfilter.widget;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;

import app.compat.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class RemoteConfigManager {
    public static class RemoteConfigManagerHolder { // static nested class for singleton in thread-safe way
        public static volatile RemoteConfigManager sInstance = new RemoteConfigManager();

        public static RemoteConfigManager getInstance() {
            return sInstance;
        }
    }

    public static RemoteConfigManager getInstance() {
        return RemoteConfigManagerHolder.getInstance();
    }

    /**
     * Null until initializeRemoteConfig finds a FirebaseApp. While it is null, every
     * getRemoteConfig call tries to initialize again.
     */
    public FirebaseRemoteConfig remoteConfig;

    public interface RemoteConfigCallback {
        void onFetched(boolean result);
    }

    public void fetchRemoteConfig(RemoteConfigCallback callback) {
        FirebaseRemoteConfig myRemoteConfig = getRemoteConfig();
        if (myRemoteConfig == null) {
            return;
        }

        // 8 × 60 × 60 = 28800 seconds, passed to fetch as the minimum interval for this call, so
        // values fetched more recently are served from cache.
        long cacheExpiration = (long) (8 * 60 * 60); // 8 hour in seconds.
        Task<Void> fetchOp = myRemoteConfig.fetch(cacheExpiration);
        fetchOp.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Captured so the activation listener reports the fetch outcome, even when
                // activation had nothing new to apply.
                boolean result = task.isSuccessful();
                if (result) {
                    // after a successful fetch, activate the fetched values
                    myRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> activateTask) {
                            if (callback != null) {
                                callback.onFetched(result);
                            }
                        }
                    });
                    return;
                }

                // On failure this runs at once so callers can fall back to active values.
                if (callback != null) {
                    callback.onFetched(result);
                }
            }
        });
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            initializeRemoteConfig();
        }

        return remoteConfig;
    }

    public final void initializeRemoteConfig() {
        // skip while no FirebaseApp has been initialized
        List<?> firebaseApps = FirebaseApp.getApps(MyApplication.getAppContext());

        if (firebaseApps.isEmpty()) {
            AppLogger.logInfo("FirebaseRemoteConfigHelper", "initiateRemoteConfig skip, FirebaseApp not ready");
            return;
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // 3600 seconds is the default minimum interval. The explicit value passed to fetch applies
        // only to that call.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        remoteConfig.setConfigSettingsAsync(settings);

        // With defaults set, reads made before any fetch return the XML values.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * The value of key parsed as a JSON object, or null when there is no config or the value is
     * not one.
     */
    public JSONObject getJson(String key) {
        // Returns null when there is no config or the stored string is not JSON object text.
        FirebaseRemoteConfig config = getRemoteConfig();
        if (config == null) {
            return null;
        }
        try {
            return new JSONObject(config.getString(key));
        } catch (JSONException e) {
            return null;
        }
    }
}
