/*
 * Runs the ticket purchase dialogs for a stored payment card and reacts to the purchase result.
 * promptForPayment opens the first step, either a buy-or-save choice or a passcode screen. Each
 * dialog's listeners dismiss currentDialog, put the next step into it and show it, until one of
 * them calls a leapClient purchase or delete method. The outcome comes back as a local broadcast
 * that topupReceiver turns into a snackbar, a retry prompt or an alert, and many of these paths
 * end in returnToHome. Because one shared INSTANCE holds the activity, host, entered passcode and
 * open dialogs, setActivity and setCardManager must run before any prompt. registerReceiver and
 * unregisterReceiver should bracket the activity's lifetime.
 */
package app.cardflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.card.model.CardInfo;
import app.fragments.FullScreenPasscodeDialog;
import app.fragments.MessageDialogFragment;
import app.fragments.PasscodeSaveDialog;
import app.fragments.VerticalOptionsDialogFragment;
import app.ticket.rows.PurchaseHost;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.R;
import ie.dalrano.tnfc.views.PasscodeDigitsLayout;
import ie.dalrano.tnfc.views.PasscodeEditText;
import app.logging.Logger;

public class TicketPurchaseController implements PurchaseFlow {

    /**
     * Holds the pin typed in the first step of the save flow so the confirm step can compare
     * against it. unsetValue (-1) means nothing is held. It is reset to -1 after a mismatch.
     */
    public int enteredPasscode;
    /**
     * Set by promptForPayment and appended to the message of both full-screen passcode dialogs, so
     * those dialogs show whatever was passed last.
     */
    public String cardEnding;

    /**
     * Provides the host fragment, used for getContext and provideFragmentManager, and the
     * cardNumber passed to every purchase call. It must be set before any dialog is built.
     */
    private PurchaseHost cardManager;
    public Activity activity;
    /**
     * The one step dialog on screen. Listeners dismiss through this field rather than through
     * their own dialog, so it has to point at the dialog whose listener fires. That is why each
     * step dismisses before reassigning.
     */
    public MessageDialogFragment currentDialog;
    public final int unsetValue = -1;
    /**
     * The error or no-slots alert built by showPurchaseError or showNoSlotsError. Their dismiss
     * listeners and cancelDialogs read it.
     */
    public androidx.appcompat.app.AlertDialog currentAlert;
    /**
     * Keeps the dialog returned by the last leapClient purchase call so cancelDialogs can close
     * it. onDeleteCard does not change it.
     */
    public AlertDialog alertDialog;

    /**
     * The single shared instance, created eagerly. The private constructor stops any other
     * instance, so all state above belongs to whichever activity and host were set last.
     */
    public static final TicketPurchaseController INSTANCE = new TicketPurchaseController();

    private TicketPurchaseController(){
        // Without this the int would start at 0 instead of the -1 marker.
        enteredPasscode = unsetValue;
    }

