package wake

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.pelmetro.callfilter.service.MainService
import com.pelmetro.callfilter.receiver.WakeServiceReceiver

/**
 * Keeps the call-watching MainService going: starts it when it is not running and asks the alarm
 * manager to wake WakeServiceReceiver again later.
 */
class WakeServiceHelper(private val context: Context) {

    fun schedule(context: Context) {
        MainService.startIfNeeded(context)
        // Uses the constructor's context; the parameter is only used to start the service.
        val intent = Intent(this.context, WakeServiceReceiver::class.java)
        // Same request code and intent give the same PendingIntent, so each call replaces the
        // pending alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = this.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake a sleeping device. The alarm fires once; the next call
        // sets it again.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL, pendingIntent)
    }

    companion object {
        const val INTERVAL = 15 * 60 * 1000L
    }
}
