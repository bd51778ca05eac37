/*
 * Realtime-db update task that reads its info from bundled data rather than the network:
 * getInfoJson ignores the URL and takes the "hl" object from the JSON string returned by
 * OJni.getJkInfo. prepareDataFile then turns the packaged asset named in assetInfo into
 * cacheDir/hkgtmp.txt, decrypting it when downloadMode is 1 or copying it as is when downloadMode
 * is 0.
 */
package app.welmera;

import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.Encryption;
import com.pelmetro.callfilter.util.OJni;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalRealtimeDb extends UpdateRealTimeDbTask {
    public InternalRealtimeDb() {
        super(UpdateScheduler.TaskType.INTERNAL_REAL_TIME_DB);
    }

    @Override
    public JSONObject getInfoJson(String info_url) {
        // A malformed string or a missing "hl" key is logged and makes the method return null.
        String jsonStr = OJni.getJkInfo(MyApplication.getAppContext());
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject hlInfo = jsonObject.getJSONObject("hl");
            return hlInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
    @Override
    public boolean prepareDataFile() {
        // assetInfo and version are UpdateTask fields that must be filled before this runs;
        // without an asset name there is nothing to copy.
        if (assetInfo == null)
            return false;

        String assetName = assetInfo.optString("asset", "");
        if (TextUtils.isEmpty(assetName))
            return false;

        boolean result = false;
        // Any mode other than 1 or 0, including the default -1, leaves result false.
        if (downloadMode == 1) {
            // decrypt copied file
            File inFile = copyAssetToCache(assetName, "hkgtmp.dat");
            File outFile = new File(MyApplication.getAppContext().getCacheDir(), "hkgtmp.txt");
            // The key is generated from the task's version field written as a decimal string.
            result = Encryption.decryptFile(inFile, outFile, OJni.genKey(String.valueOf(version)));
        } else if (downloadMode == 0) { // simply extract asset
            result = copyAssetToCache(assetName, "hkgtmp.txt") != null;
        }

        return result;
    }
}
