package whoscall;

/** The answer of WCApiManager.whoscallReport, on a background thread. */
public interface WhoscallReportCallback {
    /** The server took the report; the code is its HTTP status. */
    void onSuccess(int code) throws Exception;

    /** The report did not reach the server or was refused. */
    void onFailure() throws Exception;
}
