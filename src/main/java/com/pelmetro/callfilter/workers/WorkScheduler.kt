package com.pelmetro.callfilter.workers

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
        WorkManager.getInstance(MyApplication.getAppContext())
            .enqueueUniquePeriodicWork("purchase_verify", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
