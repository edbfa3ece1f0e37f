/*
 * Collects an email address twice and, only when the first passes validation and the two are
 * equal, sends a card registration request with that address and the REGISTERED status. Text
 * watchers and focus changes keep the confirm button's text colour and each field's underline tint
 * in line with the input. Error messages on the input layouts are set or cleared only when the
 * user submits. The result arrives as a local broadcast while the fragment is started. A success
 * shows a dialog whose dismissal passes the address to onRegistered; any other result shows an
 * error dialog whose dismissal calls onDismissed. pendingEmail carries the submitted address from
 * the request to the success dialog.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.metrics.Trace;

import app.logging.Logger;
import app.cardflow.FeedbackReport;
import app.card.model.AnalyticsScreen;
import app.card.model.CardInfo;
import app.resources.ColorResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import com.google.firebase.perf.FirebasePerformance;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

/**
 * Lets the user enter and confirm an email address to register for email receipts.
 */
public class RegisterEmailFragment extends HideBottomBarFragment {

    /**
     * Stays enabled whenever the screen is resumed; its text colour only signals readiness, and a
     * click with bad input shows the errors instead of sending a request.
     */
    private Button confirmButton;
    private RegisterEmailListener listener;
    private EditText firstEmailField;
    private EditText secondEmailField;

    private TextInputLayout firstEmailLayout;
    private TextInputLayout secondEmailLayout;
    private TextView description;
    private ScrollView scrollView;
    /**
     * Assigned only in submitRegistration, just before the request; the success dialog's dismiss
     * callback reads it.
     */
    private String pendingEmail;
    private Trace trace;


    /**
     * onRegistered receives the address after a success dialog closes; onDismissed follows the
     * closing of an error dialog.
     */
    public interface RegisterEmailListener {
        void onRegistered(String newEmail);
        void onDismissed();
    }

    public static RegisterEmailFragment newInstance(RegisterEmailListener listener) {
        RegisterEmailFragment f = new RegisterEmailFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started in onCreate and stopped in onViewCreated, so the trace covers the whole of
        // onCreateView.
        trace = FirebasePerformance.startTrace(AnalyticsScreen.REQUEST_EMAIL_RECEIPTS.getDescription());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_register_email, container, false);

        LeapActivity activity = (LeapActivity) getActivity();
        // A fragment that the system recreated has lost the listener of newInstance.
        if (listener == null) {
            listener = activity.emailHelper;
        }
        activity.getSupportActionBar().setTitle(getTitle());