    /**
     * BroadcastReceiver for status of topup request
     */
    private BroadcastReceiver topupReceiver = new BroadcastReceiver() {
        // Reads the result flag and the optional error code and description from the broadcast,
        // then picks a reaction by code. TP_5 leads to a passcode retry, and the listed TP and DA
        // codes or unknown codes go to showPurchaseError.
        @Override
        public void onReceive(final Context context, Intent intent)    {
            // Any exception in this handler is caught below and only printed, including a failure's
            // null error code reaching equalsIgnoreCase.
            try {
                //a boolean which indicates whether the topup was successful
                boolean topupResponse = intent.getBooleanExtra("KEY_TOPUP_RESULT",false); //false by default
                //in case of topup failure, there is an associated error code and description
                String errorCode = intent.getStringExtra("KEY_PURCHASE_ERROR_CODE");
                // A missing extra yields null, and on success both strings are usually absent.
                // Only DA_0 is looked for in that case.
                String errorDescription = intent.getStringExtra("KEY_PURCHASE_ERROR_DESCRIPTION");

                // Logs the raw code and description, then the boolean, before any branching, so
                // every broadcast leaves a trace even if handling later throws.
                Logger.tag("receiver3").log(errorCode + " " + errorDescription);
                Logger.tag("receiver3").log(topupResponse + "");

                // A true result with code "DA_0" means the stored card was deleted. Any other code,
                // or none, counts as a top-up success.
                if (topupResponse){
                    if("DA_0".equalsIgnoreCase(errorCode)){
                        //account deleted: clear the stored payment details and inform the user
                        ((CardInfo)((LeapApplication) getActivity().getApplication()).cardData.getValue()).hasStoredPassCode = false;
                        ((CardInfo)((LeapApplication) getActivity().getApplication()).cardData.getValue()).pcSuffix = null;
                        // The deletion snackbar is anchored to the bottom bar view. The stored
                        // card flags on CardInfo are cleared first, so later prompts treat the
                        // card as unsaved.
                        ViewGroup properView = ((ViewGroup) getActivity().findViewById(R.id.bottomBar));
                        SnackbarHelper.show(context.getString(R.string.payment_deleted),properView);
                    }else {
                        // A true result with any code other than DA_0 counts as a purchase
                        // success, e.g. a null code or "TP_0".
                        onTopupSuccess();
                    }
                } else {
                    // For 600, 501 and 502, the snackbar anchors to the first child of the
                    // activity's content view instead of the bottom bar, and the flow goes
                    // straight home with no alert.
                    if (errorCode.equalsIgnoreCase("600") || errorCode.equalsIgnoreCase("501") || errorCode.equalsIgnoreCase("502")) {
                        View properView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                        SnackbarHelper.show(context.getString(R.string.present_leap_card),properView);
                        // This runs right after the snackbar is requested, so the reload happens
                        // while the message is shown.
                        returnToHome();
                    } else if (errorCode.equalsIgnoreCase("TP_1") || errorCode.equalsIgnoreCase("TP_2") || errorCode.equalsIgnoreCase("TP_3") || errorCode.equalsIgnoreCase("TP_4") || errorCode.equalsIgnoreCase("TP_6") || errorCode.equalsIgnoreCase("TP_99") || errorCode.equalsIgnoreCase("DA_1") || errorCode.equalsIgnoreCase("DA_2") || errorCode.equalsIgnoreCase("DA_99")) {
                        // purchase of ticket failed
                        if (getActivity() != null) {
                            // The alert's dismiss listener itself calls returnToHome, so this
                            // branch reaches home once the user closes the alert.
                            showPurchaseError(getActivity(), errorCode);
                        } else {
                            returnToHome();
                        }
                    } else if (errorCode.equalsIgnoreCase("TP_5")) {
                        // passcode incorrect, try again
                        if (getActivity() != null) {
                            // Only TP_5 reopens passcode entry. The retry dialog differs from the
                            // first one only by its title, and cardEnding from the earlier prompt
                            // is reused. With no activity set, nothing happens.
                            showRetryPasscodeDialog();
                        }
                    } else {
                        if (getActivity() != null) {
                            // Codes not listed above, including numeric ones such as "150" or
                            // "440", reach showPurchaseError, which parses them in its final
                            // branch.
                            showPurchaseError(getActivity(), errorCode);
                        } else {
                            returnToHome();
                        }
                    }
                }
            } catch (Exception e){
                // The stack trace is only printed. The user sees no message, and the flow stays
                // wherever it was.
                e.printStackTrace();
            }
        }
    };

    /**
     * Allow user to retry passcode or choose another card
     */
    private void showRetryPasscodeDialog() {
        // currentDialog is overwritten here without being dismissed. The passcode dialog that led
        // to the purchase was already dismissed in its own listener before the purchase call.
        currentDialog = buildRetryPasscodeDialog();
        // The tag "Retry_passcode" is one of those dismissDialogs looks up.
        currentDialog.show(provideFragmentManager(), "Retry_passcode");
    }

