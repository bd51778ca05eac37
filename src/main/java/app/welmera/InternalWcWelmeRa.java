/*
 * Region-specific spam database task that reads its info and data from the app package instead of
 * the network. The region code given to the constructor selects the "jp" or "gb" object from the
 * JSON returned by OJni.getWcInfo; any other code yields null. downloadAndDecrypt copies the asset
 * named in assetInfo to cacheDir/wctemp.dat, decrypts it into cacheDir/wctemp.zip with a key
 * generated from the asset entry's own version, and then deletes the encrypted temporary file.
 */
package app.welmera;

import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.Encryption;
import com.pelmetro.callfilter.util.OJni;

import app.compat.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalWcWelmeRa extends UpdateWcWelmeRaTask {
    public InternalWcWelmeRa(String offlinedbId) {
        super(UpdateScheduler.TaskType.INTERNAL_WC_SPAM_DATABASE);
        // The id may be null, in which case fetchOfflineDbInfo returns null.
        this.offlineDbId = offlinedbId;
    }

    @Override
    public JSONObject fetchOfflineDbInfo() {
        if (offlineDbId == null)
            return null;

        String infoJson = OJni.getWcInfo(MyApplication.getAppContext());
        try {
            JSONObject jsonObject = new JSONObject(infoJson);

            // Upper-casing with Locale.US makes the match case-insensitive, so "jp" and "Jp" both
            // select the "jp" object, without locale-specific case rules.
            if (offlineDbId.toUpperCase(Locale.US).equals("JP")) {
                return jsonObject.getJSONObject("jp");
            } else if (offlineDbId.toUpperCase(Locale.US).equals("GB")) {
                return jsonObject.getJSONObject("gb");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    @Override
    public boolean downloadAndDecrypt() {
        if (assetInfo == null)
            return false;

        String assetName = assetInfo.optString("asset", "");
        // The key version comes from the asset entry rather than the task's version field; a
        // missing "version" gives 0.
        long assetVersion = assetInfo.optLong("version", 0);

        if (TextUtils.isEmpty(assetName))
            return false;

        boolean result = false;
        InputStream is = null;
        try {
            is = MyApplication.getAppContext().getAssets().open(assetName);
            File tempEncFile = new File(MyApplication.getAppContext().getCacheDir(), "wctemp.dat");
            // Decryption runs only if the copy succeeded; otherwise result stays false.
            if (AppUtils.copyStream(is, tempEncFile)) {
                result = Encryption.decryptFile(tempEncFile, new File(MyApplication.getAppContext().getCacheDir(), "wctemp.zip"), OJni.genKey(String.valueOf(assetVersion)));
            }
            // The encrypted copy is removed whatever the decryption result, but only if no
            // IOException was thrown before this point.
            tempEncFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
