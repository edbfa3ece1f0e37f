/*
 * Exercises the card library client directly, with no activity. Each read resets the application,
 * hands the client a tapped StandInCard and calls readCard, then waits on what the client
 * broadcasts. A receiver on the application's LocalBroadcastManager records every state or action
 * into events and captures the read result and the email reply code, so the checks run after await
 * rather than in callbacks. Server accounts get their pending top-ups and tickets before the read,
 * so the client writes them to the card.
 */
package ie.dalrano.tnfc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.card.model.CardInfo;
import app.resources.StringResources;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Uses the same shadows as AppFixture without extending it, so it calls the fixture's static setUp
 * and tearDown itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInIsoDep.class, ShadowPaymentWebView.class})
public class CardReadTest {

    private LeapApplication app;
    private AndroidLeapLibClient firstClient;
    // Every received state or action, in arrival order.
    private final List<String> events = new CopyOnWriteArrayList<>();
    // Null until a CARD_READ_FINISHED state arrives, which read() waits for; a boxed Boolean, so
    // "not yet" differs from false.
    private Boolean readResult;
    private int emailCode;

    @BeforeClass
    public static void startServers() throws Exception {
        AppFixture.startServers();
    }

    @Before
    public void setUp() {
        // the client of onCreate, which the config fetch replaces
        firstClient = ((LeapApplication) ApplicationProvider.getApplicationContext()).leapClient;
        app = AppFixture.setUp();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra("LEAP_LIB_BROADCAST_KEY_APP_STATE");
                // State broadcasts are recorded by their state extra and all others by action
                // name, so events mixes both kinds.
                events.add(state != null ? state : intent.getAction());
                if ("LEAP_LIB_BROADCAST_KEY_EMAIL".equals(intent.getAction())) {
                    // Falls back to 0 when the reply carries no code.
                    emailCode = intent.getIntExtra("KEY_PURCHASE_ERROR_CODE", 0);
                }
                if ("CARD_READ_FINISHED".equals(state)) {
                    readResult = intent.getBooleanExtra("CARD_READ_FINISHED_RESULT", false);
                }
            }
        };
        for (String action : new String[]{"LEAP_LIB_BROADCAST_KEY_APP_STATE", "CARD_READ_PROGRESS",
                "CARD_READ_ERROR", "READ_FINISHED", "LEAP_LIB_BROADCAST_KEY_TOPUP", "LEAP_LIB_BROADCAST_KEY_EMAIL"}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter(action));
        }
    }

    @After
    public void tearDown() {
        AppFixture.tearDown();
    }

    private void read(StandInCard card) {
        app.reset();
        app.leapClient.setTag(ShadowStandInIsoDep.tap(card));
        app.leapClient.readCard();
        // Waits only for the finished state; tests that need later work, such as READ_FINISHED or
        // the fetched tickets, await it again.
        await(() -> readResult != null);
    }

    /** Whether a thread still runs the client's card presence monitor, the one that pings the card. */
    private static boolean presenceMonitorRuns() {
        // Scans every live thread's stack for a frame in one of the client's nested or anonymous
        // classes that declares a pingCard method, so the check does not depend on thread names.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(frame -> {
            try {
                // forName with initialize set to false loads the class only to list its methods,
                // without running its static initialisers.
                return frame.getClassName().startsWith(AndroidLeapLibClient.class.getName() + "$")
                        && Arrays.stream(Class.forName(frame.getClassName(), false, AndroidLeapLibClient.class.getClassLoader())
                                .getDeclaredMethods()).anyMatch(method -> method.getName().equals("pingCard"));
            } catch (ClassNotFoundException e) {
                return false;
            }
        });
    }

    private CardInfo card() {
        return app.cardData.getValue();
    }

    @Test
    public void configFetchReplacesTheClient() {
        // firstClient was taken before setUp released the config, so a different instance shows
        // that the fetch replaced it.
        assertNotSame(firstClient, app.leapClient);
    }

    @Test
    public void readFillsTheCardWritesBoughtItemsAndFetchesCapsAndTickets() {
        // With 500 to collect and one ticket to write, the 1250 card must read 1750 and hold one
        // ticket record afterwards.
        server.account(SERIAL).pendingTopUps.add(500);
        server.account(SERIAL).pendingTickets.add(12);

        read(new StandInCard(SERIAL, 1250));
        // Tickets and caps come after the read result, so they are awaited apart from readResult.
        await(() -> events.contains("READ_FINISHED") && !app.availableTickets.isEmpty());

        assertTrue(readResult);
        assertTrue(events.contains("CARD_READ_PROGRESS"));
        assertEquals(String.valueOf(SERIAL), card().purseDetails.getCardNumber());
        assertEquals("1750", card().purseDetails.getBalance());
        assertEquals(1, card().ticketRecords.size());
        assertEquals(2, app.messages.size());
        assertEquals(server.prefix() + "terms", app.termsAndConditions);
        assertFalse(app.cappingInfo.getLiveData().getValue().isEmpty());
        // the session is over, and so is the card's presence monitor
        await(() -> !presenceMonitorRuns());
    }

    @Test
    public void serverErrorEndsInCardReadError() {
        // No account was added for this serial, so the server fails the read and the card is
        // reported as unsupported.
        read(new StandInCard(20000002, 0));
        await(() -> events.contains("CARD_READ_ERROR"));

        assertFalse(readResult);
        assertTrue(app.errorModel.unsupported);
        assertEquals(app.getString(StringResources.unsupported_card_title), app.errorModel.title);
    }

    @Test
    public void cardLostMidReadEndsInReadErrorAndRemovedCard() {
        StandInCard card = new StandInCard(SERIAL, 300);
        // lost in the server's batch, after the bootstrap's commands
        card.removeAfter(8);
        read(card);
        await(() -> events.contains("CARD_READ_ERROR") && events.contains("CARD_REMOVED_ERROR"));

        assertFalse(readResult);
        assertEquals("Unable to store SIDs", app.errorModel.detail);
    }

    @Test
    public void topUpBoughtOnThePaymentPageIsWrittenAtTheNextRead() throws Exception {
        StandInCard card = new StandInCard(SERIAL, 100);
        read(card);
        // Cleared so the await below waits for the second read, the one that writes the purchase.
        readResult = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        app.leapClient.topUpWithNewCard(2000, "1234", activity);
        // Finishing the payment page leads to a new read that writes the 2000: 100 + 2000 gives
        // 2100.
        ShadowPaymentWebView.completeLastPage();
        await(() -> readResult != null);

        assertTrue(events.contains("LEAP_LIB_BROADCAST_KEY_TOPUP"));
        assertEquals("2100", card().purseDetails.getBalance());
        assertTrue(server.account(SERIAL).storedCard);
    }

    @Test
    public void emailRegistrationSendsTheCardNumber() {
        read(new StandInCard(SERIAL, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        app.leapClient.registerCard("rider@example.com", String.valueOf(SERIAL), 0, "Registering", activity);
        await(() -> events.contains("LEAP_LIB_BROADCAST_KEY_EMAIL"));

        assertEquals(200, emailCode);
        // The server stores the email under the account of the serial sent as the card number.
        assertEquals("rider@example.com", server.account(SERIAL).email);
    }
}
