/*
 * Sends stored ANR reports once per process, then starts live detection. init acts only on its
 * first call; it uploads pending reports only when automatic app-event logging is enabled, and
 * then starts AnrDetector. sendReports loads the report files, keeps those that should be sent,
 * orders them with ReportComparator and posts at most five. It marks reports sent only after a
 * response without error whose success field is true.
 */
package app.anr

import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import j4.AnrReport
import j4.AnrUtils
import m4.CrashShield
import org.json.JSONArray
import org.json.JSONException
import java.util.Comparator
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReportSender {

    /**
     * Set by the first init call; every later call sees true and returns.
     */
    @JvmField
    val sent = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun init() {
        if (CrashShield.isObjectCrashing(AnrReportSender::class.java)) return
        try {
            // getAndSet returns the old value atomically, so a second call returns here.
            if (sent.getAndSet(true)) return
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendReports()
            }
            AnrDetector.start()
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, AnrReportSender::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (CrashShield.isObjectCrashing(AnrReportSender::class.java)) return
        try {
            // While data processing is restricted, nothing is read or posted.
            if (Utility.isDataProcessingRestricted()) return
            val reports = AnrUtils.listAnrFiles()
                .map { AnrReport.Factory.fromFile(it) }
                .filter { it.shouldSend() }
                .sortedWith(ReportComparator)
            val reportArray = JSONArray()
            // With 8 eligible reports, indices 0 to 4 are posted; with 3, all three are.
            for (i in 0 until min(reports.size, 5)) {
                reportArray.put(reports[i])
            }
            AnrUtils.postAnrReports(
                "anr_reports",
                reportArray,
                object : GraphRequest.Callback {
                    override fun onCompleted(response: GraphResponse) {
                        try {
                            // If success is missing or not a boolean, getBoolean throws a
                            // JSONException, which is ignored, so the reports stay unsent for a
                            // later attempt.
                            if (response.error == null) {
                                val jsonObject = response.jsonObject
                                if (jsonObject != null &&
                                    jsonObject.getBoolean("success")
                                ) {
                                    for (report in reports) {
                                        report.markSent()
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            // ignore
                        }
                    }
                },
            )
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, AnrReportSender::class.java)
        }
    }

    /**
     * Delegates to AnrReport.compareWith, so that method alone decides which reports fall within
     * the first five.
     */
    object ReportComparator : Comparator<AnrReport> {
        override fun compare(o1: AnrReport, o2: AnrReport): Int {
            return o1.compareWith(o2)
        }
    }
}
