/*
 * Runs the top-up screen for the card held in the application's cardData. onStart wires the amount
 * dial and the button; a click checks network and NFC, validates the amount and opens the passcode
 * dialog through PasscodeDialogController, and the PurchaseFlow callbacks pass the amount and
 * passcode to the application's leapClient. Outcomes, including stored-card deletion codes, come
 * in as local broadcasts on resultReceiver, which tags analytics, shows a dialog or snackbar, and
 * mostly ends with closeTopUpScreen. Results are handled only between registerResultReceiver and
 * the unregister in onDestroy, and the static topUpAmount set on submit is what a later success
 * reports.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.perf.metrics.Trace;

import app.card.model.AnalyticsScreen;
import app.card.model.CardInfo;
import app.card.model.NfcNetworkCheck;
import app.cardflow.PasscodeDialogController;
import app.cardflow.PurchaseFlow;
import app.cardflow.SnackbarHelper;
import formatting.AmountFormatter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.perf.FirebasePerformance;
import app.resources.ColorResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.views.TopUpDialContainer;

import java.math.BigDecimal;

/**
 * This Fragment handles top up action.
 */

public class TopUpFragment extends BaseFragment implements PurchaseFlow {

    /**
     * The failure, error and max-balance dialogs all use this one reference; each new dialog
     * replaces it, and releaseResources dismisses and clears whichever is showing.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    private CardInfo paymentData;
    private PasscodeDialogController presenter;
    private Activity activity;
    private AlertDialog progressDialog;
    /**
     * Static, so every instance shares it and it outlives this fragment; submitTopUp sets it, and
     * the receiver's success branch reports the amount only when it is not null.
     */
    public static BigDecimal topUpAmount;
    public TopUpDialContainer topUpDial;

    /**
     * Set when the hidden amount field gains focus and cleared once the keyboard is hidden, so
     * hideSoftInputFromWindow runs only after the field has had focus.
     */
    boolean amountFocused = false;


