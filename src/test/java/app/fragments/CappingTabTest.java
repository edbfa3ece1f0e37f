package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adapters.RecyclerViewAdapter;
import app.card.model.PurseCapCalculator;
import app.resources.IdResources;
import app.ticket.rows.CappingInfoItem;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;
import ie.dalrano.tnfc.stub.StandInServer.Cap;
import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

/**
 * The Capping tab's rows after a read, with caps and accumulations from the stand-in server.
 * CappingListFragment needs LeapActivity (issue 12), so the host builds its list of rows the
 * way the fragment's buildCappingItems does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInIsoDep.class)
public class CappingTabTest {

    private static final int SERIAL = 10000001;
    private static StandInServer server;
    private LeapApplication app;
    private boolean readFinished;

    public static class HostActivity extends AppCompatActivity {
        RecyclerView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            ArrayList items = new ArrayList();
            LeapApplication app = (LeapApplication) getApplicationContext();
            for (PurseCapCalculator.ParticipantCap item : app.cappingInfo.getLiveData().getValue()) {
                items.add(new CappingInfoItem(item.getParticipantId(), item.getParticipantName(), item.getDailyCap() / 100.0,
                        item.getWeeklyCap() / 100.0, item.getDailyBalance() / 100.0, item.getWeeklyBalance() / 100.0, true));
            }
            list.setAdapter(new RecyclerViewAdapter(items, list));
            setContentView(list);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start();
        server.addAccount(SERIAL);
        server.holdConfig();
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
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                readFinished = true;
            }
        }, new IntentFilter("READ_FINISHED"));
        // the config fetch of onCreate is answered now, and replaces the client
        AndroidLeapLibClient first = app.leapClient;
        server.releaseConfig();
        await(() -> app.leapClient != first);
    }

    private void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Reads the card while the server holds these caps for it. */
    private void read(Cap... caps) {
        server.account(SERIAL).caps.clear();
        server.account(SERIAL).caps.addAll(List.of(caps));
        app.reset();
        app.leapClient.setTag(ShadowStandInIsoDep.tap(new StandInCard(SERIAL, 1000)));
        app.leapClient.readCard();
        await(() -> readFinished);
        app.leapClient.refresh();
    }

    /** Reads the card with these caps, then shows the rows and lets their animations end. */
    private RecyclerView readAndShow(Cap... caps) {
        read(caps);
        RecyclerView list = Robolectric.buildActivity(HostActivity.class).setup().get().list;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void oneRowPerOperatorWithItsDailyAndWeeklyFigures() {
        RecyclerView list = readAndShow(new Cap(1, "City Bus", 700, 2800, 250, 1200),
                new Cap(2, "Commuter Rail", 500, 2000, 100, 300));

        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("City Bus", text(first, IdResources.capping_operator_name));
        assertEquals("€2.50", text(first, IdResources.currentBalDaily));
        assertEquals("€7.00", text(first, IdResources.daily_total));
        assertEquals("€12.00", text(first, IdResources.currentBalWeekly));
        assertEquals("€28.00", text(first, IdResources.weekly_total));
        ProgressBar daily = first.findViewById(IdResources.progressBarDaily);
        assertEquals(250, daily.getProgress());
        assertEquals(700, daily.getMax());
        assertEquals(View.INVISIBLE, first.findViewById(IdResources.celebration_card).getVisibility());
        // each operator that the app doesn't know keeps its own name
        assertEquals("Commuter Rail", text(list.getChildAt(1), IdResources.capping_operator_name));
        assertEquals("€1.00", text(list.getChildAt(1), IdResources.currentBalDaily));
    }

    @Test
    public void reachedDailyCapShowsTheCelebrationCardUntilTapped() {
        View row = readAndShow(new Cap(20, "Dublin Bus", 500, 2000, 500, 1200)).getChildAt(0);
        View card = row.findViewById(IdResources.celebration_card);

        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Daily cap reached", text(row, IdResources.capping_celebration_header));
        assertEquals("Bus capped for the rest of the day", text(row, IdResources.capping_celebration_text));
        assertEquals(View.VISIBLE, row.findViewById(IdResources.capping_free_travel_pill_daily).getVisibility());

        card.performClick();
        assertEquals(View.GONE, card.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void noCapsLeavesTheCapsPendingForTheNoCappingInfoText() {
        read();

        assertTrue(app.cappingInfo.isPending());
    }
}
