/*
 * Acts as the listener for all three e-mail fragments and routes between them. registerEmail opens
 * the first screen, and the callbacks push or pop fragments on the activity's back stack and
 * report results in a long snackbar. Card state comes from the application's cardData LiveData,
 * read fresh on every call, and onRegistered writes the new address and PENDING_ACT into that same
 * object.
 */
package cardflow;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import app.card.model.CardInfo;
import app.cardflow.DialogUtils;
import app.fragments.PendingEmailFragment;
import app.fragments.RegisterEmailFragment;
import app.fragments.RegisteredEmailFragment;
import app.resources.StringResources;
import ie.dalrano.tnfc.LeapApplication;

/**
 * The e-mail receipt screens: opens the one that fits the card's registration and moves between
 * them as the user registers, changes, resends or removes the address.
 */
public class EmailRegistrar implements RegisterEmailFragment.RegisterEmailListener,
        PendingEmailFragment.PendingEmailListener, RegisteredEmailFragment.RegisteredEmailListener {

    private final AppCompatActivity activity;

    public EmailRegistrar(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * No address, or one that was removed, opens registration; otherwise the status picks the
     * pending or the registered screen.
     */
    public void registerEmail(String currentEmail) {
        // Needs cardData to hold a card, because its value is dereferenced without a check.
        CardInfo.RegistrationStatus status = card().registrationStatus;
        // Example: a known address with status PENDING_ACT opens the pending screen, while a null
        // address opens registration whatever the status.
        if (currentEmail == null || status == null || status == CardInfo.RegistrationStatus.UNREGISTERED
                || status == CardInfo.RegistrationStatus.DELETED) {
            DialogUtils.showNested(RegisterEmailFragment.newInstance(this), activity);
        } else if (status == CardInfo.RegistrationStatus.PENDING_ACT) {
            DialogUtils.showNested(PendingEmailFragment.newInstance(this), activity);
        } else {
            DialogUtils.showNested(RegisteredEmailFragment.newInstance(this), activity);
        }
    }

    /**
     * The server sends an activation mail, so the card's address waits for it.
     */
    @Override
    public void onRegistered(String newEmail) {
        CardInfo card = card();
        card.registeredEmail = newEmail;
        // Changes the shared card object in place: later reads of cardData see the new address,
        // but no LiveData change is posted to observers.
        card.registrationStatus = CardInfo.RegistrationStatus.PENDING_ACT;
        // Pops the registration screen before pushing the pending one, so back does not return to
        // registration.
        activity.getSupportFragmentManager().popBackStack();
        DialogUtils.showNested(PendingEmailFragment.newInstance(this), activity);
    }

    @Override
    public void onDismissed() {
        // Leaves the current e-mail screen by popping it from the back stack.
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onChangeEmail() {
        // Pushes registration on top of the current screen without popping it, so back returns to
        // that screen.
        DialogUtils.showNested(RegisterEmailFragment.newInstance(this), activity);
    }

    @Override
    public void onSuccess() {
        showSnackbar(activity.getString(StringResources.snackbar_send_confirmation));
    }

    @Override
    public void onForbidden() {
        showSnackbar(activity.getString(StringResources.snackbar_email_limit_reached));
    }

    @Override
    public void onError(String message) {
        showSnackbar(message);
    }

    @Override
    public void onChangeRequested() {
        // Same push as onChangeEmail: registration opens on top and back returns to the registered
        // screen.
        DialogUtils.showNested(RegisterEmailFragment.newInstance(this), activity);
    }

    /**
     * The removed screen is left.
     */
    @Override
    public void onUnregistered() {
        activity.getSupportFragmentManager().popBackStack();
        showSnackbar(activity.getString(StringResources.snackbar_unregister_email));
    }

    private CardInfo card() {
        // Casts the activity's Application to the app's own application class, so this works only
        // in activities of this app.
        return ((LeapApplication) activity.getApplication()).cardData.getValue();
    }

    private void showSnackbar(String text) {
        // Anchors on the activity's content view, so the snackbar shows over whatever fragment is
        // on top.
        View content = activity.findViewById(android.R.id.content);
        Snackbar.make(content, text, Snackbar.LENGTH_LONG).show();
    }
}
