/*
 * Gives the editor focus, then asks the input method manager to show the soft keyboard for it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses the editor and opens the soft keyboard for it.
 */
public class ShowKeyboardRunnable implements Runnable {
    public final Activity activity;
    public final EditText editText;

    public ShowKeyboardRunnable(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        // Focus must come first, because showSoftInput acts on the view that currently has input
        // focus.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