    /**
     * Build the dialog prompt to enter passcode to save card details
     * @param wasRetry check whether user already failed to enter correct pin
     * @return the created dialog
     */
    private MessageDialogFragment buildPasscodeDialog(boolean wasRetry) {
        // First step of saving a card: the user picks a new passcode, which
        // buildConfirmPasscodeDialog then checks.
        PasscodeSaveDialog dialog = PasscodeSaveDialog.newInstance();
        
        // different message if this is a retry
        if (wasRetry) {
            // wasRetry is true only when the confirm step found a mismatch and sent the user back
            // here.
            dialog.setMessage(getContext().getString(R.string.confirm_passcode_retry_title));
        } else {
            dialog.setMessage(getContext().getString(R.string.create_passcode_message));
        }

        // Once a complete pin is reported, it is stored and, after 500 ms, this dialog gives way
        // to the confirm step. The delay lets the last digit show before the swap.
        dialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(int newPin) {
                enteredPasscode = newPin;
                Handler handler = new Handler();
                // The handler is passed to DialogHandlers together with the dialog shown now,
                // before the delayed post is queued.
                DialogHandlers.INSTANCE.bind(handler, currentDialog);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing before reassigning matters: after the assignment,
                        // currentDialog refers to the new confirm dialog and this one could no
                        // longer be closed through it.
                        currentDialog.dismiss();
                        currentDialog = buildConfirmPasscodeDialog();
                        currentDialog.show(provideFragmentManager(), "Confirm_passcode");
                    }
                }, 500);
            }
        });

        // Going back only closes the dialog. No purchase call is made, and enteredPasscode keeps
        // the value typed so far.
        dialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        // Returned unshown; callers assign it to currentDialog before show so the listeners above
        // find it.
        return dialog;
    }

    /**
     * Ask the user whether they want to buy the ticket only or also save their card details
     * @return the created dialog
     */
    private MessageDialogFragment buildSaveCardDialog() {
        // Shown when no payment is stored. The positive button buys once, and the negative one
        // starts the save-with-passcode steps.
        MessageDialogFragment dialog = VerticalOptionsDialogFragment.newInstance();
        dialog.setTitle(getContext().getString(R.string.buy_tickets_card_title));
        dialog.setMessage(getContext().getString(R.string.buy_ticket_save_card_message));
        dialog.setPositiveText(getContext().getString(R.string.buy_ticket_button_one));
        dialog.setNegativeText(getContext().getString(R.string.buy_ticket_button_two));
        // The tag message is sent before the dialog closes, then the one-off purchase starts.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showMessage forwards the text to LeapActivity.sendTag, so these strings act as
                // tags for each user choice.
                showMessage(activity.getString(R.string.add_ticket_buy_ticket_only));
                currentDialog.dismiss();
                onPayWithoutSaving();
            }
        });
        // Leads into buildPasscodeDialog(false), then buildConfirmPasscodeDialog, and finally
        // onPasscodeConfirmed, which saves the card with the purchase.
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(activity.getString(R.string.add_ticket_buy_ticket_save_details));
                currentDialog.dismiss();
                currentDialog = buildPasscodeDialog(false);
                currentDialog.show(provideFragmentManager(), "Save_passcode");
            }
        });
        return dialog;
    }

    /**
     * Show an informative dialog about the purchase error that occurred.
     * @param errorCode the error that was returned by the Leap library
     */
    private void showPurchaseError(Context context, String errorCode) {
        // Created before branching so each branch only fills in title and message. The button and
        // listeners are added after the branches for every code.
        currentAlert = new androidx.appcompat.app.AlertDialog.Builder(context).create();

        //show error messages
        if (errorCode.equalsIgnoreCase("TP_2")) {
            // TP_2 reads the tag string through getActivity(), while later branches use the
            // activity field. Both return the same field.
            showMessage(getActivity().getString(R.string.add_ticket_failed_stored_payment_error));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.ticket_purchase_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.stored_payment_error));
        } else if (errorCode.equalsIgnoreCase("TP_3")) {
            // TP_3 and TP_4 produce identical tag, title and message.
            showMessage(activity.getString(R.string.add_ticket_failed_no_stored_payment));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.ticket_purchase_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.no_stored_payment));
        } else if (errorCode.equalsIgnoreCase("TP_4")) {
            showMessage(activity.getString(R.string.add_ticket_failed_no_stored_payment));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.ticket_purchase_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.no_stored_payment));
        } else if(errorCode.equalsIgnoreCase("TP_6")) {
            showMessage(activity.getString(R.string.add_ticket_failed_incorrect_passcode_attempts_exceeded));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.ticket_purchase_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.incorrect_password_reset));
        } else if(errorCode.equalsIgnoreCase("TP_99")){
            showMessage(activity.getString(R.string.add_ticket_failed_misc_error));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.ticket_purchase_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.try_again_later));
        } else if (errorCode.equalsIgnoreCase("DA_1")) {
            // DA_1 and DA_2 come from onDeleteCard's result and share the same texts. DA_99
            // differs only in its message.
            showMessage(activity.getString(R.string.account_deletion_failed));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.account_delete_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.no_stored_payment));
        } else if (errorCode.equalsIgnoreCase("DA_2")) {
            showMessage(activity.getString(R.string.account_deletion_failed));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.account_delete_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.no_stored_payment));
        } else if(errorCode.equalsIgnoreCase("DA_99")){
            showMessage(activity.getString(R.string.account_delete_failed));
            currentAlert.setTitle(getActivity().getResources().getString(R.string.account_delete_failed));
            currentAlert.setMessage(getActivity().getResources().getString(R.string.try_again_later));
        } else {
            // code stays -1 when errorCode is not a number, and -1 matches none of the checks
            // below, so the generic error of the catch stays.
            int code = -1;
            // Numeric codes are handled here, e.g. "333", "150" or "440". Any non-number, such as
            // "XY_1", fails to parse and gets the generic texts set in the catch.
            try {
                // A code of "-1" also parses to -1, matches none of the branches below, and the
                // alert keeps no title or message.
                code = Integer.parseInt(errorCode);
            } catch (Exception e) {
                //show generic error
                showMessage(activity.getString(R.string.add_ticket_failed_payzone_error));
                currentAlert.setTitle(getActivity().getResources().getString(R.string.ticket_purchase_failed));
                currentAlert.setMessage(getActivity().getResources().getString(R.string.try_again));
            }
            // After showNoSlotsError, currentAlert refers to the no-slots alert. The button and
            // listener steps below then apply to it, and its dismiss listener is replaced by the
            // one that returns home.
            if (code == 333) {
                showNoSlotsError();
            } else if (code > 100 && code <= 199) {
                // Covers 101 through 199. For example, 150 counts as declined, while 100 and 200
                // fall to the last numeric branch.
                showMessage(activity.getString(R.string.add_ticket_failed_declined));
                currentAlert.setTitle(getActivity().getResources().getString(R.string.payment_declined_title));
                currentAlert.setMessage(getActivity().getResources().getString(R.string.transaction_declined_message));
            } else if(code == 440){
                // 440 is the only code with session-expired texts.
                showMessage(getActivity().getResources().getString(R.string.ticket_purchase_failed_session_expired));
                currentAlert.setTitle(getActivity().getResources().getString(R.string.session_expired_title));
                currentAlert.setMessage(getActivity().getResources().getString(R.string.session_expired_message));
            } else if (code != -1) {
                showMessage(activity.getString(R.string.add_ticket_failed));
                currentAlert.setTitle(getActivity().getResources().getString(R.string.error_title));
                currentAlert.setMessage(getActivity().getResources().getString(R.string.please_try_again_message_payzone) + " (" + errorCode + ")");
            }
        }

        // The OK handler is empty. Pressing it closes the alert, which runs the dismiss listener
        // below.
        currentAlert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        currentAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The button is recolored in onShow because AlertDialog.getButton returns the
                // button only once the dialog is shown.
                currentAlert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.leap_green));
            }
        });

        // For every error shown by this method, closing the alert, by OK or by cancelling, returns
        // home. The listener checks the shared field, not its argument.
        currentAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (currentAlert != null) {
                    currentAlert.dismiss();
                    returnToHome();
                }
            }
        });
        // Shown at once; the broadcast handler does not wait for it.
        currentAlert.show();
    }

    /**
     * On success, a tag message is sent, the static ticketRequired flag is raised, and the
     * activity reloads.
     */
    private void onTopupSuccess() {
        showMessage(getActivity().getString(R.string.add_ticket_successful));

        LeapApplication app = (LeapApplication) getActivity().getApplication();
        // The flag is set before returnToHome so that the reload can see it.
        LeapApplication.ticketRequired = true;
        returnToHome();
    }

    /**
     * Ask the user whether they want to pay for a ticket with this other card, just this time
     * or if they'd like to replace their stored card with this new one
     * @return the created dialog
     */
    private MessageDialogFragment buildUseDifferentCardDialog() {
        // Reached from either full-screen passcode dialog when the user prefers another card. The
        // positive button pays once, and the negative one replaces the stored card.
        MessageDialogFragment dialog = VerticalOptionsDialogFragment.newInstance();
        dialog.setMessage(getContext().getString(R.string.use_different_card_message));
        dialog.setPositiveText(getContext().getString(R.string.use_different_card_buttonOne));
        dialog.setNegativeText(getContext().getString(R.string.use_different_card_buttonTwo));
        // Same path as the buy-only choice in buildSaveCardDialog, ending in onPayWithoutSaving.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // make a ticket purchase only
                showMessage(activity.getString(R.string.add_ticket_make_one_off));
                currentDialog.dismiss();
                onPayWithoutSaving();
            }
        });
        // Replacing the card runs the same create-and-confirm passcode steps as saving a first
        // card, ending in purchaseAndSaveCard.
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace saved card and prompt to set up new passcode
                showMessage(activity.getString(R.string.add_ticket_replace_saved_card));
                currentDialog.dismiss();
                currentDialog = buildPasscodeDialog(false);
                currentDialog.show(provideFragmentManager(), "Save_passcode");
            }
        });
        return dialog;
    }

    /**
     * Now confirm the passcode that the user entered.
     * @return the created dialog
     */
    private MessageDialogFragment buildConfirmPasscodeDialog() {
        // Second step of saving: the new pin must equal enteredPasscode from the first step.
        PasscodeSaveDialog dialog = PasscodeSaveDialog.newInstance();
        dialog.setMessage(getContext().getString(R.string.confirm_passcode_message));

        dialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(final int newPin) {
                // Example: entering 1234 then 1234 leads to onPasscodeConfirmed(1234) after 500
                // ms. Entering 1234 then 1243 resets to -1 and returns to the first step with the
                // retry message.
                if (enteredPasscode == newPin) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // now allow purchase
                            currentDialog.dismiss();
                            onPasscodeConfirmed(enteredPasscode);
                        }
                    }, 500);
                } else {
                    // clear the passcode and try again
                    enteredPasscode = unsetValue;
                    // The typed digits are cleared so the mismatched pin is not left on screen
                    // during the 500 ms before the swap.
                    dialog.clearPasscode();

                    Handler handler = new Handler();
                    DialogHandlers.INSTANCE.bind(handler, currentDialog);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentDialog.dismiss();
                            currentDialog = buildPasscodeDialog(true);
                            // The retry dialog is shown under the tag "Confirm_passcode", not
                            // "Save_passcode".
                            currentDialog.show(provideFragmentManager(), "Confirm_passcode");
                        }
                    }, 500);
                }
            }
        });

        // Going back abandons the save flow without a purchase.
        dialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Confirm delete card dialog
     * @return the created dialog
     */
    private MessageDialogFragment buildDeleteCardDialog() {
        // The positive button only closes the dialog and keeps the card. The negative button
        // deletes it.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance();
        dialog.setMessage(getContext().getString(R.string.delete_card_confirm_message));
        dialog.setPositiveText(getContext().getString(R.string.delete_card_confirm_buttonOne));
        dialog.setNegativeText(getContext().getString(R.string.delete_card_confirm_buttonTwo));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDialog.dismiss();
                // The deletion result arrives through topupReceiver: success with DA_0 clears the
                // stored card state, and DA_1, DA_2 or DA_99 show an alert.
                onDeleteCard();
            }
        });
        return dialog;
    }

    /**
     * Build the dialog prompt to enter passcode to purchase the ticket for card.
     * @return the created dialog
     */
    private MessageDialogFragment buildCardPasscodeDialog() {
        // Shown when a payment is stored. The pin buys with that card, and the two buttons lead to
        // another card or to deletion.
        FullScreenPasscodeDialog dialog = FullScreenPasscodeDialog.newInstance();
        dialog.setTitle(getContext().getString(R.string.enter_card_passcode_title));
        dialog.setMessage(getContext().getString(R.string.enter_card_card_ending) + cardEnding);
        dialog.setPositiveText(getContext().getString(R.string.enter_card_passcode_buttonOne));
        dialog.setNegativeText(getContext().getString(R.string.enter_card_passcode_buttonTwo));
        // The tag message is sent first, then this dialog is replaced by the use-different-card
        // choice.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(activity.getString(R.string.add_ticket_different_payment_card));
                currentDialog.dismiss();
                currentDialog = buildUseDifferentCardDialog();
                currentDialog.show(provideFragmentManager(), "Use_other_payment");
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(activity.getString(R.string.add_ticket_delete_payment_card));
                currentDialog.dismiss();
                currentDialog = buildDeleteCardDialog();
                currentDialog.show(provideFragmentManager(), "Confirm_delete");
            }
        });

        // After a complete pin and a 500 ms pause, the dialog closes and purchaseWithStoredCard
        // runs with the pin. The result returns through topupReceiver, which may bring TP_5 and
        // the retry dialog.
        dialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(final int newPin) {
                enteredPasscode = newPin;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentDialog.dismiss();
                        showMessage(getContext().getString(R.string.enter_passcode));
                        // Reads the field, not newPin, so it uses whatever pin was stored last
                        // when the delay ends.
                        onPasscodeEntered(enteredPasscode);
                    }
                }, 500);
            }
        });

        dialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * @return the only difference here in comparison to buildCardPasscodeDialog
     *          is the title in this dialog.
     */
    private MessageDialogFragment buildRetryPasscodeDialog() {
        // Shown after a TP_5 result. Its buttons and pin handling match buildCardPasscodeDialog,
        // so a wrong pin can loop back here any number of times.
        FullScreenPasscodeDialog dialog = FullScreenPasscodeDialog.newInstance();
        dialog.setTitle(getContext().getString(R.string.enter_card_passcode__title_retry));
        dialog.setMessage(getContext().getString(R.string.enter_card_card_ending) + cardEnding);
        dialog.setPositiveText(getContext().getString(R.string.enter_card_passcode_buttonOne));
        dialog.setNegativeText(getContext().getString(R.string.enter_card_passcode_buttonTwo));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(activity.getString(R.string.add_ticket_different_payment_card));
                currentDialog.dismiss();
                currentDialog = buildUseDifferentCardDialog();
                currentDialog.show(provideFragmentManager(), "Use_other_payment");
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(activity.getString(R.string.add_ticket_delete_payment_card));
                currentDialog.dismiss();
                currentDialog = buildDeleteCardDialog();
                currentDialog.show(provideFragmentManager(), "Confirm_delete");
            }
        });

        dialog.setDigitsListener(new PasscodeDigitsLayout.PinListener() {
            @Override
            public void onPinChanged(final int newPin) {
                enteredPasscode = newPin;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentDialog.dismiss();
                        showMessage(getContext().getString(R.string.enter_passcode));
                        // Starts another stored-card purchase, whose result again comes through
                        // topupReceiver.
                        onPasscodeEntered(enteredPasscode);
                    }
                }, 500);
            }
        });

        dialog.setPasscodeListener(new PasscodeEditText.BackListener() {
            @Override
            public void onBack() {
                currentDialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns null until setActivity is called.
     */
    private Activity getActivity() {
        return activity;
    }

    /**
     * Dialog texts come through the host fragment's context, while tag messages and alerts use the
     * activity, so both setters are needed.
     */
    private Context getContext() {
        return cardManager.fragment.getContext();
    }

    /**
     * The activity must be a LeapActivity, otherwise the cast throws a ClassCastException.
     */
    public void showMessage(String message) {
        ((LeapActivity) getActivity()).sendTag(message);
    }

    /**
     * Also used by returnToHome, showMessage and the leapClient calls, so it should be the
     * activity currently on screen.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Supplies the fragment and cardNumber described above.
     */
    public void setCardManager(PurchaseHost cardManager){
        this.cardManager = cardManager;
    }

    /**
     * Entry point of the flow. cardEnding is saved first so the passcode dialogs built below can
     * show it.
     */
    public void promptForPayment(boolean hasSavedPayment, String cardEnding) {
        this.cardEnding = cardEnding;

        LeapApplication app = (LeapApplication) getActivity().getApplication();
        // The free-slot check comes first. With no free slot, only the no-slots alert appears and
        // no payment dialog is built.
        if(!((CardInfo)app.cardData.getValue()).hasFreeSlot() ) {
            showNoSlotsError();
        } else {
            // Without a stored payment the user chooses buy-only or save. With one, the user
            // enters the card passcode.
            if (!hasSavedPayment) {
                currentDialog = buildSaveCardDialog();
                currentDialog.show(provideFragmentManager(), "Save_payment_card");
            } else {
                currentDialog = buildCardPasscodeDialog();
                currentDialog.show(provideFragmentManager(), "Full_screen");
            }
        }
    }

    @Override
    public FragmentManager provideFragmentManager() {
        // The host fragment's manager is used for all step dialogs and for the tag lookups in
        // dismissDialogs.
        return cardManager.fragment.getFragmentManager();
    }

    @Override
    public void onPasscodeEntered(Integer passcode) {
        // The passcode is sent as its decimal string, e.g. 1234 becomes "1234". The dialog
        // returned by the client is kept in alertDialog.
        alertDialog = ((LeapApplication) getActivity().getApplicationContext()).leapClient.purchaseWithStoredCard(cardManager.cardNumber, passcode.toString(), getActivity());
    }

    @Override
    public void onPasscodeConfirmed(Integer passcode) {
        // Used after a confirmed passcode, both when saving a first card and when replacing one.
        alertDialog = ((LeapApplication) getActivity().getApplicationContext()).leapClient.purchaseAndSaveCard(cardManager.cardNumber, passcode.toString(), getActivity());
    }

    @Override
    public void onPayWithoutSaving() {
        // Used by the buy-only and one-off choices. No passcode is involved.
        alertDialog = ((LeapApplication) getActivity().getApplicationContext()).leapClient.purchaseWithoutSaving(cardManager.cardNumber, getActivity());
    }

    /**
     * The call's result is not kept, so alertDialog is unchanged.
     */
    @Override
    public void onDeleteCard(){
        ((LeapApplication) getActivity().getApplicationContext()).leapClient.deleteStoredCard(getActivity());
    }

    /**
     * Closes currentDialog when it is set. Any exception during closing or the tag lookups is
     * swallowed.
     */
    public void dismissDialogs() {
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
                provideFragmentManager().findFragmentByTag("Full_screen");
                provideFragmentManager().findFragmentByTag("Save_passcode");
                provideFragmentManager().findFragmentByTag("Confirm_passcode");
                provideFragmentManager().findFragmentByTag("Retry_passcode");
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Used by promptForPayment and for error code 333. Unlike showPurchaseError, its own dismiss
     * listener does not return home.
     */
    public void showNoSlotsError() {
        showMessage(activity.getString(R.string.add_ticket_failed_no_slots));

        // Built on the activity rather than the fragment context and stored in currentAlert,
        // replacing any earlier alert reference.
        currentAlert = new androidx.appcompat.app.AlertDialog.Builder(this.getActivity()).create();
        currentAlert.setTitle(getActivity().getResources().getString(R.string.no_ticket_slots_header));
        currentAlert.setMessage(getActivity().getResources().getString(R.string.ticket_slots_full_message));

        currentAlert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        currentAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                currentAlert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.leap_green));
            }
        });
        // Only closes the alert, so the user stays on the current screen.
        currentAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (currentAlert != null) {
                    currentAlert.dismiss();
                }
            }
        });
        currentAlert.show();
    }

    /**
     * Listens only for the "LEAP_LIB_BROADCAST_KEY_TOPUP" action on the app-local broadcast
     * manager. Every purchase and delete result reaches topupReceiver this way.
     */
    public void registerReceiver(Activity activity) {
        IntentFilter intentFilter = new IntentFilter("LEAP_LIB_BROADCAST_KEY_TOPUP");
        LocalBroadcastManager.getInstance(activity).registerReceiver(topupReceiver, intentFilter);
    }

    /**
     * Closes the error alert first, then the client's dialog, then the current step dialog through
     * dismissDialogs.
     */
    public void cancelDialogs() {
        if (currentAlert != null) {
            currentAlert.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        dismissDialogs();
    }

    /**
     * Must get an activity from the same app as registerReceiver did; LocalBroadcastManager is per
     * application, so either activity works.
     */
    public void unregisterReceiver(Activity activity) {
        LocalBroadcastManager localbroadcastmanager = LocalBroadcastManager.getInstance(activity);
        localbroadcastmanager.unregisterReceiver(topupReceiver);
    }

    /**
     * Used after success, after terminal errors and when an error alert closes. It reloads the
     * LeapActivity screen.
     */
    public void returnToHome() {
        ((LeapActivity) getActivity()).reloadAfterLongPause();
    }

}
