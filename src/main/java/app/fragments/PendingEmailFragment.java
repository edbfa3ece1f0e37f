/*
 * Shows the email address waiting for activation, read from the application's card data, and lets
 * the user either ask to change it or resend the activation. A resend sends the card registration
 * request again with the same address and the REGISTERED status. The result comes back as a local
 * broadcast, which the receiver gets only between onStart and onStop and passes to the listener
 * according to its result code. The listener comes from newInstance, or from the activity's
 * emailHelper when the fragment was recreated. The performance trace starts in onCreateView and
 * stops in onViewCreated.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.metrics.Trace;

import com.google.firebase.perf.FirebasePerformance;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import app.card.model.AnalyticsScreen;
import app.card.model.CardInfo;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

/**
 * Shows the email address awaiting activation and lets the user change it
 * or resend the activation email.
 */
public class PendingEmailFragment extends HideBottomBarFragment {

    /**
     * Set through newInstance, or from the activity once the view of a recreated fragment is made.
     */
    private PendingEmailListener listener;
    /**
     * Set in onCreateView and stopped in onViewCreated, so the trace spans view inflation and
     * wiring; onViewCreated depends on onCreateView having run first.
     */
    private Trace trace;

    /**
     * onChangeEmail comes from the change button; the other three receive the outcome of a resend
     * request.
     */
    public interface PendingEmailListener {
        void onChangeEmail();
        void onSuccess();
        void onForbidden();
        void onError(String message);
    }

    /**
     * The listener is kept only in a field, not in the fragment arguments, which is why
     * onCreateView needs its fallback.
     */
    public static PendingEmailFragment newInstance(PendingEmailListener listener) {
        PendingEmailFragment f = new PendingEmailFragment();

        // Add the listener to the fragment
        f.listener = listener;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        trace = FirebasePerformance.startTrace(AnalyticsScreen.ACTIVATE_EMAIL_RECEIPTS.getDescription());

        View view = inflater.inflate(LayoutResources.fragment_pending_act_email, container, false);

        LeapActivity activity = (LeapActivity) getActivity();
        // A fragment that the system recreated has lost the listener of newInstance.
        if (listener == null) {
            listener = activity.emailHelper;
        }
        activity.getSupportActionBar().setTitle(getTitle());

        final TextView email = view.findViewById(IdResources.email_address);
        Button change = view.findViewById(IdResources.changeButton);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent(getString(StringResources.change_email));
                changeEmail();
            }
        });

        Button resend = view.findViewById(IdResources.resendButton);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendEmail();
            }
        });

        // Shows the address stored in the application's card data; the card data must already hold
        // a value when the view is built.
        email.setText(((LeapApplication) getActivity().getApplication()).cardData.getValue().registeredEmail);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with onStop, so the receiver gets results only while the fragment is started; a
        // result broadcast while stopped never reaches this fragment.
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
        // Does nothing if no listener was ever set.
        if(listener!=null) {
            listener.onChangeEmail();
        }
    }

    public String getTitle() {
        return getString(StringResources.navdraw_receipt_email);
    }

    public void registerReceiver() {
        if (receiver != null) {
            // The other two email fragments register for this same action, so whichever of them is
            // started receives the result.
            IntentFilter filter = new IntentFilter("LEAP_LIB_BROADCAST_KEY_EMAIL");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    public void resendEmail() {
        logEvent(getString(StringResources.resend_email));

        AndroidLeapLibClient leapClient = ((LeapApplication) getActivity().getApplicationContext()).leapClient;

        // Sends the current registered address and card number again with the REGISTERED status;
        // the progress text and activity go to the client, and the outcome arrives later through
        // the receiver, not as a return value.
        leapClient.registerCard(
                ((LeapApplication) getActivity().getApplication()).cardData.getValue().registeredEmail,
                ((LeapApplication) getActivity().getApplication()).cardData.getValue().purseDetails.getCardNumber(),
                CardInfo.RegistrationStatus.REGISTERED.getCode(),
                getString(StringResources.progress_resend),
                getActivity()
        );

    }

    // Handles the result of the email registration request
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent in) {


            // An intent without the code extra reads as 300, which matches none of the branches
            // below and so ends in the generic send error.
            int code = in.getIntExtra("KEY_PURCHASE_ERROR_CODE", 300);
            String message = in.getStringExtra("KEY_PURCHASE_ERROR_DESCRIPTION");

            // 200 means success, 403 forbidden, 440 an expired session with its own message; every
            // other code, for example 500, gets the generic error text.
            if (code == 200) {
                listener.onSuccess();
            }
            else if (code == 403) {
                listener.onForbidden();
            }
            else if(code == 440) {
                listener.onError(getString(StringResources.session_expired_message));
            }
            else {
                listener.onError(getString(StringResources.snackbar_generic_send_error));
            }
        }
    };
}
