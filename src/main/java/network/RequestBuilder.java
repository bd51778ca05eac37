package network;

import response.ReportCallback;

/** One HTTP request for DeviceHelper.send: headers is a JSON object of header names and values. */
public class RequestBuilder {
    public String url;
    /**
     * Null headers or body send none; without async the caller's thread does the work.
     */
    public String method = "GET";
    public String headers;
    public String body;
    public boolean async = false;
    public ReportCallback callback;
}
