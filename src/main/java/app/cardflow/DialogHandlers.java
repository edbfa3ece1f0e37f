/*
 * Ties the pending work on a Handler to one dialog's life. bind observes the dialog's lifecycle
 * and clears the handler when the dialog is destroyed, so queued steps don't run against a dialog
 * that is gone.
 */
package app.cardflow;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.fragments.MessageDialogFragment;

/**
 * Ties a handler's delayed dialog steps to a dialog: once the dialog is gone, the steps still
 * pending on the handler are dropped.
 */
public final class DialogHandlers {

    /**
     * A single shared instance, so Java and Kotlin callers both use DialogHandlers.INSTANCE.bind.
     */
    public static final DialogHandlers INSTANCE = new DialogHandlers();

    private DialogHandlers() {
    }

    /**
     * Call it once per dialog, before the handler's steps are posted. An observer added late still
     * receives the lifecycle events up to the current state.
     */
    public void bind(final Handler handler, MessageDialogFragment dialog) {
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // A null token removes every callback and message on this handler. A handler given
                // here should therefore hold only steps that belong to this dialog.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }
}
