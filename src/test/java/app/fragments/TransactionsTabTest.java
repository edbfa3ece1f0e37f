package app.fragments;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.launchAndRead;
import static ie.dalrano.tnfc.AppFixture.screen;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.AppFixture;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.dialogs.Leap90Dialog;
import app.resources.IdResources;

/**
 * The Transactions tab in LeapActivity after a read of the stand-in card against the stand-in
 * server: the balance card, the pass capsules and the last transactions.
 */
public class TransactionsTabTest extends AppFixture {

    /** The account's history holds top-ups of €5.00 and €7.50; the read writes two bought passes to the card. */
    private static ActivityController<LeapActivity> readCardWithPasses() {
        // The asserts read each entry's third value as an amount in cents: 500 is listed as €5.00
        // and 750 as €7.50.
        StandInServer.Account account = server.account(SERIAL);
        account.history.add(new long[]{1764583200000L, 0, 500, 0});
        account.history.add(new long[]{1764586800000L, 0, 750, 0});
        // Two pending tickets; the read puts them on the card as the two passes the capsules show.
        account.pendingTickets.add(11);
        account.pendingTickets.add(12);
        // A card balance of 1250 matches the history: 5.00 + 7.50 = 12.50.
        return launchAndRead(new StandInCard(SERIAL, 1250));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsTheBalanceOneCapsulePerPassAndOneRowPerEventNewestFirst() {
        View tab = screen(readCardWithPasses().get()).requireView();

        // 1250 on the card is shown as €12.50.
        assertEquals("€12.50", text(tab, IdResources.balance));
        RecyclerView capsules = tab.findViewById(IdResources.passes_recycler);
        assertEquals(2, capsules.getChildCount());
        assertEquals("City - 1 Day", text(capsules.getChildAt(0), IdResources.pass_name));
        assertEquals("City - 7 Day", text(capsules.getChildAt(1), IdResources.pass_name));
        // The history list is the first child of its container view, not the container itself.
        RecyclerView history = (RecyclerView) ((ViewGroup) tab.findViewById(IdResources.transaction_history_tran_hist)).getChildAt(0);
        assertEquals(4, history.getChildCount());
        // the two passes of the read are the newest events
        assertEquals("Pass: City - 7 Day", text(history.getChildAt(0), IdResources.type));
        // The pass row shows the pass price, with the same €12.50 balance as the top-up row below
        // it.
        assertEquals("€30.00", text(history.getChildAt(0), IdResources.amount));
        assertEquals("€12.50", text(history.getChildAt(0), IdResources.bal));
        assertEquals("Pass: City - 1 Day", text(history.getChildAt(1), IdResources.type));
        assertEquals("Top up", text(history.getChildAt(3), IdResources.type));
        assertEquals("€5.00", text(history.getChildAt(3), IdResources.amount));
        // The oldest top-up, counted from zero, leaves €5.00; the next one adds 7.50 to reach
        // €12.50 at row 2.
        assertEquals("€5.00", text(history.getChildAt(3), IdResources.bal));
        assertEquals("01-12-2025 10:00:00 UTC", text(history.getChildAt(3), IdResources.date));
        assertEquals("€7.50", text(history.getChildAt(2), IdResources.amount));
        assertEquals("€12.50", text(history.getChildAt(2), IdResources.bal));
    }

    @Test
    public void tappingACapsuleOpensItsDetailsWhichARecreatedScreenKeepsAndBackReturnsToTheTab() {
        ActivityController<LeapActivity> controller = readCardWithPasses();
        RecyclerView capsules = screen(controller.get()).requireView().findViewById(IdResources.passes_recycler);
        // Child 1 is the City 7 Day capsule, as the first test shows.
        capsules.getChildAt(1).performClick();
        // Waits until the details screen has replaced the tab.
        await(() -> screen(controller.get()) instanceof TicketDetailsFragment);
        // the system recreates the screen, as on a rotation: the details stay
        LeapActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof TicketDetailsFragment);

        View details = screen(activity).requireView();
        assertEquals("City - 7 Day", text(details, IdResources.ticket_title));
        RecyclerView rows = details.findViewById(IdResources.ticket_expanded_info);
        // Row 0 of the details list is not checked; rows 1 and 2 hold the price and the start
        // state.
        assertEquals("Price", text(rows.getChildAt(1), IdResources.attribute_row_label));
        assertEquals("€30.00", text(rows.getChildAt(1), IdResources.attribute_row_value));
        assertEquals("Not started", text(rows.getChildAt(2), IdResources.attribute_row_value));

        // Back through the dispatcher, as the system back button would, pops the details and shows
        // the tab again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof TransactionsFragment);
    }

    @Test
    public void tfi90InfoButtonOpensTheDialogWithTheBannerTexts() {
        StandInServer.Account account = server.account(SERIAL);
        account.bcfActive = true;
        // 3600 seconds remaining is shown as 60 minutes: 3600 / 60 = 60.
        account.bcfSecondsRemaining = 3600;
        LeapActivity activity = launchAndRead(new StandInCard(SERIAL, 1250)).get();

        screen(activity).requireView().findViewById(ie.dalrano.tnfc.R.id.info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog belongs to the balance fragment inside the tab, so it is looked up in that
        // fragment's child manager.
        Fragment balance = screen(activity).getChildFragmentManager().findFragmentById(IdResources.balance_fragment_tran_hist);
        View dialog = ((Leap90Dialog) balance.getChildFragmentManager().findFragmentByTag("Leap90Dialog")).requireView();
        assertEquals("TFI 90 qualified", text(dialog, IdResources.title));
        assertEquals("TFI 90 qualified, 60 minutes remaining", text(dialog, IdResources.message));
        assertEquals("OK", text(dialog, IdResources.button1));
        dialog.findViewById(IdResources.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK removes the dialog fragment from that manager once the looper has run.
        assertNull(balance.getChildFragmentManager().findFragmentByTag("Leap90Dialog"));
    }

    @Test
    public void cardWithNoPassesShowsNoCapsulesAndEveryHistoryRow() {
        StandInServer.Account account = server.account(SERIAL);
        // Three top-ups of 20, 30 and 50 cents, which add up to the card's 100, shown as €1.00.
        account.history.add(new long[]{1764583200000L, 0, 20, 0});
        account.history.add(new long[]{1764586800000L, 0, 30, 0});
        account.history.add(new long[]{1764590400000L, 0, 50, 0});
        View tab = screen(launchAndRead(new StandInCard(SERIAL, 100)).get()).requireView();
        // Runs pending main-looper tasks before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("€1.00", text(tab, IdResources.balance));
        // Checked on the adapter, so the list is shown to hold no items at all, not merely no
        // laid-out views.
        assertEquals(0, ((RecyclerView) tab.findViewById(IdResources.passes_recycler)).getAdapter().getItemCount());
        RecyclerView history = (RecyclerView) ((ViewGroup) tab.findViewById(IdResources.transaction_history_tran_hist)).getChildAt(0);
        assertEquals(3, history.getChildCount());
        // Newest first: the last entry added, 50 cents, heads the list.
        assertEquals("€0.50", text(history.getChildAt(0), IdResources.amount));
        assertEquals("€0.30", text(history.getChildAt(1), IdResources.amount));
        assertEquals("€0.20", text(history.getChildAt(2), IdResources.amount));
    }
}
