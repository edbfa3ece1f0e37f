/*
 * A MessageDialogFragment that inflates the stacked-buttons layout as its dialog view.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;

import app.resources.LayoutResources;

/**
 * A message dialog whose two buttons are stacked, for options with long texts.
 */
public class VerticalOptionsDialogFragment extends MessageDialogFragment {

    public static VerticalOptionsDialogFragment newInstance() {
        return new VerticalOptionsDialogFragment();
    }

    @Override
    public View inflateDialogView() {
        // The view is stored in the base class's dialogView field as well as returned. It is
        // inflated with no parent, as a dialog supplies its own.
        return dialogView = LayoutInflater.from(getActivity()).inflate(LayoutResources.dialog_vertical_options, null, false);
    }
}
