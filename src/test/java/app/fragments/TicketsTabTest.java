package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.cardflow.DialogUtils;
import app.cardflow.TicketPurchaseController;
import app.resources.IdResources;
import app.resources.StringResources2;
import app.resources.StyleResources;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;

/**
 * The Tickets tab after a read of a stand-in card, with the catalog the stand-in server sends
 * (City: 1 and 7 days; Commuter: 30 days), in the main activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInIsoDep.class, ShadowPaymentWebView.class})
public class TicketsTabTest {

    public static class HostActivity extends LeapActivity {
        final List<String> tags = new ArrayList<>();
        int homes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // the launcher's theme: this subclass is not in the manifest
            setTheme(StyleResources.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void sendTag(String eventName) {
            tags.add(eventName);
            super.sendTag(eventName);
        }

        @Override
        public void reloadAfterLongPause() {
            homes++;
            super.reloadAfterLongPause();
        }
    }

    private static final int SERIAL = 10000001;
    private static StandInServer server;

    private LeapApplication app;
    private ActivityController<HostActivity> host;
    private HostActivity activity;
    private final StandInCard card = new StandInCard(SERIAL, 1000);
    private Boolean readResult;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start();
        System.setProperty("tnfc.api.prefix", server.prefix());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("tnfc.api.prefix");
        server.stop();
    }

    @Before
    public void setUp() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ie.dalrano.tnfc.firebaseinitprovider");
        app = ApplicationProvider.getApplicationContext();
        server.addAccount(SERIAL);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("CARD_READ_FINISHED".equals(intent.getStringExtra("LEAP_LIB_BROADCAST_KEY_APP_STATE"))) {
                    readResult = intent.getBooleanExtra("CARD_READ_FINISHED_RESULT", false);
                }
            }
        }, new IntentFilter("LEAP_LIB_BROADCAST_KEY_APP_STATE"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        host = Robolectric.buildActivity(HostActivity.class).setup();
        activity = host.get();
    }

    @After
    public void tearDown() {
        // the buy screen lets go of the purchase controller's receiver and dialogs
        host.pause().stop().destroy();
        app.leapClient.refresh();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    private void read() {
        readResult = null;
        app.reset();
        app.leapClient.setTag(ShadowStandInIsoDep.tap(card));
        app.leapClient.readCard();
        // the caps end the read: the main screen is up
        await(() -> readResult != null && !app.availableTickets.isEmpty() && !app.cappingInfo.isPending());
    }

    private ExpandableListView openTab() {
        DialogUtils.showCore(AddTicketsTabFragment.newInstance(), activity);
        idle();
        return activity.findViewById(IdResources.tickets);
    }

    /** Taps the region's row and gives the ticket rows it opens, laid out. */
    private RecyclerView openRegion(ExpandableListView regions, int group) {
        regions.performItemClick(null, group, regions.getExpandableListAdapter().getGroupId(group));
        idle();
        RecyclerView tickets = activity.findViewById(IdResources.tickets_ex);
        tickets.measure(0, 0);
        tickets.layout(0, 0, 1000, 2000);
        return tickets;
    }

    /** Taps the Commuter ticket; the dialog it opens, if any. */
    private DialogFragment buyCommuterTicket(String dialogTag) {
        openRegion(openTab(), 1).getChildAt(1).performClick();
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
    }

    private void completePayment() throws Exception {
        ShadowPaymentWebView.completeLastPage();
        idle();
    }

    private String alertMessage() {
        return ((TextView) TicketPurchaseController.INSTANCE.currentAlert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tabListsTheRegionsAndARegionWithOneDurationOpensItsTickets() {
        read();
        ExpandableListView regions = openTab();
        assertEquals(2, regions.getExpandableListAdapter().getGroupCount());
        assertEquals("City", regions.getExpandableListAdapter().getGroup(0));
        assertEquals("Commuter", regions.getExpandableListAdapter().getGroup(1));

        RecyclerView tickets = openRegion(regions, 1);

        // a spacer, then the one ticket
        assertEquals(2, tickets.getAdapter().getItemCount());
        assertEquals("Commuter - 30 Day", ((TextView) tickets.getChildAt(1).findViewById(IdResources.ticket_name)).getText().toString());
        assertEquals(String.format("\u20ac%.2f", 140.0), ((TextView) tickets.getChildAt(1).findViewById(IdResources.ticket_price)).getText().toString());
    }

    @Test
    public void storedCardAndItsPasscodeBuyTheTicketAndTheNextReadShowsThePass() throws Exception {
        StandInServer.Account account = server.account(SERIAL);
        account.storedCard = true;
        account.passcode = "1234";
        account.cardSuffix = "4242";
        read();

        DialogFragment passcode = buyCommuterTicket("Full_screen");
        ((EditText) passcode.getDialog().findViewById(IdResources.pin_hidden)).setText("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        completePayment();

        assertTrue(activity.tags.contains(app.getString(StringResources2.add_ticket_successful)));
        assertTrue(LeapApplication.ticketRequired);
        assertEquals(1, activity.homes);
        read();
        assertEquals(1, app.cardData.getValue().ticketRecords.size());
    }

    @Test
    public void cardWithNoFreeSlotGetsTheNoSlotsAlert() {
        for (int i = 0; i < StandInCard.SLOTS; i++) {
            server.account(SERIAL).pendingTickets.add(11);
        }
        read();

        buyCommuterTicket("Full_screen");

        assertTrue(TicketPurchaseController.INSTANCE.currentAlert.isShowing());
        assertEquals(app.getString(StringResources2.ticket_slots_full_message), alertMessage());
    }

    @Test
    public void declinedPaymentShowsItsMessageAndLeavesForHomeWhenDismissed() throws Exception {
        server.account(SERIAL).declineCode = "105";
        read();

        // no stored card: buy this ticket only, with a card entered on the payment page
        buyCommuterTicket("Save_payment_card").getDialog().findViewById(IdResources.button1).performClick();
        idle();
        completePayment();

        assertEquals(app.getString(StringResources2.transaction_declined_message), alertMessage());
        TicketPurchaseController.INSTANCE.currentAlert.dismiss();
        idle();
        assertEquals(1, activity.homes);
    }
}
