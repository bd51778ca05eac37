/*
 * Flips the soft keyboard between shown and hidden through the system InputMethodManager;
 * HIDE_NOT_ALWAYS keeps a keyboard shown with SHOW_FORCED from being hidden by the toggle.
 */
package app.compat;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodHelper {

    public static void toggleSoftKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
