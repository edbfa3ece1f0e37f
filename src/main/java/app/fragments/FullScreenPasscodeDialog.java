/*
 * Full-screen version of the passcode dialog. It builds its own AlertDialog from a full-screen
 * layout holding an optional title, the message, a green passcode entry and two buttons. The
 * buttons use the inherited texts and listeners. onStart then stretches the window to fill the
 * screen. onCreateDialog reads the inherited title, message, button and listener fields only once,
 * so they must be set before the dialog is created.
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

import ie.dalrano.tnfc.views.PasscodeDigitsLayout;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StyleResources;

public class FullScreenPasscodeDialog extends PasscodeSaveDialog
{
    public static FullScreenPasscodeDialog newInstance()
    {
        return new FullScreenPasscodeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflateDialogView();
        builder.setView(view);

        TextView titleText = (TextView) view.findViewById(IdResources.title);
        TextView messageText = (TextView) view.findViewById(IdResources.message);

        // A null title hides the title view instead of leaving it empty; the message is set in
        // every case.
        if (title == null) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        messageText.setText(message);

        // The entry is set up as in the parent dialog except for its green colour. It is kept in
        // the inherited field so that clearPasscode can reach it later.
        passcodeEntry = (PasscodeDigitsLayout) view.findViewById(IdResources.pin_entry);
        passcodeEntry.setupView(PasscodeDigitsLayout.PinColour.GREEN);
        passcodeEntry.addPinListener(this.digitsListener);
        passcodeEntry.showKeyboard();

        // The back listener is optional and is attached only when one was set.
        if (passcodeListener != null) {
            passcodeEntry.addBackListener(passcodeListener);
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface arg0)
            {
                passcodeEntry.clearFocus();

                dismiss();
            }
        });

        Button positiveButton = (Button) view.findViewById(IdResources.button1);
        positiveButton.setText(this.positiveText);
        positiveButton.setOnClickListener(this.positiveListener);

        Button negativeButton = (Button) view.findViewById(IdResources.button2);
        negativeButton.setText(this.negativeText);
        negativeButton.setOnClickListener(this.negativeListener);
        // With force true, applyStyle overwrites attributes already in the theme of the builder's
        // context, and create() runs after it.
        builder.getContext().getTheme().applyStyle(StyleResources.fullScreenTheme, true);
        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog() is null when the fragment is not shown as a dialog, and the resize is then
        // skipped.
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the window fill the screen; this is done in
            // onStart, once the dialog exists.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View inflateDialogView()
    {
        // Replaces the parent's layout with the full-screen one and stores the view in the
        // inherited dialogView field.
        dialogView = LayoutInflater.from(getActivity()).inflate(LayoutResources.dialog_full_screen, null, false);

        return dialogView;
    }
}
