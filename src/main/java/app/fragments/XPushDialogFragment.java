/*
 * A MessageDialogFragment that inflates the push layout as its dialog view.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;

import app.resources.LayoutResources;

/**
 * The message dialog for a push message: its title and text in the push layout.
 */
public class XPushDialogFragment extends MessageDialogFragment {

    public static XPushDialogFragment newInstance() {
        return new XPushDialogFragment();
    }

    @Override
    public View inflateDialogView() {
        // Sets the base class's dialogView field and returns the same view, inflated with no
        // parent.
        return dialogView = LayoutInflater.from(getActivity()).inflate(LayoutResources.dialog_vertical_xpush, null, false);
    }
}
