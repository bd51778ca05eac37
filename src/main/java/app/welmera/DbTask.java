/*
 * Helpers for update tasks that fetch a JSON info document with a User-Agent header, download or
 * copy an asset into the app cache directory, and decrypt a cached file. Each helper writes its
 * output under the cache directory with a fixed name supplied by the caller. Failures come back as
 * null or false, never as a thrown exception.
 */
package app.welmera;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.Encryption;
import com.pelmetro.callfilter.util.OJni;

import app.compat.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class DbTask extends UpdateTask {
    /**
     * The default of -1 matches no mode the shown subclasses handle, so their prepare methods
     * return false until it is set; InternalRealtimeDb treats 0 as a plain copy and
     * InternalWelmeRa treats 2 as one.
     */
    public int downloadMode = -1; // 1 means the bundled asset is encrypted

    public DbTask(UpdateScheduler.TaskType type) {
        super(type);
    }

    public JSONObject getInfoJson(String info_url) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", AppUtils.getAgentKey(MyApplication.getAppContext()));
        return AppUtils.fetchJsonWithHeaders(info_url, headers);
    }

    /**
     * Decrypts inFile into cacheDir/outFileName with the given key and returns the decryption
     * result; the input file is deleted whether or not decryption succeeded, so a caller cannot
     * retry from it.
     */
    public boolean decryptToCache(File inFile, String outFileName, String key) {
        File outFile = new File(MyApplication.getAppContext().getCacheDir(), outFileName);
        if (outFile.exists()) {
            outFile.delete();
            outFile = new File(MyApplication.getAppContext().getCacheDir(), outFileName);
        }

        boolean success = Encryption.decryptFile(inFile, outFile, key);

        // Remove dat file
        inFile.delete();
        return success;
    }

    public File downloadAsset(long version, String down_url, String fileName) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", AppUtils.getAgentKey(MyApplication.getAppContext()));
        // The access token is the cached key with the decimal version appended, so each version
        // sends a different token.
        headers.put("accesstoken",  OJni.getCachedJkApiKey() + version);

        File fl = new File(MyApplication.getAppContext().getCacheDir(), fileName);
        if (fl.exists()) {
            fl.delete();
            fl = new File(MyApplication.getAppContext().getCacheDir(), fileName);
        }
        // A failed download yields null, so callers must check for null before using the file.
        if (!AppUtils.downloadFileWithHeaders(down_url, fl, headers))
            return null;
        return fl;
    }

    /**
     * Copies a packaged asset to cacheDir/fileName and returns the file only if the copy reports
     * success; an IOException while opening the asset also yields null. Unlike downloadAsset, no
     * existing file is deleted here first.
     */
    public File copyAssetToCache(String assetName, String fileName) {
        InputStream is = null;
        boolean result = false;
        File fl = null;
        try {
            is = MyApplication.getAppContext().getAssets().open(assetName);
            fl = new File(MyApplication.getAppContext().getCacheDir(), fileName);
            result = AppUtils.copyStream(is, fl);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and failure paths, and a failed close is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result ? fl : null;
    }
}
