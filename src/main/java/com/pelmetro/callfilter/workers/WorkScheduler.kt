package com.pelmetro.callfilter.workers

import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.pelmetro.callfilter.MyApplication
import java.util.concurrent.TimeUnit

/**
 * Schedules the periodic purchase verification (PurchaseListenableWorker) once; scheduling again
 * keeps the existing work.
 */
object WorkScheduler {

    @JvmStatic
    fun schedule() {
        val request = PeriodicWorkRequest.Builder(PurchaseListenableWorker::class.java, 1, TimeUnit.DAYS).build()
        // KEEP leaves work already enqueued under this name, timing included, and drops this
        // request, so calling schedule on every start doesn't reset the day.
        workManager().enqueueUniquePeriodicWork("purchase_verify", ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /**
     * The manifest's startup provider initialises WorkManager before the app starts; a host that
     * creates no content providers (Robolectric) leaves that to the first use.
     */
    private fun workManager(): WorkManager {
        val context = MyApplication.getAppContext()
        return try {
            WorkManager.getInstance(context)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(context, Configuration.Builder().build())
            WorkManager.getInstance(context)
        }
    }
}
