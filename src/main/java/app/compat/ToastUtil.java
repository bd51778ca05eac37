/*
 * Keeps at most one toast on screen: each call cancels the toast held in currentToast, then makes
 * and shows a new one.
 */
package app.compat;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast currentToast;

    public static void showToast(Context context, int textResId, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        // The previous toast is cancelled even when context is null; currentToast then still
        // refers to the cancelled toast.
        if (context == null) {
            return;
        }

        currentToast = Toast.makeText(context, textResId, duration);
        display(currentToast);
    }

    public static void showToastText(Context context, String text, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        if (context == null) {
            return;
        }

        currentToast = Toast.makeText(context, text, duration);
        display(currentToast);
    }

    public static void display(Toast toast) {
        toast.show();
    }
}
