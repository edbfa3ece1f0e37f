/*
 * Lists the passes of the card in cardData, one TicketItem row each, through RecyclerViewAdapter.
 * Each row carries its index in the pass list, and a tap returns that index to onTicketClick.
 * onTicketClick looks the pass up again in the same list to open its details.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapters.RecyclerViewAdapter;
import app.card.model.Pass;
import app.cardflow.DialogUtils;
import app.resources.DrawableResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import app.ticket.rows.RowItem;
import app.ticket.rows.TicketItem;
import ie.dalrano.tnfc.LeapApplication;

/**
 * The drawer's ticket information: a row for each pass on the card, in the card data's order.
 * Tapping one opens its details.
 */
public class TicketsFragment extends BaseScreenFragment implements TicketItem.OnTicketClickListener {

    /**
     * Kept so a tapped row's position can be mapped back to its pass. It points at the card's own
     * ticketRecords list.
     */
    private ArrayList<Pass> passes;

    public static TicketsFragment newInstance() {
        return new TicketsFragment();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.CORE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_view_tickets, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(StringResources.view_tickets));

        // Read once per view creation, so a later card read shows up only when the view is made
        // again.
        passes = ((LeapApplication) getActivity().getApplication()).cardData.getValue().ticketRecords;
        ArrayList<RowItem> rows = new ArrayList<>();
        // The loop index is the row's position, and the click listener gets it back unchanged.
        for (int i = 0; i < passes.size(); i++) {
            Pass pass = passes.get(i);
            // Example: a tram pass at index 2 becomes a row with the tram icon, the tram
            // announcement and position 2.
            rows.add(new TicketItem(pass.productType, Pass.extractDateText(pass.issueDate),
                    Pass.extractDateText(pass.expiryDate), icon(pass), i, this, announcement(pass)));
        }

        RecyclerView list = view.findViewById(IdResources.tickets_ls);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The RecyclerView itself is passed so each row's bind can reach its list.
        list.setAdapter(new RecyclerViewAdapter(rows, list));
        return view;
    }

    @Override
    public void onTicketClick(int position) {
        // The tag is sent before the details screen opens.
        reportTag(getString(StringResources.view_ticket_information));
        // Opened as a nested screen, so back returns to this list.
        DialogUtils.showNested(TicketDetailsFragment.newInstance(passes.get(position)), (AppCompatActivity) getActivity());
    }

    private Drawable icon(Pass pass) {
        // The bus icon is the default for any operator type not matched below.
        int id = DrawableResources.ic_ticket_bus;
        if (pass.operatorType == Pass.OperatorType.TRAM) {
            id = DrawableResources.ic_ticket_tram;
        } else if (pass.operatorType == Pass.OperatorType.RAIL) {
            id = DrawableResources.ic_ticket_rail;
        } else if (pass.operatorType == Pass.OperatorType.MULTI) {
            id = DrawableResources.ic_ticket_multioperator;
        }
        // A null theme loads the drawable without theme attributes.
        return ResourcesCompat.getDrawable(getResources(), id, null);
    }

    private String announcement(Pass pass) {
        // Falls back to the bus text the same way the icon does, so icon and announcement always
        // match.
        int id = StringResources.ticket_announcement_bus;
        if (pass.operatorType == Pass.OperatorType.TRAM) {
            id = StringResources.ticket_announcement_tram;
        } else if (pass.operatorType == Pass.OperatorType.RAIL) {
            id = StringResources.ticket_announcement_rail;
        } else if (pass.operatorType == Pass.OperatorType.MULTI) {
            id = StringResources.ticket_announcement_multi_operator;
        }
        return getString(id);
    }
}
