/*
 * Drives the top-up card dialogs as a chain in which one dialog is shown at a time.
 * showPasscodeDialog picks either the save-card prompt or the saved-card passcode entry. Each
 * button or PIN callback dismisses the current dialog, then shows the next one or reports a result
 * to the PurchaseFlow listener. currentDialog holds the dialog most recently shown and is
 * reassigned at each step, and passcode carries the first PIN into the confirmation step.
 * setListener must be called before any show method, because every show call asks the listener for
 * its FragmentManager.
 */
package app.cardflow;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.firebase.perf.metrics.Trace;

import app.fragments.FullScreenPasscodeDialog;
import app.fragments.MessageDialogFragment;
import app.fragments.PasscodeSaveDialog;
import app.fragments.TopUpFragment;
import app.fragments.VerticalOptionsDialogFragment;
import com.google.firebase.perf.FirebasePerformance;
import ie.dalrano.tnfc.views.PasscodeDigitsLayout;
import ie.dalrano.tnfc.views.PasscodeEditText;
import app.card.model.AnalyticsScreen;
import app.resources.StringResources;

/**
 * Top up screen dialog helper class
 */
public class PasscodeDialogController {

    /**
     * Replaced at every step of the chain; the delayed Runnables and click listeners read it when
     * they run, not when they were created, so they act on whichever dialog is current at that
     * moment.
     */
    public MessageDialogFragment currentDialog;
    public String cardEnding;
    /**
     * Sentinel meaning no PIN is held; passcode is reset to it after a failed confirmation.
     */
    public final int defaultCode = -1;
    /**
     * Written by the create and entry dialogs and compared by the confirm dialog, so it must
     * survive across the create-then-confirm dialog swap.
     */
    public int passcode = defaultCode;
    /**
     * Receives the flow results and supplies the FragmentManager for every show call;
     * logAnalyticsEvent also casts it.
     */
    public PurchaseFlow listener;
    public Context context;

    public PasscodeDialogController(Context context) {
        this.context = context;
    }

