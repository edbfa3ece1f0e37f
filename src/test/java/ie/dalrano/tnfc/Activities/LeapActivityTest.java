/*
 * Drives LeapActivity end to end through the shared fixture. Each test builds the activity with
 * Robolectric, runs the main looper and checks which screen or fragment it reaches. Device state
 * is switched through Robolectric shadows (the NFC adapter and connectivity), and cards arrive as
 * tag intents carrying a tapped StandInCard. The server object supplies account data such as
 * pending top-ups and read errors. Moves to other activities are seen through the started-activity
 * queue, and asynchronous results through await, which idles the looper until a condition holds.
 */
package ie.dalrano.tnfc.Activities;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.launchAndRead;
import static ie.dalrano.tnfc.AppFixture.present;
import static ie.dalrano.tnfc.AppFixture.pushServer;
import static ie.dalrano.tnfc.AppFixture.scan;
import static ie.dalrano.tnfc.AppFixture.screen;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import ie.dalrano.tnfc.AppFixture;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.fragments.AddCreditFragment;
import app.fragments.AddTicketsTabFragment;
import app.fragments.CappingListFragment;
import app.fragments.CardInformationFragment;
import app.fragments.RegisterEmailFragment;
import app.fragments.TicketsFragment;
import app.fragments.TransactionsFragment;
import app.resources.IdResources;
import app.resources.StringResources;

/**
 * The app as it starts: LeapActivity launched through LeapApplication, against the stand-in server
 * and card.
 */
public class LeapActivityTest extends AppFixture {

