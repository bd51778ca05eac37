/*
 * A two-button message dialog built on BaseDialog and configured through chained setters that each
 * return the dialog. Construction inflates the layout, binds the views and dismisses a dialog
 * still showing from the companion's currentDialog. show records this dialog there when BaseDialog
 * reports it shown, and dismiss clears it. Either button notifies the listener first and then
 * dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.pelmetro.callfilter.R
import app.dialog2.BaseDialog

class SimpleAppDialog(context: Context) : BaseDialog(context) {

    interface Listener {

        fun onFirst()
        fun onSecond()

    }

    protected var iconView: ImageView? = null
    protected var titleView: TextView? = null
    protected var messageView: TextView? = null

    protected var firstButton: Button? = null
    protected var secondButton: Button? = null

    /**
     * Optional; when it is unset, the buttons only dismiss the dialog.
     */
    private var listener: Listener? = null

    init {

        val contentLayout = setContentLayout(R.layout.dialog_simple_app)

        iconView = contentLayout.findViewById(R.id.iv_topic)
        titleView = contentLayout.findViewById(R.id.tv_title)
        messageView = contentLayout.findViewById(R.id.tv_message)
        firstButton = contentLayout.findViewById(R.id.btn_first)
        secondButton = contentLayout.findViewById(R.id.btn_second)

        firstButton?.setOnClickListener { view -> handleFirstClick(view) }
        secondButton?.setOnClickListener { view -> handleSecondClick(view) }

        // This dialog is not yet recorded as current, so only an earlier dialog that is still
        // showing is closed here.
        dismissCurrent()

    }

    private fun handleFirstClick(view: View) {

        // The listener runs before dismiss, so the dialog is still open during the callback.
        if (listener != null) listener!!.onFirst()
        dismiss()

    }

    private fun handleSecondClick(view: View) {

        if (listener != null) listener!!.onSecond()
        dismiss()

    }

    /**
     * When visible is false, the icon is hidden and resId is ignored. Passing true sets the image
     * but does not make an already hidden view visible again.
     */
    fun setIconResource(visible: Boolean, resId: Int): SimpleAppDialog {

        if (visible) iconView?.setImageResource(resId)
        else iconView?.visibility = View.GONE

        return this

    }

    /**
     * A null title hides the title view rather than showing empty text.
     */
    fun setTitleText(text: String?): SimpleAppDialog {

        if (text != null) titleView?.text = text
        else titleView?.visibility = View.GONE

        return this

    }

    fun setMessageText(msg: String): SimpleAppDialog {

        messageView?.text = msg

        return this

    }

    fun setFirstButtonText(text: String): SimpleAppDialog {

        firstButton?.text = text;

        return this

    }

    fun setSecondButtonText(text: String): SimpleAppDialog {

        secondButton?.text = text;

        return this

    }

    fun setSecondButtonVisible(visible: Boolean): SimpleAppDialog {

        secondButton?.visibility = if (visible) View.VISIBLE else View.GONE

        return this

    }

    fun setListener(l: Listener): SimpleAppDialog {

        listener = l

        return this

    }

    fun getListener(): Listener? {
        return listener
    }

    override fun dismiss() {

        // currentDialog is cleared even when the missing content view makes this skip BaseDialog's
        // dismiss.
        currentDialog = null
        if (contentView != null) super.dismiss()

    }

    override fun show(): Boolean {

        // Recorded only when BaseDialog reports a successful show, so dismissCurrent can find this
        // dialog later.
        if (super.show()) {
            currentDialog = this
            return true
        }
        return false

    }

    companion object {

        /**
         * Readable from anywhere but set only inside this class, by show and dismiss.
         */
        var currentDialog: SimpleAppDialog? = null
            private set

        @JvmStatic
        fun dismissCurrent() {

            var current : SimpleAppDialog?
            current = currentDialog
            // A recorded dialog that is no longer showing is treated as absent and left alone.
            current = if (current != null && current!!.isShowing()) current else null
            if (current != null) current!!.dismiss()

        }

    }

}
