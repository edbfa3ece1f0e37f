/*
 * Drives the card scan screen: a Lottie animation and status text chosen from application state, a
 * progress bar fed by local broadcasts, and an error dialog or snackbar when a read fails. Three
 * receivers are registered with LocalBroadcastManager in onStart and unregistered in onStop. The
 * read-progress receiver shows the application's readProgress, the read-error receiver calls
 * showError, and the app-state receiver reacts to a started read. An accessibility listener, added
 * in onAttach and removed in onDetach, re-runs updateScanState when the screen reader is switched,
 * so the animation loops only while the reader is off.
 */
package app.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import timber.log.Timber;

import common.CardEvent;
import app.cardflow.SnackbarHelper;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.Models.ErrorModel;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.RawResources;
import app.resources.StringResources;

public class CardScanFragment extends BaseFragment {
    private LeapApplication app;
    private ProgressBar progressBar;
    private LottieAnimationView animation;

    private TextView statusText;
    private AccessibilityManager accessibilityManager;
    private AccessibilityManager.AccessibilityStateChangeListener accessibilityListener;
    /**
     * Holds the last dialog built by showError. It is dismissed when a read starts, when showError
     * runs again, and in onDetach.
     */
    public AlertDialog errorDialog;

    /**
     * Uses the progressBar found by updateScanState. The value shown is the application's
     * readProgress, not anything carried in the intent.
     */
    private BroadcastReceiver cardReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(app.readProgress);
        }
    };

    private BroadcastReceiver cardReadErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.announceForAccessibility(context.getResources().getString(StringResources.accessibility_card_scan_failed));
            showError();
        }
    };

    /**
     * BroadcastReceiver for app state broadcasts
     * Reacts when a card read has started
     */
    private BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The event name is read from an extra whose key is the same string as the action this
            // receiver is registered for.
            if (intent.hasExtra("LEAP_LIB_BROADCAST_KEY_APP_STATE")) {
                String event = intent.getStringExtra("LEAP_LIB_BROADCAST_KEY_APP_STATE");
                handleCardEvent(event);
            }
        }
    };

    /**
     * Only CARD_READ_STARTED is acted on: it announces the scan, reports a tag with the card_read
     * string and closes a showing error dialog. Any other event name is ignored.
     */
    private void handleCardEvent(String event) {
        if (event.equals(CardEvent.CARD_READ_STARTED.name())) {
            progressBar.announceForAccessibility(getResources().getString(StringResources.accessibility_card_scanning));
            reportTag(getString(StringResources.card_read));
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }
    }

    public static CardScanFragment newInstance() {
        CardScanFragment fragment = new CardScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateScanState()
    {
        // Animation repetition is 0 (play once) if screen reader is on.
        // Otherwise, animation repeated indefinitely.
        int repeatCount = accessibilityManager.isEnabled() ? 0 : LottieDrawable.INFINITE;

        // Three states are checked in order. A started transaction shows the collect-credit
        // animation with the top-up text. Otherwise, the static ticketRequired flag shows the same
        // animation with the ticket text, and if neither holds, the scan-card animation with plain
        // scan text. Only the first two announce a guide. Each branch looks progressBar up again
        // in the activity's view tree, so the field follows whatever view the activity holds under
        // that id.
        if (app.transactionStarted) {
            progressBar = (ProgressBar) getActivity().findViewById(IdResources.progressBar);

            animation.setAnimation(RawResources.collect_credit);
            statusText.setText(StringResources.card_com_top_up);
            statusText.announceForAccessibility(getResources().getString(StringResources.accessibility_collect_top_up_guide));
        } else if (LeapApplication.ticketRequired) {
            progressBar = (ProgressBar) getActivity().findViewById(IdResources.progressBar);

            animation.setAnimation(RawResources.collect_credit);
            statusText.setText(StringResources.card_com_ticket);
            statusText.announceForAccessibility(getResources().getString(StringResources.accessibility_collect_ticket_guide));
        }
        else {
            progressBar = (ProgressBar) getActivity().findViewById(IdResources.progressBar);

            animation.setAnimation(RawResources.scan_card);
            statusText.setText(StringResources.card_com);
        }

        // repeatCount set above is 0 (play once) under a screen reader and LottieDrawable.INFINITE
        // otherwise. It is set before playAnimation, so it applies to this run.
        animation.setRepeatCount(repeatCount);
        animation.playAnimation();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        accessibilityManager = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Update scan state when screen reader status is changed
        accessibilityListener = new AccessibilityManager.AccessibilityStateChangeListener() {
            public void onAccessibilityStateChanged(boolean enabled) {
                updateScanState();
            }
        };

        // The listener is kept in a field so onDetach can remove the very same instance.
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies readProgress, errorModel and transactionStarted to the
        // rest of the fragment.
        app = (LeapApplication) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((LeapActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        View view = inflater.inflate(LayoutResources.fragment_card_com, container, false);
        statusText = (TextView) view.findViewById(IdResources.card_com_textView);
        animation = (LottieAnimationView) view.findViewById(IdResources.lottie_scan_animation);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so a density of 2.0 gives 320. This value and the width are only
        // logged.
        int dpi = (int) (DisplayMetrics.DENSITY_DEFAULT * displayMetrics.density);
        int width = displayMetrics.widthPixels;

        Timber.tag("DPI").d(String.valueOf(dpi));
        Timber.tag("DPI").d("width: " + String.valueOf(width));

        // Run here so the animation, text and progress bar reference exist as soon as the view
        // does. onStart runs it again.
        updateScanState();
        statusText.announceForAccessibility(getResources().getString(StringResources.accessibility_card_scan_guide));

        return view;
    }

    @Override
    public void onDetach() {
        // Removed before the rest of detach, so a screen reader change after this point no longer
        // calls updateScanState.
        accessibilityManager.removeAccessibilityStateChangeListener(accessibilityListener);
        super.onDetach();

        //Close any open dialogs
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Progress, error and app-state broadcasts are handled only between onStart and onStop,
        // matching the unregistering there.
        IntentFilter cardReadErrorFilter = new IntentFilter("CARD_READ_ERROR");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cardReadErrorReceiver, cardReadErrorFilter);
        IntentFilter cardReadFilter = new IntentFilter("CARD_READ_PROGRESS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cardReadReceiver, cardReadFilter);
        IntentFilter appStateFilter = new IntentFilter("LEAP_LIB_BROADCAST_KEY_APP_STATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(appStateReceiver, appStateFilter);

        // On each start the bar is put back to zero and the scan guide is announced. The check
        // skips this when no bar has been found yet.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.announceForAccessibility(getResources().getString(StringResources.accessibility_card_scan_guide));
        }

        updateScanState();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cardReadErrorReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cardReadReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(appStateReceiver);
        super.onStop();

    }

    /**
     * Leaves the bar at zero and invisible, and does nothing when progressBar has not been looked
     * up.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void showError() {
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();

        // The error details are whatever the application's errorModel holds when the read-error
        // broadcast arrives.
        final ErrorModel errorModel = app.errorModel;

        // Unsupported cards get a snackbar, other errors a dialog
        if (errorModel.unsupported) {
            // An unsupported card hides the bar and shows a snackbar, anchored on the first child
            // of the activity's content view, asking for the card to be presented. No dialog is
            // built, and errorDialog keeps its earlier value.
            progressBar.setVisibility(View.INVISIBLE);
            ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
            View snackbarView = viewGroup.getChildAt(0);

            String msg = app.getString(StringResources.Please_present_leap_to_continue);
            SnackbarHelper.show(msg, snackbarView);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            errorDialog = builder.create();

            errorDialog.setTitle(errorModel.title);

            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the message into tappable links.
            SpannableString s = new SpannableString(errorModel.message);
            Linkify.addLinks(s, Linkify.ALL);

            errorDialog.setTitle(errorModel.title);
            errorDialog.setMessage(s);

            // The OK button dismisses the dialog, which in turn runs the dismiss listener set
            // below.
            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            errorDialog.dismiss();
                        }
                    });

            // Runs whichever way the dialog closes (OK, back, or a new read starting in
            // handleCardEvent) and leaves the bar at zero and hidden.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetProgress();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

            errorDialog.show();
        }

        // After either branch the bar is cleared and hidden immediately, without waiting for the
        // dialog to close.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
