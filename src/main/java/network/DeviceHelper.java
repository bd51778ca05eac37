/*
 * One shared instance runs each request through execute, which opens the connection, copies
 * headers from the JSON string, writes any body, reads the status and the answer stream, and
 * parses the answer when it is a JSON object. Any exception along the way is printed, not thrown,
 * so the callback still runs with whatever status and body were reached.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends a RequestBuilder's request, on a new thread when it is async, and hands the status and
 * the JSON answer to its callback. Without an answer the status is -1.
 */
public class DeviceHelper {
    private static final DeviceHelper instance = new DeviceHelper();

    public static DeviceHelper getInstance() {
        return instance;
    }

    public void send(final RequestBuilder request) {
        if (request.async) {
            // Each async request gets its own thread, and its callback then runs on that thread,
            // not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(request);
                }
            }).start();
        } else {
            execute(request);
        }
    }

    private void execute(RequestBuilder request) {
        int code = -1;
        JSONObject result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(request.method);
            if (request.headers != null) {
                JSONObject headers = new JSONObject(request.headers);
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    connection.setRequestProperty(key, headers.getString(key));
                }
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                // Set only when there is a body, so a bodiless GET sends no Content-Type.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, so a 404 with a JSON error
            // body still reaches the callback as result; either stream may be null, hence the
            // check.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
                // Trimmed first, so leading whitespace is allowed; a JSON array or plain text
                // leaves result null.
                String text = bytes.toString("UTF-8").trim();
                if (text.startsWith("{")) {
                    result = new JSONObject(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (request.callback != null) {
            // A throwing callback is caught here, so it cannot end the worker thread.
            try {
                request.callback.onSent(code, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