    /**
     * Handles results for both top-ups and stored-card deletion. With KEY_TOPUP_RESULT true, DA_0
     * means the deletion succeeded, DA_3 and DA_4 mean it was declined, and any other code counts
     * as a successful top-up, as does no code.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The boolean picks the branch: true for completed operations, false, which is
                // also the default when the extra is absent, for failures that are told apart by
                // errorCode.
                boolean complete = intent.getBooleanExtra
                        ("KEY_TOPUP_RESULT", false);
                String errorCode = intent.getStringExtra("KEY_PURCHASE_ERROR_CODE");
                intent.getStringExtra("KEY_PURCHASE_ERROR_DESCRIPTION");

                if (complete) {
                    if ("DA_0".equalsIgnoreCase(errorCode)) {
                        // successfully deleted
                        reportTag(getString(StringResources.delete_payment_card_successful));
                        // After this, the next submitTopUp passes false and a null suffix to
                        // showPasscodeDialog.
                        paymentData.hasStoredPassCode = false;
                        paymentData.pcSuffix = null;
                        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(IdResources.snackbar_placeholder);
                        SnackbarHelper.show(context.getString(StringResources.payment_deleted), viewGroup);
                    } else if ("DA_3".equalsIgnoreCase(errorCode) || "DA_4".equalsIgnoreCase(errorCode)) {
                        // A declined deletion only tags analytics; no dialog is shown and the
                        // screen stays open.
                        reportTag(getString(StringResources.delete_payment_card_declined));
                        if (errorCode.equalsIgnoreCase("DA_3")) {
                            reportTag(getString(StringResources.declined_no_stored_payment));
                        }
                    } else {
                        // successfully top up
                        reportTag(getResources().getString(StringResources.topup_entered));
                        // Count of successful top ups and sum of the top up amounts to be tagged under these dynamic names
                        if (topUpAmount != null) {
                            // Each success tags a count of "1" plus the amount formatted from
                            // topUpAmount, e.g. a 1250-cent top-up reports 12.5.
                            reportTagValue(getResources().getString(StringResources.top_up_successful_dynamic_count), "1");
                            reportTagValue(getResources().getString(StringResources.top_up_successful_euro_amount),
                                    AmountFormatter.format(TopUpFragment.topUpAmount));
                        }

                        reportEvent(getResources().getString(StringResources.top_up_event_successful));
                        reportTag(getString(StringResources.top_up_successful));
                        flagTopUpComplete();
                    }
                } else {
                    // Failure branch: errorCode is compared case-insensitively with fixed codes,
                    // and each branch either shows feedback or returns early to skip the
                    // unsuccessful event at the end.
                    if (errorCode.equalsIgnoreCase("600")
                            || errorCode.equalsIgnoreCase("501")
                            || errorCode.equalsIgnoreCase("502")) {
                        // This snackbar anchors on the first child of the activity's content view,
                        // not on the snackbar placeholder used elsewhere.
                        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
                        View contentView = viewGroup.getChildAt(0);
                        SnackbarHelper.show(context.getString(StringResources.present_leap_card), contentView);
                        closeTopUpScreen();
                    } else if (errorCode.equalsIgnoreCase("TP_1")) {
                        // TP_1 gets the failure dialog, which does not close the screen.
                        showFailureDialog(errorCode);
                    } else if (errorCode.equalsIgnoreCase("TP_2")
                            || errorCode.equalsIgnoreCase("TP_3")
                            || errorCode.equalsIgnoreCase("TP_4")
                            || errorCode.equalsIgnoreCase("TP_6")
                            || errorCode.equalsIgnoreCase("TP_99")
                            || errorCode.equalsIgnoreCase("DA_1")
                            || errorCode.equalsIgnoreCase("DA_2")
                            || errorCode.equalsIgnoreCase("DA_99")) {
                        // All of these go through showErrorDialog, which sets a message for each
                        // code and closes the screen when the dialog is dismissed.
                        boolean reportUnsuccessful = !errorCode.equalsIgnoreCase("TP_6");
                        // activity is null after onDetach; then no dialog is built and
                        // closeTopUpScreen runs instead.
                        if (activity != null) {
                            showErrorDialog(activity, errorCode);
                        } else {
                            closeTopUpScreen();
                        }
                        // Exceeded passcode attempts are not reported as an unsuccessful top up
                        if (!reportUnsuccessful) {
                            return;
                        }
                    } else if (errorCode.equalsIgnoreCase("TP_5")) {
                        // TP_5 asks the presenter for the passcode again and returns, so the
                        // screen stays open and no unsuccessful event is sent; without an activity
                        // nothing happens.
                        if (activity != null) {
                            presenter.showRetryPasscode();
                        }
                        return;
                    } else {
                        // Any other code, numeric ones included, goes to the range checks at the
                        // end of showErrorDialog.
                        if (activity != null) {
                            showErrorDialog(activity, errorCode);
                        } else {
                            closeTopUpScreen();
                        }
                    }
                    // Reached after 600, 501 and 502, after TP_1, after the shared codes except
                    // TP_6, and after unknown codes.
                    reportEvent(getResources().getString(StringResources.top_up_event_unsuccessful));
                }
            } catch (Exception e) {
                // Any exception raised while handling a result is printed and dropped, so
                // onReceive itself does not throw.
                e.printStackTrace();
            }
        }
    };

    /* Handles actions when top up has been pressed*/
    private void onTopUpClicked(View v) {
        reportTag(getString(StringResources.top_up_selected));
        // The top-up goes ahead only when checkNetworkAndNfc returns true.
        if (NfcNetworkCheck.checkNetworkAndNfc(getActivity())) {
            submitTopUp();
        }
    }

    /**
     * Creates the top up fragment for the given parent activity.
     *
     * @param activity activity being passed
     * @return TopUpFragment being set
     */
    public static TopUpFragment newInstance(Activity activity) {
        // The activity set here is replaced in onAttach and cleared in onDetach.
        TopUpFragment topUpFragment = new TopUpFragment();
        topUpFragment.activity = activity;
        return topUpFragment;
    }

