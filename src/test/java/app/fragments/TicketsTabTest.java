package app.fragments;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.launchAndRead;
import static ie.dalrano.tnfc.AppFixture.present;
import static ie.dalrano.tnfc.AppFixture.pushServer;
import static ie.dalrano.tnfc.AppFixture.scan;
import static ie.dalrano.tnfc.AppFixture.screen;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.cardflow.TicketPurchaseController;
import app.resources.IdResources;
import app.resources.StringResources;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.AppFixture;
import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;

/**
 * The Tickets tab after a read of a stand-in card, with the catalog the stand-in server sends
 * (City: 1 and 7 days; Commuter: 30 days), in the main activity.
 */
public class TicketsTabTest extends AppFixture {

    /**
     * Set by read(); the same controller is later passed to present() to bring the card back to
     * the phone.
     */
    private ActivityController<LeapActivity> host;
    private LeapActivity activity;
    /**
     * One card object for the whole test, so present() after a purchase brings back the same card
     * the first read used.
     */
    private final StandInCard card = new StandInCard(SERIAL, 1000);

    @After
    public void closeHost() {
        // the buy screen lets go of the purchase controller's receiver and dialogs
        host.pause().stop().destroy();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock; steps
        // posted with a delay need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app and reads the card; the tickets and caps fetched after the read are in. */
    private void read() {
        host = launchAndRead(card);
        activity = host.get();
        // The tab's lists are built from the catalog and caps loaded after the read, so the
        // helpers that open the tab wait here for both first.
        await(() -> !app.availableTickets.isEmpty() && !app.cappingInfo.isPending());
    }

    private ExpandableListView openTab() {
        ((BottomNavigationView) activity.findViewById(IdResources.bottomBar)).setSelectedItemId(IdResources.tab_tickets);
        idle();
        // Fails early if the bottom bar did not swap in the tickets screen, before any lookup of
        // its list.
        assertTrue(screen(activity) instanceof AddTicketsTabFragment);
        return activity.findViewById(IdResources.tickets);
    }

    /** Taps the region's row and gives the ticket rows it opens, laid out. */
    private RecyclerView openRegion(ExpandableListView regions, int group) {
        // Clicks through performItemClick with the adapter's own group id, as a tap on a group
        // header would, which opens that region.
        regions.performItemClick(null, group, regions.getExpandableListAdapter().getGroupId(group));
        idle();
        RecyclerView tickets = activity.findViewById(IdResources.tickets_ex);
        // A RecyclerView creates its child views only during layout, so without this measure and
        // the fixed 1000 by 2000 layout getChildAt would return null.
        tickets.measure(0, 0);
        tickets.layout(0, 0, 1000, 2000);
        return tickets;
    }

    /** Taps the Commuter ticket; the dialog it opens, if any. */
    private DialogFragment buyCommuterTicket(String dialogTag) {
        // Group 1 is Commuter and child 1 is its ticket, because row 0 of the region is a spacer,
        // as the first test checks.
        openRegion(openTab(), 1).getChildAt(1).performClick();
        idle();
        // Null when the flow opened no dialog under that tag, as with a full card, where an alert
        // is shown instead.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
    }

    /** With a stored card, taps the Commuter ticket and types its passcode; the PIN is not printed. */
    private void buyWithStoredCard() {
        // The account is set up before read() so that the read already reports the stored card and
        // its passcode.
        StandInServer.Account account = server.account(SERIAL);
        account.storedCard = true;
        account.passcode = "1234";
        account.cardSuffix = "4242";
        read();

        DialogFragment passcode = buyCommuterTicket("Full_screen");
        // System.out is swapped for a buffer only while the PIN is typed, and is put back in
        // finally so that a failing setText cannot leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ((EditText) passcode.getDialog().findViewById(IdResources.pin_hidden)).setText("1234");
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("1234"));
        // The passcode step goes on 500 ms after the PIN is complete, so the clock is moved past
        // that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void completePayment() throws Exception {
        // Completes the last page the shadow payment web view loaded; idle() then runs the
        // callbacks of its result.
        ShadowPaymentWebView.completeLastPage();
        idle();
    }