        confirmButton = view.findViewById(IdResources.confirmButton);
        scrollView = view.findViewById(IdResources.register_email_scroll_view);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });

        description = view.findViewById(IdResources.description);

        firstEmailField = view.findViewById(IdResources.email_address_1);
        // mutate() gives this field its own copy of the background drawable, so the tint does not
        // spread to other views that share that drawable.
        firstEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.app_grey_dark), PorterDuff.Mode.SRC_ATOP);

        firstEmailLayout = view.findViewById(IdResources.text_input_1);

        secondEmailField = view.findViewById(IdResources.email_address_2);
        secondEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.app_grey_dark), PorterDuff.Mode.SRC_ATOP);

        secondEmailLayout = view.findViewById(IdResources.text_input_2);


        // Tints the underline gold while focused. On losing focus it turns grey when the layout
        // has no error text and dark_energy when it has one. Losing focus here also rechecks the
        // confirm colour.
        firstEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    firstEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.highlight_gold), PorterDuff.Mode.SRC_ATOP);
                } else {
                    if(firstEmailLayout.getError() == null) {
                        firstEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.app_grey_dark), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        firstEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.dark_energy), PorterDuff.Mode.SRC_ATOP);
                    }
                    updateConfirmState();
                }
            }
        });

        // Every edit in either field recomputes the confirm colour, so it reflects both fields
        // after each keystroke.
        firstEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmState();
            }
        });

        secondEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmState();
            }
        });

        // Same tint rules as the first field, but leaving this field does not recheck the confirm
        // colour; the text watchers already cover that.
        secondEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    secondEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.highlight_gold), PorterDuff.Mode.SRC_ATOP);
                } else {
                    if(secondEmailLayout.getError() == null) {
                        secondEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.app_grey_dark), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        secondEmailField.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), ColorResources.dark_energy), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });

        // Starts from empty fields with the button enabled but coloured as not ready, since empty
        // input fails isValidEmail.
        confirmButton.setEnabled(true);
        firstEmailField.setText("");
        secondEmailField.setText("");

        setConfirmColor(false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Entered addresses are dropped when the screen pauses. The button stays disabled until
        // the screen resumes.
        firstEmailField.setText("");
        secondEmailField.setText("");

        // onResume undoes this, so the button is only disabled between a pause and the next
        // resume.
        confirmButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        confirmButton.setEnabled(true);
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

    public void updateConfirmState() {
        String first = firstEmailField.getText().toString();
        String second = secondEmailField.getText().toString();

        if (isValidEmail(first) && first.equals(second)) {
            setConfirmColor(true);
        }
        else {
            setConfirmColor(false);
        }
    }

    /**
     * Each error belongs to one layout: an invalid address on the first field, a mismatch on the
     * second. The messages are literal strings, not resources.
     */
    public void showEmailError(EmailInputError error) {
        if(error == EmailInputError.INVALID_EMAIL) {
            firstEmailLayout.setErrorEnabled(true);
            firstEmailLayout.setError("Please enter a valid email");
        }
        else if(error == EmailInputError.EMAILS_DONT_MATCH) {
            secondEmailLayout.setErrorEnabled(true);
            secondEmailLayout.setError("Your email addresses do not match");
        }
    }

    /**
     * Only turns error display off on the matching layout; the button tint set on the last focus
     * change is left as it was.
     */
    public void clearEmailError(EmailInputError error) {
        if(error == EmailInputError.INVALID_EMAIL) {
            firstEmailLayout.setErrorEnabled(false);
        }
        else if(error == EmailInputError.EMAILS_DONT_MATCH) {
            secondEmailLayout.setErrorEnabled(false);
        }
    }

    public boolean isValidEmail(String email) {
        // TextUtils.isEmpty is true for null and for a length of zero, so empty input is rejected
        // before FeedbackReport is consulted.
        return !TextUtils.isEmpty(email) && new FeedbackReport().isValidEmail(email);
    }

    /**
     * The validity and match checks run on their own, so both errors can show at once. The request
     * is sent only when both pass.
     */
    public void submitRegistration() {
        String first = firstEmailField.getText().toString();
        String second = secondEmailField.getText().toString();

        if(!isValidEmail(first)) {
            showEmailError(EmailInputError.INVALID_EMAIL);
        }
        else {
            clearEmailError(EmailInputError.INVALID_EMAIL);
        }

        if(!first.equals(second)) {
            // Scroll down so the mismatch error and the confirm button are visible
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollView.smoothScrollTo(0, confirmButton.getBottom());
                }
            });

            showEmailError(EmailInputError.EMAILS_DONT_MATCH);
        }
        else {
            clearEmailError(EmailInputError.EMAILS_DONT_MATCH);
        }

        // Repeats both checks rather than reusing the branches above, so no request goes out while
        // either error applies.
        if(isValidEmail(first) && first.equals(second)) {
            logEvent(getString(StringResources.register_email));

            pendingEmail = first;
            AndroidLeapLibClient leapClient = ((LeapApplication) getActivity().getApplicationContext()).leapClient;

            // Uses the typed address rather than the stored registered one, with the card number
            // from the application's card data.
            leapClient.registerCard(
                    first,
                    ((LeapApplication) getActivity().getApplication()).cardData.getValue().purseDetails.getCardNumber(),
                    CardInfo.RegistrationStatus.REGISTERED.getCode(),
                    getString(StringResources.progress_register),
                    getActivity()
            );
        }
    }

    public String getTitle() {
        return getString(StringResources.register_email);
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

    // Handles the result of the email registration request
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent in) {
            // A missing code extra reads as 300, which falls through to the generic error dialog.
            int code = in.getIntExtra("KEY_PURCHASE_ERROR_CODE", 300);
            String message = in.getStringExtra("KEY_PURCHASE_ERROR_DESCRIPTION");

            Logger.tag("Response").log("Register email code: " + code);
            Logger.tag("Response").log("Register email desc: " + message);

            // Unlike the pending screen there is no 403 branch; 200 shows success, 440 logs the
            // expired-session event and shows its message, and any other code shows the generic
            // email error.
            if (code == 200) {
                showSuccessDialog();
            }
            else if(code == 440) {
                logEvent(getString(StringResources.email_failed_session_expired));
                showErrorDialog(getString(StringResources.session_expired_message));

            }
            else {
                showErrorDialog(getString(StringResources.dialog_email_error_message));
            }

        }
    };

    /**
     * Every way of closing this dialog (button, dismiss or cancel) reports pendingEmail once
     * through onRegistered, from the dismiss callback.
     */
    public void showSuccessDialog() {
        final MessageDialogFragment f = MessageDialogFragment.newInstance();

        f.setTitle(getString(StringResources.dialog_successfully_registered_title));
        f.setMessage(getString(StringResources.dialog_successfully_registered_description));
        f.setNegativeText(getString(StringResources.dialog_successfully_registered_button));

        f.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f.dismiss();
            }
        });

        // onCancelled does nothing, so cancelling reports the address only through the dismiss
        // callback.
        f.setCallback(new MessageDialogFragment.DialogCallback() {
            @Override
            public void onDismissed() {
                listener.onRegistered(pendingEmail);
            }

            @Override
            public void onCancelled() {
            }
        });

        f.show(getFragmentManager(), "unregister");

    }

    /**
     * Every close path (button, dismiss or cancel) ends with one listener.onDismissed(), from the
     * dismiss listener.
     */
    public void showErrorDialog(String desc) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(desc);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringResources.dialog_email_error_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // This is the only place onDismissed is raised, so the button, back press and cancel all
        // reach the listener through it.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                listener.onDismissed();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Changes only the text colour; whether the button is enabled is handled by the lifecycle
     * methods.
     */
    public void setConfirmColor(boolean ready) {
        if(ready) {
            confirmButton.setTextColor(getResources().getColor(ColorResources.leap_green));

        }
        else {
            confirmButton.setTextColor(getResources().getColor(ColorResources.ink_nib));
        }
    }

    /**
     * Chooses which input layout shows or clears its error in showEmailError and clearEmailError.
     */
    private enum EmailInputError {
        INVALID_EMAIL, EMAILS_DONT_MATCH;
    }
}