    /**
     * Displays failure dialog if top up process fails
     */
    private void showFailureDialog(String errorCode) {
        // Without an activity no dialog is shown. Unlike showErrorDialog, no dismiss listener is
        // set, so after OK the screen stays open and another amount can be chosen.
        if (activity != null) {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).create();
            dialog.setTitle(getResources().getString(StringResources.top_up_failed));
            // Only TP_1 sets a message; for any other code the dialog would show just the title.
            if (errorCode.equalsIgnoreCase("TP_1")) {
                reportTag(getString(StringResources.topup_entered));
                dialog.setMessage(getResources().getString(StringResources.top_up_wrong_amount));
            }
            dialog.setButton
                    (DialogInterface.BUTTON_POSITIVE, getString(StringResources.ok), new DialogInterface.OnClickListener() {
                        // The empty handler is enough, because an AlertDialog button closes the
                        // dialog after its handler runs.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            //change the colour of the positive button text
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The button is looked up in the show listener because the dialog builds its
                    // buttons only when it is shown.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(ColorResources.leap_green));
                }
            });
            dialog.show();
        }
    }

    /**
     * Show error dialog box in case of failure
     *
     * @param context   to send to the error dialog
     * @param errorCode for overall purchase activity
     */
    private void showErrorDialog(Context context, String errorCode) {
        // Named codes each set a fixed tag, title and message; any other code is parsed as an
        // integer and sorted by value.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        if (errorCode.equalsIgnoreCase("TP_3")) {
            reportTag(getString(StringResources.top_up_failed_no_stored_payment));
            dialog.setTitle(getResources().getString(StringResources.top_up_failed));
            dialog.setMessage(getResources().getString(StringResources.no_stored_payment));
        } else if (errorCode.equalsIgnoreCase("TP_2")) {
            reportTag(getString(StringResources.top_up_payzone_stored_payment_error));
            dialog.setTitle(getResources().getString(StringResources.top_up_failed));
            dialog.setMessage(getResources().getString(StringResources.stored_payment_error));
        } else if (errorCode.equalsIgnoreCase("TP_4")) {
            reportTag(getString(StringResources.top_up_failed_no_stored_payment));
            dialog.setTitle(getResources().getString(StringResources.top_up_failed));
            dialog.setMessage(getResources().getString(StringResources.no_stored_payment));
        } else if (errorCode.equalsIgnoreCase("TP_6")) {
            reportTag(getString(StringResources.top_up_failed_passcode_attempts_exceeded));
            dialog.setTitle(getResources().getString(StringResources.top_up_failed));
            dialog.setMessage(getResources().getString(StringResources.incorrect_password_reset));
        } else if (errorCode.equalsIgnoreCase("TP_99")) {
            reportTag(getString(StringResources.top_up_failed_tnfc_misc_error));
            dialog.setTitle(getResources().getString(StringResources.top_up_failed));
            dialog.setMessage(getResources().getString(StringResources.try_again_later));
        } else if (errorCode.equalsIgnoreCase("DA_1")) {
            reportTag(getString(StringResources.delete_payment_card_declined));
            reportTag(getString(StringResources.no_stored_payment));
            dialog.setTitle(getResources().getString(StringResources.account_delete_failed));
            dialog.setMessage(getResources().getString(StringResources.no_stored_payment));
        } else if (errorCode.equalsIgnoreCase("DA_2")) {
            reportTag(getString(StringResources.delete_payment_card_declined));
            reportTag(getString(StringResources.no_stored_payment));
            dialog.setTitle(getResources().getString(StringResources.account_delete_failed));
            dialog.setMessage(getResources().getString(StringResources.no_stored_payment));
        } else if (errorCode.equalsIgnoreCase("DA_99")) {
            reportTag(getString(StringResources.delete_payment_card_declined));
            reportTag(getResources().getString(StringResources.account_delete_failed));
            dialog.setTitle(getResources().getString(StringResources.account_delete_failed));
            dialog.setMessage(getResources().getString(StringResources.try_again_later));
        } else {
            // e.g. "150" falls in 100–199 and gets the declined dialog, "440" gets session
            // expired, "333" gets the payment-success title with the details-not-saved message and
            // no tag, and "503" gets the generic error with "(503)" appended.
            int errorCodeInt;
            try {
                errorCodeInt = Integer.parseInt(errorCode);
            } catch (Exception e) {
                reportTag(getString(StringResources.top_up_failed_tnfc_misc_error));
                dialog.setTitle(getString(StringResources.topup_failed));
                dialog.setMessage(getString(StringResources.try_again));
                // A non-numeric code becomes -1, which matches no range, so the last branch runs
                // as well: its tag is added and its title and message replace the ones set here.
                errorCodeInt = -1;
            }
            if (errorCodeInt == 333) {
                dialog.setTitle(getResources().getString(StringResources.payment_success));
                dialog.setMessage(getResources().getString(StringResources.payment_details_werent_saved));
            }
            else if (errorCodeInt >= 100 && errorCodeInt <= 199) {
                reportTag(getString(StringResources.top_up_failed_declined_by_payzone));
                dialog.setTitle(getString(StringResources.payment_declined_title));
                dialog.setMessage(getString(StringResources.transaction_declined_message));
            } else if (errorCodeInt == 440) {
                reportTag(getString(StringResources.top_up_failed_session_expired));
                dialog.setTitle(getString(StringResources.session_expired_title));
                dialog.setMessage(getString(StringResources.session_expired_message));
            } else {
                reportTag(getString(StringResources.top_up_failed_payzone_error));
                dialog.setTitle(getString(StringResources.error_title));
                dialog.setMessage(getString(StringResources.please_try_again_message_payzone) + "(" + errorCode + ")");
            }
        }
        dialog.setButton
                (DialogInterface.BUTTON_POSITIVE, getString(StringResources.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        //change the colour of the positive button text
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(ColorResources.leap_green));
            }
        });
        // Closing the dialog by any route also closes the top-up screen, as long as the dialog
        // field is still set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog != null) {
                    dialog.dismiss();
                    closeTopUpScreen();
                }
            }
        });
        dialog.show();
    }

    /*Marks the transaction as started and closes the top up screen*/
    private void flagTopUpComplete() {
        LeapApplication application = (LeapApplication)
                getActivity().getApplication();
        application.transactionStarted = true;
        closeTopUpScreen();
    }


    /**
     * Validates the top up amount and shows the passcode dialog.
     */
    private void submitTopUp() {
        // Amount in cents
        int amountInCents = getTopUpAmount();
        // Kept in whole units for reporting: 1250 cents becomes 12.5. Dividing any int by 100
        // gives a finite decimal, so divide needs no rounding mode.
        TopUpFragment.topUpAmount = new BigDecimal(amountInCents).divide(new BigDecimal(100));

        // Max balance reached error dialog
        if (paymentData.purseDetails.getAmount() == 0) {
            // A purse amount of 0 blocks every top-up, whatever the dial shows, and is checked
            // before the minimum amount.
            dialog = new androidx.appcompat.app.AlertDialog.Builder
                    (getActivity()).create();
            dialog.setTitle(getString(StringResources.topup_error));
            dialog.setMessage(getString(StringResources.max_balance_reached_message));
            dialog.setButton
                    (DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            dialog.show();
        }
        // Minimum top up of 500 cents error snack message
        else if (amountInCents < 500) {
            ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(IdResources.snackbar_placeholder);
            SnackbarHelper.show(getString(StringResources.minimum_topup_amount_message), viewGroup);
        } else {
            // The trace is handed to the presenter with the passcode dialog rather than stopped
            // here.
            Trace trace = FirebasePerformance.startTrace(AnalyticsScreen.TOP_UP_OR_SAVE_CARD.getDescription());
            // Hides the keyboard only if the amount field had focus, then clears the flag.
            if (amountFocused) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(topUpDial.hiddenEditText.getWindowToken(), 0);
                amountFocused = false;
            }
            // Which passcode dialog appears depends on paymentData's stored-passcode flag and
            // suffix; the presenter holds this fragment as its listener for the PurchaseFlow
            // callbacks below.
            presenter.showPasscodeDialog
                    (paymentData.hasStoredPassCode, paymentData.pcSuffix, trace);
        }
    }

    /**
     * Register broadcast for Top Up result.
     */
    public void registerResultReceiver() {
        // Only broadcasts with this action reach resultReceiver.
        IntentFilter broadcastFilter = new IntentFilter
                ("LEAP_LIB_BROADCAST_KEY_TOPUP");
        // LocalBroadcastManager delivers only in-process broadcasts, and this must be called
        // before a purchase for its result to be handled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver
                (resultReceiver, broadcastFilter);
    }

    /**
     * Dismisses open dialogs and hides the keyboard.
     */
    public void releaseResources() {
        // Called from onDetach; each step checks its own state first, so it can run when nothing
        // is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (presenter != null) {
            presenter.dismissDialogs();
        }
        if (amountFocused) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(topUpDial.hiddenEditText.getWindowToken(), 0);
            amountFocused = false;
            // Clearing focus means the next focus gain calls the listener again, which empties the
            // field.
            topUpDial.hiddenEditText.clearFocus();
        }
    }

    /**
     * Unregister result receiver on destroy.
     */
    public void unregisterResultReceiver() {
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        }
    }

    /**
     * Closing the top up screen
     */
    public void closeTopUpScreen() {
        // Requires the fragment to be attached to a LeapActivity; reloadAfterLongPause is the call
        // the screen uses to leave.
        LeapActivity activity = (LeapActivity) getActivity();
        activity.reloadAfterLongPause();
    }

    @Override
    public void onAttach(Activity activity2) {
        super.onAttach(activity2);
        // Replaces the activity given to newInstance with the one actually attached.
        activity = activity2;
        // The same check runs again on each top-up click, where its result decides whether to
        // submit.
        NfcNetworkCheck.checkNetworkAndNfc(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeapApplication application = ((LeapApplication) getActivity().getApplication());
        // Read once here; onStart, submitTopUp and the receiver all use this same CardInfo, and
        // the DA_0 branch changes it in place.
        paymentData = (CardInfo) application.cardData.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View topUpView = inflater.inflate(LayoutResources.fragment_top_up, container, false);
        return topUpView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterResultReceiver();
    }

    @Override
    public void onDetach() {
        releaseResources();
        // Receiver branches check this for null so that no dialog is built without a host.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A new presenter is built on every start, with this fragment as its listener; an
            // exception at any step below ends the rest of the setup without notice.
            presenter = new PasscodeDialogController
                    (activity);
            presenter.setListener(this);
            topUpDial = (TopUpDialContainer) getView().findViewById(IdResources.top_up_dial_container);
            topUpDial.hiddenEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus empties the field, so typing starts from nothing.
                    if (hasFocus) {
                        amountFocused = true;
                        topUpDial.hiddenEditText.setText("");
                    }
                }
            });
            String purseBalance = paymentData.purseDetails.getBalance();
            // An empty balance string leaves the dial unset; a non-numeric one throws and ends the
            // setup through the catch.
            if (!purseBalance.isEmpty()) {
                int iPurseBalance = Integer.parseInt(purseBalance);
                topUpDial.setUp(iPurseBalance, paymentData.purseDetails.getAmount(), paymentData.lastTopUp.getAmount());
            }
            Button topUpButton = (Button) getView().findViewById(IdResources.topup_button);
            // The button is wired last, so if an earlier step throws, taps on it do nothing.
            topUpButton.setOnClickListener((v) -> onTopUpClicked(v));

        } catch (Exception e) {
        }
    }

    @Override
    public FragmentManager provideFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public void onPasscodeEntered(Integer passcode) {
        // Each callback reads the dial's current amount in cents at the moment it runs, and the
        // dialog returned by the client is kept in progressDialog.
        progressDialog = ((LeapApplication) getActivity().getApplicationContext())
                .leapClient.topUpWithStoredCard(getTopUpAmount(), passcode.toString(), getActivity());
    }

    @Override
    public void onPasscodeConfirmed(Integer passcode) {
        // The confirmed passcode is sent with topUpWithNewCard.
        progressDialog = ((LeapApplication) getActivity().getApplicationContext())
                .leapClient.topUpWithNewCard(getTopUpAmount(), passcode.toString(), getActivity());
    }

    @Override
    public void onPayWithoutSaving() {
        // No passcode is passed on this path.
        progressDialog = ((LeapApplication) getActivity().getApplicationContext())
                .leapClient.topUpWithCard(getTopUpAmount(), getActivity());
    }

    /**
     * Unlike the top-up calls, nothing returned by this call is kept.
     */
    @Override
    public void onDeleteCard() {
        ((LeapApplication) getActivity().getApplicationContext())
                .leapClient.deleteStoredCard(getActivity());
    }

    /**
     * Needs the fragment's view to exist; submitTopUp and each passcode callback read it again.
     */
    public int getTopUpAmount() {
        // Amount in cents
        return ((TopUpDialContainer) getView().findViewById(IdResources.top_up_dial_container)).getCurrentTopUpAmount();
    }

}
