/*
 * Shows a long snackbar with a message, anchored through the given view.
 */
package app.cardflow;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a message in a snackbar at the bottom of the screen that holds the given view.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
    }

    public static void show(String message, View view) {
        // Snackbar.make walks up from the view to find a parent to show in, so any view on the
        // screen will do.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
