/*
 * Drives an update button's progress display: a click logs analytics, requests a manual update and
 * starts a simulated progress flow. Each emitted value is animated into a progress fraction from 0
 * to 1 and a color between two fixed colors, both exposed as LiveData, with the color as a
 * "#"-prefixed hex string. The last animation targets are kept so the next animation starts from
 * them.
 */
package app.dashboard

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.analytics.Analytics3
import app.compat.WelmeRaUpdater
import app.helpers.UserGuideManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class DbUpdateViewModel : ViewModel() {
    private val mutableColor = MutableLiveData<String>().apply { value = "#E14040" }
    val color: LiveData<String> = mutableColor

    private val mutableProgress = MutableLiveData<Float>().apply { value = 0f }
    val progress: LiveData<Float> = mutableProgress

    private var currentColor = 14762048
    private var currentProgress = 0f

    private var progressJob: Job? = null

    // Simulated progress: advances by a random step once a second while below 99 percent.
    private val progressFlow = flow {
        var status = 0

        while (status < 99) {
            // Each step is a random whole number below min(99 - status, 15), so at status 90 the
            // step is 0 to 8; the emitted fraction is status divided by 100.
            status += (Math.random() * minOf(99 - status, 15)).toInt()
            delay(1000)
            emit(status / 100f)
        }
    }

    fun onUpdateClicked(context: Context) {
        Analytics3.trackUpdateTab(0)
        WelmeRaUpdater.requestManualUpdate(context)
        Analytics.logItemSelected(context, "updateBtnClicked")
        UserGuideManager.getInstance().markGuideShown(1)

        startProgress()
    }

    fun animateProgress(fraction: Float) {
        // The target color lies at the fraction's point between the two fixed colors. Both
        // animators start from the stored values, which are overwritten before starting so the
        // next call animates from this call's target.
        val newColor = ArgbEvaluator().evaluate(fraction, 14762048, 2849528) as Int
        val animator1 = ValueAnimator.ofObject(ArgbEvaluator(), currentColor, newColor)
        val animator2 = ValueAnimator.ofFloat(currentProgress, fraction)
        currentColor = newColor
        currentProgress = fraction

        animator2.duration = 500
        animator2.addUpdateListener { updateProgress(it) }

        animator1.duration = 500
        animator1.addUpdateListener { updateColor(it) }

        animator2.start()
        animator1.start()

        if (fraction == 1f) progressJob?.cancel()
    }

    private fun updateProgress(animator: ValueAnimator) {
        mutableProgress.value = animator.animatedValue as Float
    }

    private fun updateColor(animator: ValueAnimator) {
        val color = animator.animatedValue as Int
        mutableColor.value = "#${Integer.toHexString(color)}"
    }

    private fun startProgress() {
        // Repeat clicks while the job runs don't start a second collector.
        if (progressJob?.isActive == true) return

        progressJob = viewModelScope.launch {
            progressFlow.collect { animateProgress(it) }
        }
    }
}
