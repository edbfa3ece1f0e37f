package app.fragments;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.launchAndRead;
import static ie.dalrano.tnfc.AppFixture.present;
import static ie.dalrano.tnfc.AppFixture.scan;
import static ie.dalrano.tnfc.AppFixture.screen;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.AppFixture;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.card.model.CardInfo;
import app.resources.IdResources;
import app.resources.StringResources;

/**
 * The navigation drawer's screens in LeapActivity after a read, against the stand-in server and
 * card.
 */
public class DrawerScreensTest extends AppFixture {

    /**
     * The card-info screen shows €12.50 for this card, which matches the 1250 given here counted
     * in cents.
     */
    private final StandInCard card = new StandInCard(SERIAL, 1250);

    private static View open(LeapActivity activity, int item) {
        ((NavigationView) activity.findViewById(IdResources.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling lets the fragment transaction the menu item starts complete before screen() is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen(activity).getView();
    }

    private static void click(View screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the card to the phone again and waits for the read to finish. */
    private void reread(ActivityController<LeapActivity> controller) {
        // An AtomicInteger gives the receiver and the await lambda a shared counter they can
        // change without reassigning a local variable.
        AtomicInteger reads = new AtomicInteger();
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reads.incrementAndGet();
            }
        };
        // The receiver is registered before the card is presented, so the broadcast from this read
        // cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, new IntentFilter("READ_FINISHED"));
        present(controller, card);
        // A count of exactly 1 ties the wait to this read; a hidden scan screen shows that the
        // activity has finished handling it.
        await(() -> reads.get() == 1 && scan(controller.get()).isHidden());
        // Unregistering keeps later reads from being counted and frees the receiver.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(counter);
    }

    private String snackbar(LeapActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    private static MessageDialogFragment messageDialog(LeapActivity activity) {
        // The same tag is used for the confirmation dialog of both the register flow and the
        // remove flow.
        return (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unregister");
    }

    @Test
    public void registeringAnEmailShowsSuccessThenTheCardReadsAsPendingAndResendWorks() {
        ActivityController<LeapActivity> controller = launchAndRead(card);
        LeapActivity activity = controller.get();
        open(activity, IdResources.email_registration);
        // the server's error: the dialog's button leaves the screen, one step back
        app.leapClient.broadcastPurchaseError(403, "Invalid email");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof TransactionsFragment);

        View register = open(activity, IdResources.email_registration);
        assertTrue(screen(activity) instanceof RegisterEmailFragment);
        // paused and resumed, the screen can still be confirmed
        controller.pause().resume();
        assertTrue(register.findViewById(IdResources.confirmButton).isEnabled());

        ((TextView) register.findViewById(IdResources.email_address_1)).setText("rider@mail.example");
        ((TextView) register.findViewById(IdResources.email_address_2)).setText("rider@mial.example");
        click(register, IdResources.confirmButton);
        assertEquals("Your email addresses do not match",
                ((TextInputLayout) register.findViewById(IdResources.text_input_2)).getError().toString());

        ((TextView) register.findViewById(IdResources.email_address_2)).setText("rider@mail.example");
        click(register, IdResources.confirmButton);
        await(() -> messageDialog(activity) != null && messageDialog(activity).getDialog() != null);
        // button2 in the dialog's window confirms the action, and the pending screen follows.
        click(messageDialog(activity).getDialog().getWindow().getDecorView(), IdResources.button2);
        assertTrue(screen(activity) instanceof PendingEmailFragment);

        reread(controller);
        // The re-read card now reports an activation pending for the registered address.
        assertEquals(CardInfo.RegistrationStatus.PENDING_ACT, app.cardData.getValue().registrationStatus);
        View pending = open(activity, IdResources.email_registration);
        assertTrue(screen(activity) instanceof PendingEmailFragment);
        assertEquals("rider@mail.example", ((TextView) pending.findViewById(IdResources.email_address)).getText().toString());
        click(pending, IdResources.resendButton);
        await(() -> app.getString(StringResources.snackbar_send_confirmation).equals(snackbar(activity)));
        // After the resend the account's status is 2, the same value the pending test below sets
        // up.
        assertEquals(2, server.account(SERIAL).emailStatus);
    }

    @Test
    public void removingTheRegisteredEmailLeavesTheCardUnregistered() {
        StandInServer.Account account = server.account(SERIAL);
        account.email = "rider@mail.example";
        // Status 0 with an address set makes the e-mail screen open as the registered screen.
        account.emailStatus = 0;
        ActivityController<LeapActivity> controller = launchAndRead(card);
        LeapActivity activity = controller.get();
        View registered = open(activity, IdResources.email_registration);
        assertEquals("rider@mail.example", ((TextView) registered.findViewById(IdResources.email_address)).getText().toString());

        click(registered, IdResources.removeButton);
        click(messageDialog(activity).getDialog().getWindow().getDecorView(), IdResources.button2);
        await(() -> app.getString(StringResources.snackbar_unregister_email).equals(snackbar(activity)));
        // After removal the registered screen has been left.
        assertFalse(screen(activity) instanceof RegisteredEmailFragment);

        reread(controller);
        assertEquals(CardInfo.RegistrationStatus.DELETED, app.cardData.getValue().registrationStatus);
        open(activity, IdResources.email_registration);
        // A card whose registration is marked DELETED opens the e-mail item on the register screen
        // again.
        assertTrue(screen(activity) instanceof RegisterEmailFragment);
    }

    /**
     * Opens the e-mail screen of an account with this status, has the system recreate it, as on a
     * rotation, and then the server's answer arrives.
     */
    private LeapActivity recreatedEmailScreenHearsSuccess(int emailStatus) {
        StandInServer.Account account = server.account(SERIAL);
        account.email = "rider@mail.example";
        account.emailStatus = emailStatus;
        ActivityController<LeapActivity> controller = launchAndRead(card);
        open(controller.get(), IdResources.email_registration);
        // The answer arrives only after recreation, so the new activity's screen must be the one
        // that reacts to it.
        LeapActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A 200 answer counts as success.
        app.leapClient.broadcastPurchaseError(200, "OK");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void recreatedPendingAndRegisteredScreensStillReportTheServersAnswer() {
        // Status 2 opens the pending screen, whose success shows the send confirmation. Status 0
        // opens the registered screen, whose success shows the unregister message and leaves that
        // screen.
        assertEquals(app.getString(StringResources.snackbar_send_confirmation), snackbar(recreatedEmailScreenHearsSuccess(2)));
        LeapActivity registered = recreatedEmailScreenHearsSuccess(0);
        assertEquals(app.getString(StringResources.snackbar_unregister_email), snackbar(registered));
        assertFalse(screen(registered) instanceof RegisteredEmailFragment);
    }

    @Test
    public void infoScreensShowTheCardAndCustomerCareMailsItsNumberWithDeviceLines() {
        // Ticket 11 held by the account appears as the single row "City - 1 Day" on the
        // ticket-info screen.
        server.account(SERIAL).pendingTickets.add(11);
        LeapActivity activity = launchAndRead(card).get();

        View cardInfo = open(activity, IdResources.card_info);
        assertEquals(String.valueOf(SERIAL), ((TextView) cardInfo.findViewById(IdResources.cardNumber)).getText().toString());
        assertEquals("€12.50", ((TextView) cardInfo.findViewById(IdResources.balance)).getText().toString());
        assertEquals(app.cardData.getValue().cardExpiryDisplay, ((TextView) cardInfo.findViewById(IdResources.dateToExpire)).getText().toString());

        View tickets = open(activity, IdResources.ticket_info);
        RecyclerView list = tickets.findViewById(IdResources.tickets_ls);
        // A RecyclerView creates child views only on layout, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("City - 1 Day", ((TextView) list.getChildAt(0).findViewById(IdResources.ticket_name)).getText().toString());

        open(activity, IdResources.customer_care);
        // The customer-care item only opens a yes/no dialog; the mail is started by its positive
        // button.
        AlertDialog dialog = (AlertDialog) ((YesNoDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("YesNoDialogFragment")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("mailto:", mail.getDataString());
        // The body is passed as the failure message, so a failed check prints the whole mail text.
        assertTrue(body, body.contains("Leap CSN: " + SERIAL) && body.contains("Device model: ")
                && body.contains("App version: 1.0") && body.contains("Network: "));
    }

    @Test
    public void whatsNewShowsItsPagesOnANewVersionAndNotAgainAfterFinishing() {
        // commit() writes at once, so the launch below already sees a stored version of 0 and
        // shows the what's-new screens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LAST_APP_VERSION", 0).commit();
        // This launch reads no card, so no card or server setup is needed.
        ActivityController<LeapActivity> controller = Robolectric.buildActivity(LeapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WhatsNewFragment whatsNew = findWhatsNew(controller.get());
        ViewPager pager = whatsNew.getView().findViewById(IdResources.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Card information", ((TextView) pager.getChildAt(0).findViewById(IdResources.title)).getText().toString());

        // Next moves the pager to the second page, so the title is read from child 1.
        click(whatsNew.getView(), IdResources.next_button);
        assertEquals("E-mail receipts", ((TextView) pager.getChildAt(1).findViewById(IdResources.title)).getText().toString());
        // The finish button removes the fragment and leaves the scan screen showing.
        click(whatsNew.getView(), IdResources.whats_new_button);
        assertFalse(whatsNew.isAdded());
        assertTrue(scan(controller.get()).isVisible());

        // A second launch after finishing finds no what's-new fragment.
        LeapActivity next = Robolectric.buildActivity(LeapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findWhatsNew(next));
    }

    /**
     * Returns null when the fragment manager holds no WhatsNewFragment.
     */
    private static WhatsNewFragment findWhatsNew(LeapActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WhatsNewFragment) {
                return (WhatsNewFragment) f;
            }
        }
        return null;
    }
}
