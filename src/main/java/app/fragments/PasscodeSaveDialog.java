/*
 * Dialog that asks for a passcode with a grey digit entry and shows the keyboard as soon as it is
 * built. Callers set the digit and back listeners through the setters before the dialog is
 * created, because onCreateDialog attaches them only once. The entry view is kept in a field, so
 * clearPasscode can reset the digits later. Cancelling the dialog hides the keyboard, and
 * dismissing it clears the entry's focus and dismisses the fragment.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ie.dalrano.tnfc.views.PasscodeDigitsLayout;
import ie.dalrano.tnfc.views.PasscodeEditText;

import app.cardflow.KeyboardShower;
import app.resources.IdResources;
import app.resources.LayoutResources;

public class PasscodeSaveDialog extends MessageDialogFragment
{
    /**
     * Assigned in onCreateDialog; it stays null until then, and clearPasscode depends on it.
     */
    protected PasscodeDigitsLayout passcodeEntry;
    /**
     * Optional; it is attached to the entry only when it is not null.
     */
    public PasscodeEditText.BackListener passcodeListener;
    /**
     * Receives the digits the user types; it is attached to the entry in every case.
     */
    public PasscodeDigitsLayout.PinListener digitsListener;

    public static PasscodeSaveDialog newInstance()
    {
        return new PasscodeSaveDialog();
    }

    public PasscodeSaveDialog()
    {
        // Required empty public constructor
    }

    public void setPasscodeListener(PasscodeEditText.BackListener passcodeListener)
    {
        this.passcodeListener = passcodeListener;
    }

    public void setDigitsListener(PasscodeDigitsLayout.PinListener digitsListener)
    {
        this.digitsListener = digitsListener;
    }

    /**
     * The fragment's context must be an Activity for the cast used to hide the keyboard.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        KeyboardShower.hide((Activity) getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflateDialogView();
        builder.setView(view);

        TextView messageText = (TextView) view.findViewById(IdResources.message);

        messageText.setText(message);

        passcodeEntry = (PasscodeDigitsLayout) view.findViewById(IdResources.pin_entry);
        passcodeEntry.setupView(PasscodeDigitsLayout.PinColour.GREY);
        // The digit listener is attached before showKeyboard, so the first digits typed reach it.
        passcodeEntry.addPinListener(this.digitsListener);
        passcodeEntry.showKeyboard();

        if (this.passcodeListener != null) {
            passcodeEntry.addBackListener(this.passcodeListener);
        }

        // Dismissing the dialog clears the entry's focus and then dismisses this fragment as well.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface arg0)
            {
                passcodeEntry.clearFocus();

                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public View inflateDialogView()
    {
        // The view is inflated with no parent and stored in the inherited dialogView field; the
        // builder then uses it as its content.
        dialogView = LayoutInflater.from(getActivity()).inflate(LayoutResources.dialog_save_passcode, null, false);

        return dialogView;
    }

    /**
     * Must only be called after onCreateDialog has assigned passcodeEntry.
     */
    public void clearPasscode()
    {
        passcodeEntry.clearDigits();
    }
}
