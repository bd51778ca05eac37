/*
 * Every 500 ms, one scheduler thread checks the ActivityManager's list of processes in error
 * state. When an entry with this app's uid is marked not responding, it saves a report built from
 * the main thread's stack. start schedules checkTask, and checkTask looks up the ActivityManager
 * and calls reportAnr. lastReportedMessage carries over between polls, so an identical stack is
 * not saved twice in a row.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import j4.AnrReport
import j4.AnrUtils
import m4.CrashShield
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Polls the process error state and saves an anr report for this app's main thread.
 */
internal object AnrDetector {

    /**
     * Only error entries whose uid equals this value are treated as this app's ANR.
     */
    @JvmField
    val uid = Process.myUid()
    /**
     * It has a single thread, so scheduled polls never overlap when they touch
     * lastReportedMessage.
     */
    @JvmField
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Holds the stack text of the last saved report; it starts empty.
     */
    @JvmField
    var lastReportedMessage = ""

    /**
     * Parses out for anr: ProcessErrorStateInfo.condition = 2
     * Reports the error once per incident.
     *
     * @param am the system service interface to interact with the global system state
     */
    @JvmStatic
    fun reportAnr(am: ActivityManager?) {
        // Returns early when CrashShield.isObjectCrashing is true for this class; any Throwable
        // below goes to CrashShield.handleThrowable instead of propagating.
        if (CrashShield.isObjectCrashing(AnrDetector::class.java)) return
        try {
            // A null manager, or a null list when no process is in error state, ends the call.
            val processes = am?.processesInErrorState ?: return
            for (process in processes) {
                if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                    process.uid == uid
                ) {
                    val stackTrace = AnrUtils.getThreadStack(Looper.getMainLooper().thread)
                    // The cheaper string comparison runs first, so a repeated stack skips
                    // isAnrThread.
                    if (stackTrace != lastReportedMessage &&
                        AnrUtils.isAnrThread(Looper.getMainLooper().thread)
                    ) {
                        lastReportedMessage = stackTrace
                        AnrReport.Factory.create(process.shortMsg, stackTrace).save()
                    }
                }
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, AnrDetector::class.java)
        }
    }

    /**
     * Starts the anr detection.
     */
    @JvmStatic
    fun start() {
        if (CrashShield.isObjectCrashing(AnrDetector::class.java)) return
        try {
            // Starts with no delay and repeats every 500 ms; each call adds another schedule, and
            // AnrReportSender.init calls it behind its sent flag.
            scheduler.scheduleAtFixedRate(checkTask, 0, 500, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, AnrDetector::class.java)
        }
    }

    @JvmField
    val checkTask: Runnable = AnrCheckRunnable

    internal object AnrCheckRunnable : Runnable {
        override fun run() {
            if (CrashShield.isObjectCrashing(this)) return
            try {
                // Exceptions here, including a failed cast, are swallowed, because an exception
                // escaping run would stop scheduleAtFixedRate from running the task again.
                val am = FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                reportAnr(am)
            } catch (ex: Exception) {
                // ignore
            } catch (t: Throwable) {
                CrashShield.handleThrowable(t, this)
            }
        }
    }
}
