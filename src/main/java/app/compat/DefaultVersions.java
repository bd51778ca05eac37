package app.compat;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.OJni;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version of the spam database that ships with the app ("spam" in the bundled-asset info), the
 * baseline for the first online check.
 */
public class DefaultVersions {
    /** 0 when the app names no bundled database. */
    public static long getDefaultVersion() {
        String info = OJni.getJkInfo(MyApplication.getAppContext());
        if (info == null) {
            return 0;
        }
        try {
            return new JSONObject(info).getJSONObject("spam").optLong("v", 0);
        } catch (JSONException e) {
            return 0;
        }
    }
}
