/*
 * Wraps an Android Dialog built from a shared layout with a title, a close icon, a body container
 * and a button row, and exposes the wrapper itself through DialogInterface. The constructor looks
 * up those views once. It wires the close icon, key and dismiss callbacks to listener fields that
 * are read only when each event fires, so listeners can be assigned at any time before the event.
 * Subclasses fill the body with setContentLayout and can hook onDismissed, while show reports
 * failure through its return value instead of throwing.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.R;

import app.compat.CompatFacade;
import app.compat.PermissionHelper;

public class BaseDialog implements DialogInterface {
    public Dialog dialog = null;
    public TextView titleView = null;
    public ImageView closeButton = null;
    public ViewGroup bodyView = null;
    public View contentView = null;
    public LinearLayout buttonLayout = null;
    public Button positiveButton = null;
    /**
     * Remembered so that setPositiveButton applies a state chosen earlier through
     * setButtonEnabled.
     */
    public boolean buttonEnabled = true;
    /**
     * Set by makeOverlay, and from then on show requires the overlay permission.
     */
    public boolean overlayMode = false;
    public OnDismissListener dismissListener = null;
    public OnCancelListener cancelListener = null;
    public OnKeyListener keyListener = null;
    public View.OnClickListener closeClickListener = null;

    public BaseDialog(Context context){
        super();
        dialog = new Dialog(context, R.style.dialog_no_title_style);
        dialog.setContentView(R.layout.close_button_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Dismissals from the close icon, the positive button, cancel() and dismiss() all pass
        // through here. The listener receives the wrapper rather than the inner Dialog, and
        // onDismissed runs after it.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener != null){
                    dismissListener.onDismiss(BaseDialog.this);
                }
                onDismissed();
            }
        });

        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener's return value is ignored and false is always returned, so keys
                // such as back still reach the dialog's default handling. Unlike the dismiss
                // listener, it receives the inner Dialog.
                if(keyListener != null){
                    keyListener.onKey(dialog, keyCode, event);
                }
                return false;
            }
        });

        // The close icon is optional in the layout; when it is absent, setCloseButtonImage and
        // setCloseButtonVisible do nothing.
        closeButton = (ImageView)dialog.findViewById(R.id.close_button);
        if(closeButton != null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a tap the order is the cancel listener, then the close listener, then
                    // dismiss. Dismiss in turn fires the dismiss listener and onDismissed.
                    if(dialog != null){
                        if(cancelListener != null)
                            cancelListener.onCancel(BaseDialog.this);
                        if(closeClickListener != null){
                            closeClickListener.onClick(v);
                        }
                        dismiss();
                    }
                }
            });
        }

        // These lookups give null when the layout lacks the view, and every method that uses them
        // checks for that first.
        bodyView = (ViewGroup)dialog.findViewById(R.id.dialog_main_body);
        titleView = (TextView)dialog.findViewById(R.id.base_dialog_title);
        buttonLayout = (LinearLayout)dialog.findViewById(R.id.button_field);
    }

    public Context getContext(){
        return dialog == null ? null : dialog.getContext();
    }

    @Override
    public void cancel() {
        // Notifies the cancel listener directly and then dismisses, rather than calling
        // Dialog.cancel, so the inner dialog's own cancel callback is not run on this path.
        if(dialog != null){
            if(cancelListener != null)
                cancelListener.onCancel(this);
            dialog.dismiss();
        }
    }

    public Dialog getDialog(){return dialog;}

    @Override
    public void dismiss() {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public View getContentView(){
        return contentView;
    }

    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }

    public void setCancelable(boolean cancelable){
        if(dialog != null)
            dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        if(dialog != null)
            dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCloseButtonImage(int resourceId){
        if(closeButton != null){
            closeButton.setImageResource(resourceId);
        }
    }

    public void setCloseButtonVisible(boolean visible){
        if(closeButton != null){
            if(visible)
                closeButton.setVisibility(View.VISIBLE);
            else
                closeButton.setVisibility(View.GONE);
        }
    }

    public void setOnKeyListener(OnKeyListener listener){
        keyListener = listener;
    }

    /**
     * The wrapper installed here reads the field when the dialog is cancelled by the back key or
     * an outside touch, so it reports whichever listener is current at that moment. Until this
     * method is first called, no wrapper is installed and those cancels notify nobody.
     */
    public void setOnCancelListener(OnCancelListener listener){
        if(dialog != null)
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog){
                    if(cancelListener != null) cancelListener.onCancel(BaseDialog.this);
                }
            });
        cancelListener = listener;
    }

    public void setOnCloseClickListener(View.OnClickListener listener){
        closeClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener){
        dismissListener = listener;
    }

    public void setOnShowListener(OnShowListener listener){
        if(dialog != null)
            dialog.setOnShowListener(listener);
    }

    /**
     * The listener travels as the button's tag and is read back on click, so calling this again
     * replaces it. The click passes 0 as the which argument and then dismisses.
     */
    public void setPositiveButton(int textId, final OnClickListener listener){
        if(buttonLayout != null) {
            positiveButton = (Button) buttonLayout.findViewById(R.id.positive_button);
            if (positiveButton != null) {
                positiveButton.setTag(listener);
                positiveButton.setText(textId);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog != null){
                            Object tag = v.getTag();
                            if(tag instanceof OnClickListener){
                                ((OnClickListener)tag).onClick(BaseDialog.this, 0);
                            }
                            dialog.dismiss();
                        }
                    }
                });
                // Applies any state set earlier through setButtonEnabled.
                positiveButton.setEnabled(buttonEnabled);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setButtonEnabled(boolean enabled){
        buttonEnabled = enabled;
        if(positiveButton != null){
            positiveButton.setEnabled(buttonEnabled);
        }
    }

    public void setTitle(int resId){
        if(titleView != null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resId);
        }
    }

    public void setTitle(String title){
        if(titleView != null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Removes the previous content view before inflating the new layout into the body container.
     * Callers look up their own views inside the returned view.
     */
    public View setContentLayout(int layoutId){
        if(bodyView != null){
            if(contentView != null){
                bodyView.removeView(contentView);
            }
            contentView = View.inflate(dialog.getContext(), layoutId, bodyView);
        }
        return contentView;
    }

    /**
     * Hook run after every dismissal, following the dismiss listener; it is empty here.
     */
    public void onDismissed(){

    }

    /**
     * Returns true only when Dialog.show completed, and both failure paths return false silently,
     * so callers should check the result.
     */
    public boolean show(){
        if(dialog == null)
            return false;

        if(overlayMode && !PermissionHelper.hasOverlayPermission()) {
            // Overlay permission이 없으면 요청하지 않고 false를 반환한다.
            return false;
        }else{
            // 예외가 발생하면 기록하고 false를 반환한다.
            try{
                dialog.show();
                return true;
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }
    }

    /**
     * Must be called before show, because it sets the window type and sets overlayMode, which then
     * makes show check the overlay permission. CompatFacade picks the type from TYPE_SYSTEM_ALERT.
     */
    public void makeOverlay(){
        if(dialog != null){
            dialog.getWindow().setType(CompatFacade.getOverlayType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            overlayMode = true;
        }
    }
}
