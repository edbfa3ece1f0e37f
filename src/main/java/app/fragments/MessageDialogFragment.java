/*
 * A dialog built from a custom layout with a title, a message and up to two buttons, configured
 * through setters before it is shown. onCreateDialog inflates the layout, hides the title and
 * either button whose text is null, and wraps the view in a platform AlertDialog. Cancel and
 * dismiss are forwarded to an optional DialogCallback, and a cancel is followed by a dismiss, so a
 * callback can receive onCancelled and then onDismissed.
 */
package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.resources.IdResources;
import app.resources.LayoutResources;

public class MessageDialogFragment extends DialogFragment {

    /**
     * A null title hides the title view, and a null button text hides that button. A null message
     * is passed to setText as is.
     */
    protected String title      = null,
                     message    = null,
                     positiveText = null,
                     negativeText = null;

    /**
     * Attached only when the matching button text is set. The buttons belong to the custom layout,
     * so a click closes the dialog only if the listener itself does so.
     */
    protected View.OnClickListener positiveListener = null,
                                   negativeListener = null;

    protected DialogCallback callback   = null;

    /**
     * Assigned by inflateDialogView and returned by onCreateView. onCreateDialog works on a local
     * of the same name that holds the same view.
     */
    protected View dialogView = null;

    /**
     * Callbacks for when the dialog is closed
     */
    public interface DialogCallback {

        /**
         * Called when the dialog is dismissed
         */
        void onDismissed();

        /**
         * Called when the user cancels the dialog
         */
        void onCancelled();
    }

    public static MessageDialogFragment newInstance() {
        return new MessageDialogFragment();

    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) callback.onCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the dialog layout
        View dialogView = inflateDialogView();
        builder.setView(dialogView);

        TextView titleTV    = (TextView) dialogView.findViewById(IdResources.title),
                 messageTV  = (TextView) dialogView.findViewById(IdResources.message);

        // Without a title, the title view is removed and its top padding moved to the message,
        // with the message's bottom padding set to 0, so the text starts where the title would
        // have been.
        if (title == null) {
            titleTV.setVisibility(View.GONE);
            int paddingTop = titleTV.getPaddingTop();
            messageTV.setPadding(messageTV.getPaddingLeft(), paddingTop, messageTV.getPaddingRight(), 0);
        } else {
            titleTV.setText(title);
        }

        messageTV.setText(message);

        Button positiveButton   = (Button) dialogView.findViewById(IdResources.button1),
               negativeButton   = (Button) dialogView.findViewById(IdResources.button2);

        if (positiveText == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(positiveListener);
        }

        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Just return the dialog view
        return dialogView;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) callback.onDismissed();
    }

    /**
     * Each call inflates a new copy of the layout with no parent, stores it in dialogView and
     * returns it, replacing any earlier view.
     */
    public View inflateDialogView() {
        return dialogView = LayoutInflater.from(getActivity()).inflate(LayoutResources.dialog_basic, null, false);
    }

    /**************************
     * START OF SETTERS
     *************************/

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