    /**
     * Flips the shadow adapter's enabled flag. The NFC test sets it before the activity is created
     * and again while the NFC screen is up.
     */
    private void setNfc(boolean on) {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on);
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi-Fi network; offline sets the active network info to null, so no
        // network is reported at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The last start of the screen, searched newest first (the push connector asks for a permission too). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each getNextStartedActivity call removes an intent from the queue, so intents skipped
        // here, such as a permission request, are used up and a later search sees only later
        // starts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents with no explicit component are skipped rather than dereferenced.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Null means the screen has not been started yet, which the await conditions below treat
        // as keep waiting.
        return null;
    }

    @Test
    public void launchShowsTheScanScreen() {
        // setup runs create, start and resume, and idling lets posted fragment work finish before
        // the scan fragment is inspected.
        LeapActivity activity = Robolectric.buildActivity(LeapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan(activity).isVisible());
        assertEquals(app.getString(StringResources.card_com),
                ((TextView) activity.findViewById(IdResources.card_com_textView)).getText().toString());
    }

    @Test
    public void nfcOffGoesToTheNfcScreenWhichComesBackWhenNfcIsOn() {
        setNfc(false);
        // Only create runs: with NFC off, the activity starts the NFC screen and finishes itself
        // from there.
        LeapActivity activity = Robolectric.buildActivity(LeapActivity.class).create().get();
        Intent next = started(activity, NfcDisabledActivity.class);
        // INTERNET must be true here, where only NFC was switched off.
        assertTrue(next.getBooleanExtra("INTERNET", false));
        assertTrue(activity.isFinishing());

        // The NFC screen is built from the very intent it was started with, so it sees the same
        // extras.
        NfcDisabledActivity nfcScreen = Robolectric.buildActivity(NfcDisabledActivity.class, next).setup().get();
        setNfc(true);
        // Turning NFC on must make that screen start LeapActivity again and finish; this happens
        // later, hence await.
        await(() -> started(nfcScreen, LeapActivity.class) != null);
        assertTrue(nfcScreen.isFinishing());
    }

    @Test
    public void noNetworkGoesToTheInternetScreenWhichComesBackWhenOnline() {
        setNetwork(false);
        LeapActivity activity = Robolectric.buildActivity(LeapActivity.class).create().get();
        Intent next = started(activity, InternetDisabledActivity.class);
        // This is the mirror of the NFC case: NFC stays on from the fixture's setUp, so the NFC
        // extra must be true.
        assertTrue(next.getBooleanExtra("NFC", false));

        InternetDisabledActivity internetScreen = Robolectric.buildActivity(InternetDisabledActivity.class, next).setup().get();
        setNetwork(true);
        await(() -> started(internetScreen, LeapActivity.class) != null);
    }

    @Test
    public void cardThatStartsTheAppIsReadOnceAndOpensTransactionsWithTheCollectedTopUp() throws Exception {
        // 500 waits to be collected, so the card's balance of 1250 must read 1750 once the read
        // has written it.
        server.account(SERIAL).pendingTopUps.add(500);
        // The tag intent is the launch intent itself, as when the card opens the app, so no
        // present call is needed.
        Intent tagIntent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowStandInIsoDep.tap(new StandInCard(SERIAL, 1250)));
        LeapActivity activity = Robolectric.buildActivity(LeapActivity.class, tagIntent).setup().get();
        // The read has ended when Transactions is the content screen and the scan overlay is
        // hidden.
        await(() -> screen(activity) instanceof TransactionsFragment && scan(activity).isHidden());

        BottomNavigationView bottomBar = activity.findViewById(IdResources.bottomBar);
        assertEquals(IdResources.tab_trans, bottomBar.getSelectedItemId());
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbarText.getText().toString().startsWith(app.getString(StringResources.leap_card_was_topped_up)));
        assertEquals("1750", app.cardData.getValue().purseDetails.getBalance());
        // READ_FINISHED was heard once: one collect tag reaches the push server
        String collected = app.getString(StringResources.collect_credit_successful);
        await(() -> pushServer.tags.stream().anyMatch(tag -> tag[1].equals(collected)));
        // The sleep leaves time for any duplicate collect tag to reach the push server before
        // counting.
        Thread.sleep(300);
        assertEquals(1, pushServer.tags.stream().filter(tag -> tag[1].equals(collected)).count());
    }

    @Test
    public void eachTabAndDrawerItemOpensItsScreen() {
        LeapActivity activity = launchAndRead(new StandInCard(SERIAL, 1250)).get();
        // Waits for the tickets fetched after the read before the tabs are exercised.
        await(() -> !app.availableTickets.isEmpty());
        BottomNavigationView bottomBar = activity.findViewById(IdResources.bottomBar);
        NavigationView drawer = activity.findViewById(IdResources.nav_view);
        // Each row pairs a menu item id with the fragment class it must put in the content
        // container; the ids are boxed Integers, hence the casts below.
        Object[][] screens = {
                {IdResources.tab_topup, AddCreditFragment.class},
                {IdResources.tab_tickets, AddTicketsTabFragment.class},
                {IdResources.tab_capping, CappingListFragment.class},
                {IdResources.tab_trans, TransactionsFragment.class},
        };
        for (Object[] tab : screens) {
            bottomBar.setSelectedItemId((Integer) tab[0]);
            // Selecting an item commits its fragment change on the main looper, so the looper is
            // idled before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], screen(activity).getClass());
        }
        Object[][] items = {
                {IdResources.add_travel_credit, AddCreditFragment.class},
                {IdResources.ticket_info, TicketsFragment.class},
                {IdResources.card_info, CardInformationFragment.class},
                {IdResources.email_registration, RegisterEmailFragment.class},
                {IdResources.dashboard, TransactionsFragment.class},
        };
        for (Object[] item : items) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(item[1], screen(activity).getClass());
        }
        // Terms and conditions starts another activity, with the server's terms URL as its data,
        // instead of opening a fragment.
        drawer.getMenu().performIdentifierAction(IdResources.t_and_c, 0);
        assertEquals(server.prefix() + "terms", shadowOf(activity).getNextStartedActivity().getDataString());
        // Customer care shows a dialog, found as the latest dialog shown.
        drawer.getMenu().performIdentifierAction(IdResources.customer_care, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readErrorFromTheServerShowsTheErrorDialog() {
        // The server answers this account's read with an error, which the scan fragment must show
        // as its error dialog.
        server.account(SERIAL).readError = "Purse not found";
        ActivityController<LeapActivity> controller = Robolectric.buildActivity(LeapActivity.class).setup();
        present(controller, new StandInCard(SERIAL, 100));
        await(() -> scan(controller.get()).errorDialog != null);

        AlertDialog dialog = scan(controller.get()).errorDialog;
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(StringResources.read_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The scan screen stays up, so no card screen was opened.
        assertTrue(scan(controller.get()).isVisible());
    }

    @Test
    public void longPauseOnTheMainScreenReturnsToTheScanScreen() {
        ActivityController<LeapActivity> controller = launchAndRead(new StandInCard(SERIAL, 1250));

        controller.pause().stop();
        // the pause began two minutes ago (the app reads the wall clock)
        controller.get().pausedAt -= 120_000;
        // With the pause moved two minutes back, the resume must discard the read card: the scan
        // screen returns and the card number is empty.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan(controller.get()).isVisible());
        assertEquals("", app.cardData.getValue().purseDetails.getCardNumber());
    }
}
