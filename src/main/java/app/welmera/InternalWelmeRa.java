/*
 * Spam database task fed from the app package: getInfoJson ignores the URL and returns the "spam"
 * object of the JSON from OJni.getJkInfo, or null if that cannot be parsed. prepareDatabaseFile
 * writes the asset named in assetInfo to cacheDir/hkgtmp.zip, decrypting a cached hkgtmp.dat copy
 * when downloadMode is 1, or copying the asset directly when downloadMode is 2.
 */
package app.welmera;

import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.Encryption;
import com.pelmetro.callfilter.util.OJni;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalWelmeRa extends WelmeRaUpdateTask {
    public InternalWelmeRa() {
        super(UpdateScheduler.TaskType.INTERNAL_SPAM_DATABASE);
    }

    @Override
    public JSONObject getInfoJson(String info_url) {
        String jsonStr = OJni.getJkInfo(MyApplication.getAppContext());
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject spamInfo = jsonObject.getJSONObject("spam");
            return spamInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean prepareDatabaseFile() {
        if (assetInfo == null)
            return false;

        String assetName = assetInfo.optString("asset", "");
        if (TextUtils.isEmpty(assetName))
            return false;

        boolean result = false;
        // The plain-copy mode here is 2, not the 0 used by InternalRealtimeDb; any other value,
        // including -1, returns false.
        if (downloadMode == 1) {
            // decrypt copied file
            File inFile = copyAssetToCache(assetName, "hkgtmp.dat");
            File outFile = new File(MyApplication.getAppContext().getCacheDir(), "hkgtmp.zip");
            // The key comes from the task-level version field, not from assetInfo.
            result = Encryption.decryptFile(inFile, outFile, OJni.genKey(String.valueOf(version)));
        } else if (downloadMode == 2) { // simply extract asset
            result = copyAssetToCache(assetName, "hkgtmp.zip") != null;
        }

        return result;
    }
}
