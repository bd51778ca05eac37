/*
 * Stand-in for the number-lookup and report servers (servers of the maker's, not rebuilt): on
 * loopback it answers, from the data the run gives it,
 *  - GET search?number=&country=&locale= (the maker SDK, WCApiManager): {bizcate, data:[{name,
 *    vote, source}]} for a number it was given, {"data":[]} for any other;
 *  - POST report (the maker SDK's report) and GET report_call?hash=&app_user=... (the HK report
 *    URL, ReportCallParcel): taken with 200 and kept in the request record;
 *  - POST daily_report (util/DailyCallReport): taken with 200 and {"result":"ok"}.
 * The app reaches it through its settings: the SDK preference "debug_server" = url(""), the
 * o-jni stand-in's jkReportCallPath = url("report_call?") and wcDailyCallReportPath =
 * url("daily_report").
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer extends LoopbackServer {
    private final Map<String, JSONObject> numbers = new ConcurrentHashMap<>();

    /** What a search for number answers: source is SPAM, BIZNAME or FEEDBACK. */
    public void addNumber(String number, String name, String source, int vote, String bizcate) throws Exception {
        JSONObject answer = new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("name", name).put("vote", vote).put("source", source)));
        if (bizcate != null) {
            answer.put("bizcate", bizcate);
        }
        numbers.put(number, answer);
    }

    @Override
    protected byte[] answer(Request request) throws Exception {
        String answer;
        switch (request.path) {
            case "/search":
                JSONObject found = numbers.get(request.query.get("number"));
                answer = found != null ? found.toString() : "{\"data\":[]}";
                break;
            case "/report":
                new JSONObject(request.bodyText());
                answer = "{}";
                break;
            case "/report_call":
                answer = "OK";
                break;
            case "/daily_report":
                new JSONObject(request.bodyText());
                answer = "{\"result\":\"ok\"}";
                break;
            default:
                return null;
        }
        return answer.getBytes(StandardCharsets.UTF_8);
    }
}