    private String alertMessage() {
        // Reads the message view of the alert the controller currently holds; valid only after a
        // flow has shown one.
        return ((TextView) TicketPurchaseController.INSTANCE.currentAlert.findViewById(android.R.id.message)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsTheRegionsAndARegionWithOneDurationOpensItsTickets() {
        read();
        ExpandableListView regions = openTab();
        assertEquals(2, regions.getExpandableListAdapter().getGroupCount());
        assertEquals("City", regions.getExpandableListAdapter().getGroup(0));
        assertEquals("Commuter", regions.getExpandableListAdapter().getGroup(1));

        // shown again, the tab loads its list in place of the last one
        host.pause().resume();
        // A single back-stack entry after pause and resume shows that the list was replaced, not
        // pushed a second time.
        assertEquals(1, ((AddTicketsTabFragment) screen(activity)).getChildFragmentManager().getBackStackEntryCount());
        // The list is looked up again because the reload put a new view in place of the earlier
        // one.
        regions = activity.findViewById(IdResources.tickets);

        RecyclerView tickets = openRegion(regions, 1);

        // a spacer, then the one ticket
        assertEquals(2, tickets.getAdapter().getItemCount());
        assertEquals("Commuter - 30 Day", ((TextView) tickets.getChildAt(1).findViewById(IdResources.ticket_name)).getText().toString());
        // Formats 140.0 with two decimals after the euro sign, giving the text €140.00 that the
        // row must show.
        assertEquals(String.format("\u20ac%.2f", 140.0), ((TextView) tickets.getChildAt(1).findViewById(IdResources.ticket_price)).getText().toString());
    }

    @Test
    public void storedCardAndItsPasscodeBuyTheTicketAndTheNextReadShowsThePass() throws Exception {
        buyWithStoredCard();
        completePayment();

        // back on the scan screen, which asks for the card to collect the ticket
        assertTrue(scan(activity).isVisible());
        assertEquals(app.getString(StringResources.card_com_ticket), text(IdResources.card_com_textView));
        String added = app.getString(StringResources.add_ticket_successful);
        // Waits for a push tag whose second element is the add-ticket success text; only then is
        // the card presented again.
        await(() -> pushServer.tags.stream().anyMatch(tag -> tag[1].equals(added)));
        present(host, card);
        await(() -> screen(activity) instanceof TransactionsFragment && scan(activity).isHidden()
                && activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("A Commuter - 30 Day" + app.getString(StringResources.ticket_was_loaded),
                text(com.google.android.material.R.id.snackbar_text));
        // After the collection read, the card data holds exactly one ticket record.
        assertEquals(1, app.cardData.getValue().ticketRecords.size());
    }

    @Test
    public void paymentReportedWithoutACodeCountsAsBought() {
        buyWithStoredCard();
        // the page's result names no error code
        app.leapClient.broadcastTopUpResult(true, null, "Ticket bought");
        idle();

        assertTrue(scan(activity).isVisible());
        assertEquals(app.getString(StringResources.card_com_ticket), text(IdResources.card_com_textView));
    }

    @Test
    public void cardWithNoFreeSlotGetsTheNoSlotsAlert() {
        // Gives the account one pending ticket per card slot, so that after the read no slot is
        // free.
        for (int i = 0; i < StandInCard.SLOTS; i++) {
            server.account(SERIAL).pendingTickets.add(11);
        }
        read();

        // The tag lookup finds nothing here; the test reads the controller's current alert
        // instead.
        buyCommuterTicket("Full_screen");

        assertTrue(TicketPurchaseController.INSTANCE.currentAlert.isShowing());
        assertEquals(app.getString(StringResources.ticket_slots_full_message), alertMessage());
    }

    @Test
    public void declinedPaymentShowsItsMessageAndLeavesForHomeWhenDismissed() throws Exception {
        server.account(SERIAL).declineCode = "105";
        read();

        // no stored card: buy this ticket only, with a card entered on the payment page
        buyCommuterTicket("Save_payment_card").getDialog().findViewById(IdResources.button1).performClick();
        idle();
        completePayment();

        assertEquals(app.getString(StringResources.transaction_declined_message), alertMessage());
        // Dismissing the alert is the step that leads to the scan screen checked below.
        TicketPurchaseController.INSTANCE.currentAlert.dismiss();
        idle();
        assertTrue(scan(activity).isVisible());
    }
}
