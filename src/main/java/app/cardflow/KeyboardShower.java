/*
 * Shows and hides the soft keyboard through InputMethodManager. An instance holds an activity and
 * a field and shows the keyboard when run, so it can be posted or delayed like any Runnable. The
 * static hide needs only the activity.
 */
package app.cardflow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard for a field when run; the static hide hides it again.
 */
public class KeyboardShower implements Runnable {

    private final Activity activity;
    private final EditText field;

    public KeyboardShower(Activity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    /**
     * The field is expected to hold focus when this runs. showSoftInput works on the focused view.
     */
    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline, for example when a hardware keyboard
        // is in use.
        imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard from the activity's focused view, or from its window when nothing has
     * focus.
     */
    public static void hide(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies the window's token, so the hide
        // request has a window to act on.
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
