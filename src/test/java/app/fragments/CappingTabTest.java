package app.fragments;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.launchAndRead;
import static ie.dalrano.tnfc.AppFixture.screen;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import adapters.RecyclerViewAdapter;

import app.resources.IdResources;
import app.resources.StringResources;
import app.ticket.rows.RowHolder;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.AppFixture;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer.Cap;

/**
 * The Capping tab of the main screen after a read, with caps and accumulations from the stand-in
 * server.
 */
public class CappingTabTest extends AppFixture {

    /**
     * Kept so that a test can recreate the same activity it launched.
     */
    private ActivityController<LeapActivity> controller;

    /** Reads the card while the server holds these caps for it, then opens the Capping tab. */
    private LeapActivity readAndOpenCapping(Cap... caps) {
        // The list is cleared first so the account holds exactly these caps and nothing earlier.
        server.account(SERIAL).caps.clear();
        server.account(SERIAL).caps.addAll(List.of(caps));
        controller = launchAndRead(new StandInCard(SERIAL, 1000));
        LeapActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(IdResources.bottomBar)).setSelectedItemId(IdResources.tab_capping);
        return activity;
    }

    /** The tab's rows, once their animations have ended. */
    private RecyclerView rows(Cap... caps) {
        LeapActivity activity = readAndOpenCapping(caps);
        await(() -> screen(activity) instanceof CappingListFragment);
        // Two seconds of main-looper time lets the row animations finish before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (RecyclerView) screen(activity).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void oneRowPerOperatorWithItsDailyAndWeeklyFigures() {
        RecyclerView list = rows(new Cap(1, "City Bus", 700, 2800, 250, 1200),
                new Cap(2, "Commuter Rail", 500, 2000, 100, 300));

        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("City Bus", text(first, IdResources.capping_operator_name));
        // The daily accumulation 250 becomes €2.50, and the daily cap 700 becomes €7.00 on the
        // line below.
        assertEquals("€2.50", text(first, IdResources.currentBalDaily));
        assertEquals("€7.00", text(first, IdResources.daily_total));
        assertEquals("€12.00", text(first, IdResources.currentBalWeekly));
        assertEquals("€28.00", text(first, IdResources.weekly_total));
        ProgressBar daily = first.findViewById(IdResources.progressBarDaily);
        // The progress bar works in cents: 250 of a maximum of 700.
        assertEquals(250, daily.getProgress());
        assertEquals(700, daily.getMax());
        // Neither cap is reached (250 < 700 and 1200 < 2800), so the celebration card is hidden
        // but still takes up its space.
        assertEquals(View.INVISIBLE, first.findViewById(IdResources.celebration_card).getVisibility());
        // each operator that the app doesn't know keeps its own name
        assertEquals("Commuter Rail", text(list.getChildAt(1), IdResources.capping_operator_name));
        assertEquals("€1.00", text(list.getChildAt(1), IdResources.currentBalDaily));
    }

    @Test
    public void reachedDailyCapShowsTheCelebrationCardUntilTapped() {
        // The daily accumulation of 500 equals the daily cap of 500, so the daily cap counts as
        // reached; the weekly 1200 is below 2000.
        View row = rows(new Cap(20, "Dublin Bus", 500, 2000, 500, 1200)).getChildAt(0);
        View card = row.findViewById(IdResources.celebration_card);

        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Daily cap reached", text(row, IdResources.capping_celebration_header));
        assertEquals("Bus capped for the rest of the day", text(row, IdResources.capping_celebration_text));
        assertEquals(View.VISIBLE, row.findViewById(IdResources.capping_free_travel_pill_daily).getVisibility());

        // Tapping the card hides it, and tapping the row brings it back.
        card.performClick();
        assertEquals(View.GONE, card.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void aRecycledRowShowsItsOwnStateAndARecreatedTabKeepsTheCappedOne() {
        // The first cap has reached both its daily limit (500 of 500) and its weekly limit (2000
        // of 2000); the second has reached neither.
        RecyclerView list = rows(new Cap(20, "Dublin Bus", 500, 2000, 500, 2000),
                new Cap(1, "City Bus", 700, 2800, 250, 1200));

        // the weekly capped row's holder, bound again to the uncapped row
        RowHolder holder = (RowHolder) list.findViewHolderForAdapterPosition(0);
        ((RecyclerViewAdapter) list.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(IdResources.currentBalDaily).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(IdResources.currentBalWeekly).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(IdResources.capping_free_travel_pill_weekly).getVisibility());

        // the system recreates the screen, as on a rotation
        LeapActivity activity = controller.recreate().get();
        await(() -> screen(activity) instanceof CappingListFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View capped = ((RecyclerView) screen(activity).getView()).getChildAt(0);
        // After recreation the capped row shows its celebration card again, rather than keeping
        // any earlier hidden state.
        assertEquals(View.VISIBLE, capped.findViewById(IdResources.celebration_card).getVisibility());
    }

    @Test
    public void noCapsShowsTheNoCappingInfoText() {
        // With no caps given, the account's cap list is left empty.
        LeapActivity activity = readAndOpenCapping();
        // An empty cap list leads to a centre-text screen instead of the list.
        await(() -> screen(activity) instanceof CenterTextFragment);

        assertEquals(app.getString(StringResources.no_capping_info_at_this_time),
                ((TextView) activity.findViewById(IdResources.center_text)).getText().toString());
    }
}
