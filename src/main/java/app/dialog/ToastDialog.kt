/*
 * A toast-like dialog that shows the text given to setTitle in a transparent, padding-free window
 * and closes itself after 1800 ms. show requests the no-title feature once, sets the layout on
 * each call and then schedules a delayed dismissSafely. setTitle must be called before show for
 * the text to appear.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Window
import android.widget.TextView
import app.compat.AppLogger
import app.resource.ViewIds
import com.pelmetro.callfilter.R

class ToastDialog(context: Context) : Dialog(context, R.style.ToastDialogStyle){

    companion object{

        /**
         * Acts only while the dialog is showing, and logs any exception from dismiss instead of
         * throwing, so the delayed call cannot crash.
         */
        fun dismissSafely(dialog:ToastDialog){

            if(dialog.isShowing){
                try{
                    dialog.dismiss()
                }catch (ex:Exception){
                    AppLogger.logInfo(TAG,ex.toString())
                }
            }
        }

        private val TAG: String = ToastDialog::class.java.simpleName

    }

    /**
     * Kept here because show copies it into the layout's text view.
     */
    private var mTitle : CharSequence? = null

    private var mNoTitleRequested = false

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        mTitle = title
    }

    override fun show() {
        // Requested on the first show, before content is set, so the dialog carries no title bar.
        if (!mNoTitleRequested) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            mNoTitleRequested = true
        }

        // Without a window there is nothing to lay out, so show returns without showing.
        val window = window ?: return

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setContentView(R.layout.dialog_toast)
        findViewById<TextView>(ViewIds.tv_toast_msg).text = mTitle
        val v = window.decorView
        v.setPadding(0, 0, 0, 0)

        try {
            super.show()
            // auto-dismiss after 1.8 seconds
            val dialog = this

            // Handler() binds to the calling thread's Looper, so the dismissal runs on the thread
            // that called show.
            Handler().postDelayed({ dismissSafely(dialog) } , 1800)
        } catch (ignored: Exception) {
        }
    }


}
