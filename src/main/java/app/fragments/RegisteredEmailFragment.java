/*
 * Shows the address registered for receipts, read from the application's card data, with a button
 * that forwards a change request to the listener. A second button asks for confirmation and then
 * sends the card registration request for the same address and card number with the DELETED
 * status. The result broadcast is received only between onStart and onStop. On a 200 the card
 * data's registrationStatus is set to UNREGISTERED and onUnregistered is called; any other code
 * shows an error dialog and the screen stays. The listener falls back to the activity's
 * emailHelper when the fragment was recreated, and the trace runs from onCreateView to
 * onViewCreated.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.metrics.Trace;

import app.logging.Logger;
import app.card.model.AnalyticsScreen;
import app.card.model.CardInfo;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import com.google.firebase.perf.FirebasePerformance;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

/**
 * Shows the email address registered for receipts and lets the user change or remove it.
 */
public class RegisteredEmailFragment extends HideBottomBarFragment {
    /**
     * Set by newInstance, or in onCreateView from the activity when null; the receiver calls it
     * without a null check.
     */
    public RegisteredEmailListener listener;
    private Trace trace;
    /**
     * Holds the most recent error dialog; its button and dismiss listeners act through this field.
     */
    private AlertDialog errorDialog;

    public interface RegisteredEmailListener {
        void onChangeRequested();

        void onUnregistered();
    }

    public static RegisteredEmailFragment newInstance(RegisteredEmailListener listener) {
        RegisteredEmailFragment f = new RegisteredEmailFragment();

        f.listener = listener;

        return f;
    }


    /**
     * The positive button, labelled as cancel, only closes the dialog. The negative button closes
     * it and then sends the removal request.
     */
    public void showRemoveConfirmation() {
        final MessageDialogFragment f = MessageDialogFragment.newInstance();

        f.setTitle(getString(StringResources.dialog_receipts_off_title));
        f.setMessage(getString(StringResources.dialog_receipts_off_description));

        f.setPositiveText(getString(StringResources.dialog_receipts_off_cancel_button));
        f.setNegativeText(getString(StringResources.dialog_receipts_off_button));

        f.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f.dismiss();
            }
        });

        f.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f.dismiss();
                unregisterEmail();
            }
        });

        f.show(getFragmentManager(), "unregister");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        trace = FirebasePerformance.startTrace(AnalyticsScreen.EMAIL_RECEIPT_SETTINGS.getDescription());
        View view = inflater.inflate(LayoutResources.fragment_registered_email, container, false);

        // The address shown is read once when the view is built; a later change to the card data
        // is not reflected until the view is made again.
        String email = ((LeapApplication) getActivity().getApplication()).cardData.getValue().registeredEmail;

        LeapActivity activity = (LeapActivity) getActivity();
        // A fragment that the system recreated has lost the listener of newInstance.
        if (listener == null) {
            listener = activity.emailHelper;
        }
        activity.getSupportActionBar().setTitle(getTitle());

        final TextView emailText = view.findViewById(IdResources.email_address);
        emailText.setText(email);

        final Button changeButton = view.findViewById(IdResources.changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent(getString(StringResources.change_email));
                changeEmail();
            }
        });

        final Button removeButton = view.findViewById(IdResources.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveConfirmation();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.announceForAccessibility(getTitle());

        trace.stop();
    }

    public void changeEmail() {
        if(listener!=null) {
            listener.onChangeRequested();
        }
    }

    /**
     * Unlike the registration screen, closing this dialog calls no listener, so the user stays on
     * this screen after a failed removal.
     */
    public void showErrorDialog(String desc) {
        errorDialog = new AlertDialog.Builder(getActivity()).create();
        errorDialog.setMessage(desc);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringResources.dialog_email_error_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    public String getTitle() {
        return getString(StringResources.navdraw_receipt_email);
    }

    public void registerReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter("LEAP_LIB_BROADCAST_KEY_EMAIL");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    public void unregisterEmail() {
        // Uses the same registerCard call as registration, but with the DELETED status and the
        // currently registered address.
        AndroidLeapLibClient leapClient = ((LeapApplication) getActivity().getApplicationContext()).leapClient;

        leapClient.registerCard(
                ((LeapApplication) getActivity().getApplication()).cardData.getValue().registeredEmail,
                ((LeapApplication) getActivity().getApplication()).cardData.getValue().purseDetails.getCardNumber(),
                CardInfo.RegistrationStatus.DELETED.getCode(),
                getString(StringResources.progress_unregister),
                getActivity()
        );

        // Logged once the request has been issued, before any result arrives.
        logEvent(getString(StringResources.stop_email));
    }

    // Handles the result of the email removal request
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent in) {


            // A missing code extra reads as 300 and ends in the generic error dialog.
            int code = in.getIntExtra("KEY_PURCHASE_ERROR_CODE", 300);
            String message = in.getStringExtra("KEY_PURCHASE_ERROR_DESCRIPTION");
            Logger.tag("Response").log("RegisteredEmail code: " + code + " desc: "  + message);

            // Only registrationStatus is changed, in place, on the shared card data;
            // registeredEmail is left as it was before the listener is told.
            if (code == 200) {
                ((LeapApplication) getActivity().getApplication()).cardData.getValue().registrationStatus = CardInfo.RegistrationStatus.UNREGISTERED;
                listener.onUnregistered();
            }
            else if(code == 440) {
                // The expired-session event is logged only for 440; other failures show the
                // generic message without an event.
                logEvent(getString(StringResources.email_failed_session_expired));
                showErrorDialog(getString(StringResources.session_expired_message));

            }
            else {
                showErrorDialog(getString(StringResources.dialog_email_error_message));
            }

        }
    };
}
