package app.analytics;

import com.pelmetro.callfilter.util.CallInfo;

/**
 * Logs the result of a block attempt with its block reason, e.g. "SPAM_DB_success".
 */
public class BlockResultReporter {
    public static void report(boolean success, CallInfo.BlockReason reason) {
        // The label is the reason's string form followed by _success or _failure.
        Analytics2.logFlurryEvent("50_block_result", reason + (success ? "_success" : "_failure"));
    }
}