    /**
     * Confirm passcode dialog
     *
     * @return dialog
     */
    public MessageDialogFragment createConfirmPasscodeDialog() {
        // Second step of saving a passcode: the user re-enters the PIN, which is compared against
        // the value stored by createPasscodeDialog.
        PasscodeSaveDialog passcodeSaveDialog = PasscodeSaveDialog.newInstance();
        passcodeSaveDialog.setMessage(context.getString(StringResources.confirm_passcode_message));
        passcodeSaveDialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(int pin) {
                // A match waits 500 ms, then dismisses the dialog and hands the confirmed PIN to
                // the listener; for example, entering 1234 twice calls onPasscodeConfirmed(1234).
                if (passcode == pin) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog.dismiss();
                            listener.onPasscodeConfirmed(passcode);
                        }

                    }, 500);

                } else {
                    // On a mismatch the stored PIN is discarded and the digits cleared, so the
                    // user restarts from the create step rather than retrying only the
                    // confirmation.
                    passcode = defaultCode;
                    passcodeSaveDialog.clearPasscode();
                    Handler handler = new Handler();
                    DialogHandlers.INSTANCE.bind(handler, currentDialog);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog.dismiss();
                            // The create dialog reopens with the retry message (true), but it is
                            // still tagged Confirm_passcode.
                            currentDialog = createPasscodeDialog(true);
                            currentDialog.show(listener.provideFragmentManager(), "Confirm_passcode");
                        }
                    }, 500);
                }
            }
        });

        passcodeSaveDialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        return passcodeSaveDialog;
    }

    /**
     * Delete card dialog
     *
     * @return dialog
     */
    public MessageDialogFragment createDeleteCardDialog() {
        // The delete confirmation button roles are inverted relative to the other dialogs: the
        // positive button only closes the dialog, and the negative button performs the deletion.
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance();
        messageDialogFragment.setMessage(context.getString(StringResources.delete_card_confirm_message));
        messageDialogFragment.setPositiveText(context.getString(StringResources.delete_card_confirm_buttonOne));
        messageDialogFragment.setNegativeText(context.getString(StringResources.delete_card_confirm_buttonTwo));
        messageDialogFragment.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        messageDialogFragment.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                // Dismissal happens first, so the listener starts deleting with no dialog on
                // screen.
                listener.onDeleteCard();
            }
        });

        return messageDialogFragment;
    }

    /**
     * Dismiss all dialogs
     */
    public void dismissDialogs() {
        // Nothing happens if no dialog has been shown yet; any exception from dismissing or from
        // the listener is swallowed.
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
                listener.provideFragmentManager().findFragmentByTag("Full_screen");
                listener.provideFragmentManager().findFragmentByTag("Save_passcode");
                listener.provideFragmentManager().findFragmentByTag("Confirm_passcode");
                listener.provideFragmentManager().findFragmentByTag("Retry_passcode");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Enter passcode dialog
     *
     * @return dialog
     */
    public MessageDialogFragment createEnterPasscodeDialog() {
        // The trace starts and stops inside this method, so it times only the building of the
        // dialog, not the user's time on it.
        Trace settingsTrace = FirebasePerformance.startTrace(AnalyticsScreen.STORED_CARD_PASSCODE_ENTRY.getDescription());

        FullScreenPasscodeDialog fullScreenPasscodeDialog = FullScreenPasscodeDialog.newInstance();
        fullScreenPasscodeDialog.setTitle(context.getString(StringResources.enter_card_passcode_title));
        // cardEnding is read once here, so it must be set by showPasscodeDialog before this dialog
        // is built.
        fullScreenPasscodeDialog.setMessage(context.getString(StringResources.enter_card_card_ending) + cardEnding);
        fullScreenPasscodeDialog.setPositiveText(context.getString(StringResources.enter_card_passcode_buttonOne));
        fullScreenPasscodeDialog.setNegativeText(context.getString(StringResources.enter_card_passcode_buttonTwo));
        // Either button replaces the passcode entry with another dialog; neither reports a result
        // to the listener directly.
        fullScreenPasscodeDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_pay_with_different_card));
                currentDialog.dismiss();
                currentDialog = createUseDifferentCardDialog();
                currentDialog.show(listener.provideFragmentManager(), "Use_other_payment");
            }
        });
        fullScreenPasscodeDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_delete_payment_card));
                currentDialog.dismiss();
                currentDialog = createDeleteCardDialog();
                currentDialog.show(listener.provideFragmentManager(), "Confirm_delete");
            }
        });
        fullScreenPasscodeDialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(int pin) {
                // The PIN is stored before the 500 ms delay, and the Runnable reads the field when
                // it fires, so a later change to passcode within that window would be the value
                // passed on.
                passcode = pin;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentDialog.dismiss();
                        logAnalyticsEvent(context.getString(StringResources.enter_passcode));
                        listener.onPasscodeEntered(passcode);
                    }
                }, 500);

            }
        });

        fullScreenPasscodeDialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        // Stopped before the dialog is returned, so it never includes time after the dialog is
        // shown.
        settingsTrace.stop();

        return fullScreenPasscodeDialog;
    }

    /**
     * Retry passcode dialog
     *
     * @return dialog
     */
    public MessageDialogFragment createRetryPasscodeDialog() {

        // Identical to createEnterPasscodeDialog except for the retry title and the absence of a
        // performance trace; a PIN entered here goes to onPasscodeEntered in the same way.
        FullScreenPasscodeDialog fullScreenPasscodeDialog = FullScreenPasscodeDialog.newInstance();
        fullScreenPasscodeDialog.setTitle(context.getString(StringResources.enter_card_passcode__title_retry));
        fullScreenPasscodeDialog.setMessage(context.getString(StringResources.enter_card_card_ending) + cardEnding);
        fullScreenPasscodeDialog.setPositiveText(context.getString(StringResources.enter_card_passcode_buttonOne));
        fullScreenPasscodeDialog.setNegativeText(context.getString(StringResources.enter_card_passcode_buttonTwo));
        fullScreenPasscodeDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_pay_with_different_card));
                currentDialog.dismiss();
                currentDialog = createUseDifferentCardDialog();
                currentDialog.show(listener.provideFragmentManager(), "Use_other_payment");
            }
        });

        fullScreenPasscodeDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_delete_payment_card));
                currentDialog.dismiss();
                currentDialog = createDeleteCardDialog();
                currentDialog.show(listener.provideFragmentManager(), "Confirm_delete");
            }
        });

        fullScreenPasscodeDialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(int pin) {
                passcode = pin;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentDialog.dismiss();
                        logAnalyticsEvent(context.getString(StringResources.enter_passcode));
                        listener.onPasscodeEntered(passcode);
                    }
                }, 500);

            }
        });

        fullScreenPasscodeDialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        return fullScreenPasscodeDialog;
    }

    /**
     * Show the retry passcode dialog
     */
    public void showRetryPasscode() {
        // Uses cardEnding left over from the last showPasscodeDialog call.
        currentDialog = createRetryPasscodeDialog();
        currentDialog.show(listener.provideFragmentManager(), "Retry_passcode");
    }

    /**
     * Create passcode dialog
     *
     * @param forConfirmation true to show the retry title after a mismatched confirmation
     * @return dialog
     */
    public MessageDialogFragment createPasscodeDialog(boolean forConfirmation) {
        // First step of saving a passcode; false shows the plain create message, and true shows
        // the retry message after a confirmation mismatch.
        PasscodeSaveDialog passcodeSaveDialog = PasscodeSaveDialog.newInstance();
        if (forConfirmation) {
            passcodeSaveDialog.setMessage(context.getString(StringResources.confirm_passcode_retry_title));
        } else {
            passcodeSaveDialog.setMessage(context.getString(StringResources.create_passcode_message));
        }
        passcodeSaveDialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(int pin) {
                // This is the value the confirm dialog will compare against.
                passcode = pin;

                Handler handler = new Handler();
                DialogHandlers.INSTANCE.bind(handler, currentDialog);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 500 ms the create dialog is swapped for the confirm dialog, which
                        // reads the passcode field stored above.
                        currentDialog.dismiss();
                        currentDialog = createConfirmPasscodeDialog();
                        currentDialog.show(listener.provideFragmentManager(), "Confirm_passcode");
                    }
                }, 500);

            }
        });

        passcodeSaveDialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        return passcodeSaveDialog;
    }

    /**
     * Save payment card dialog
     *
     * @return dialog
     */
    public MessageDialogFragment createSavePaymentCardDialog() {
        // Shown for a card that is not yet saved; it offers a one-off payment or saving the card
        // behind a passcode.
        MessageDialogFragment messageDialogFragment = VerticalOptionsDialogFragment.newInstance();
        messageDialogFragment.setTitle(context.getString(StringResources.save_payment_card_title));
        messageDialogFragment.setMessage(context.getString(StringResources.save_payment_card_message));
        messageDialogFragment.setPositiveText(context.getString(StringResources.save_payment_card_button_one));
        messageDialogFragment.setNegativeText(context.getString(StringResources.save_payment_card_button_two));
        messageDialogFragment.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_top_up_only));
                currentDialog.dismiss();
                listener.onPayWithoutSaving();
            }
        });

        messageDialogFragment.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Times the swap from this prompt to the create-passcode dialog, from dismissal up
                // to the return of the show call.
                Trace settingsTrace = FirebasePerformance.startTrace(AnalyticsScreen.NEW_CARD_PASSCODE_ENTRY.getDescription());

                logAnalyticsEvent(context.getString(StringResources.add_credit_save_payment_details));
                currentDialog.dismiss();

                currentDialog = createPasscodeDialog(false);
                currentDialog.show(listener.provideFragmentManager(), "Save_passcode");

                settingsTrace.stop();
            }
        });

        return messageDialogFragment;
    }


    /**
     * The listener must be a TopUpFragment. Any other PurchaseFlow makes this cast throw
     * ClassCastException.
     */
    public void logAnalyticsEvent(String eventString) {
        ((TopUpFragment) listener).logEvent(eventString);
    }

    public void setListener(PurchaseFlow listener) {
        this.listener = listener;
    }

    /**
     * The caller's trace is stopped here after the first dialog has been requested, so its span
     * includes building and showing that dialog.
     */
    public void showPasscodeDialog(boolean isSaved, String cardEnding, Trace settingsTrace) {
        this.cardEnding = cardEnding;

        // An unsaved card goes to the save prompt, and a saved card goes straight to passcode
        // entry.
        if (!isSaved) {
            currentDialog = createSavePaymentCardDialog();
            currentDialog.show(listener.provideFragmentManager(), "Save_payment_card");
        } else {
            currentDialog = createEnterPasscodeDialog();
            currentDialog.show(listener.provideFragmentManager(), "Full_screen");
        }

        settingsTrace.stop();
    }

    /**
     * Use different card dialog
     *
     * @return dialog
     */
    public MessageDialogFragment createUseDifferentCardDialog() {
        // Reached from either passcode entry dialog when the user wants another card.
        MessageDialogFragment messageDialogFragment = VerticalOptionsDialogFragment.newInstance();
        messageDialogFragment.setMessage(context.getString(StringResources.use_different_card_message));
        messageDialogFragment.setPositiveText(context.getString(StringResources.use_different_card_buttonOne));
        messageDialogFragment.setNegativeText(context.getString(StringResources.use_different_card_buttonTwo));
        messageDialogFragment.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_make_one_off));
                currentDialog.dismiss();
                listener.onPayWithoutSaving();
            }
        });

        // Replacing the saved card reuses the create-then-confirm passcode path with the plain
        // create message.
        messageDialogFragment.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(context.getString(StringResources.add_credit_replace_saved_card));

                currentDialog.dismiss();

                currentDialog = createPasscodeDialog(false);
                currentDialog.show(listener.provideFragmentManager(), "Save_passcode");
            }
        });
        return messageDialogFragment;
    }

}
