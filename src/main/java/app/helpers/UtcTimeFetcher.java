/*
 * Fetches the current time from a server and returns it in milliseconds. It can run synchronously
 * through fetchServerTime, or through fetchTimeAsync, which runs the fetch on an AsyncTask and
 * passes the result to a callback. The blocking path returns -2 when no network is available and
 * -1 when the request or parsing fails.
 */
package app.helpers;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.NetworkUtils;
import com.pelmetro.callfilter.util.OJni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtcTimeFetcher {
    public static UtcTimeFetcher instance;

    public static long getServerTime() {
        return fetchServerTime();
    }

    public static UtcTimeFetcher getInstance() {
        if (instance == null) {
            instance = new UtcTimeFetcher();
        }
        return instance;
    }

    /**
     * Blocks for up to the 30-second connect and read timeouts, so it belongs on a background
     * thread; Android rejects network calls made on the main thread.
     */
    public static long fetchServerTime() {
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getGlobalContext(), false, false)) {
            return -2;
        }
        String urlPath = OJni.getServerUtcPath(MyApplication.getGlobalContext());
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        InputStream in = null;
        long timeMs = -1;

        try {
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            in = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);

            StringBuilder sb = new StringBuilder();
            String line;

            // Lines are joined without separators, so the body must be one bare number of seconds
            // for parsing to succeed.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            // Converts seconds to milliseconds: a body of 1500 gives 1,500,000.
            timeMs = Long.parseLong(sb.toString()) * 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on both success and failure, and the connection is disconnected last.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return timeMs;
    }

    /**
     * 서버에서 시간을 받음.
     */
    public void fetchTimeAsync(final TimeCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            public Long doInBackground(Void... params) {
                return getServerTime();
            }

            @Override
            public void onPostExecute(Long aLong) {
                if (callback != null) {
                    callback.onTimeReceived(aLong);
                }
            }
        }.execute();
    }

    public interface TimeCallback {
        /**
         * Receives milliseconds on success, or -2 or -1 for the failure cases of fetchServerTime.
         */
        void onTimeReceived(long timeMillis);
    }
}
