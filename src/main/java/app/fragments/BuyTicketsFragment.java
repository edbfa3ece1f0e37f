/*
 * Lists the tickets that can be bought as rows of a RecyclerView and hands a tapped ticket to the
 * shared TicketPurchaseController singleton for payment. The ticket catalog is read from the
 * application object when the view is built. Each option becomes a BuyTicketItem with a price
 * string and a zone icon picked from its type text, placed after one leading PaddingItem. The
 * controller's receiver is registered in onResume and unregistered in onPause. A resume after an
 * expired session clears dialogs and sends the controller home, and onDestroy resets the shared
 * catalog and clears the controller and client dialogs.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.RecyclerViewAdapter;
import app.card.model.CardInfo;
import app.card.model.TicketCatalog;
import app.cardflow.TicketPurchaseController;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import app.ticket.rows.BuyTicketItem;
import app.ticket.rows.PaddingItem;
import app.ticket.rows.PurchaseHost;
import app.resources.DimenResources;
import app.resources.DrawableResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import java.util.ArrayList;

public class BuyTicketsFragment extends HideBottomBarFragment implements BuyTicketItem.OnBuyTicketListener {
    public String pageTitle;
    /**
     * Set in onCreateView from the application's availableTickets, and read by buildItems, so
     * buildItems can only work after onCreateView has assigned it.
     */
    TicketCatalog ticketData;


    /**
     * Checks whether the option's type text contains each localized zone name in turn: green,
     * blue, orange, red, yellow. The first match wins, so a type naming two zones gets the earlier
     * icon, and a type naming none gets the default bus icon.
     */
    private Drawable zoneIcon(TicketCatalog.TicketOption ticketOption) {
        String type = ticketOption.type;

        if (type.contains(getResources().getString(StringResources.green_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_green_zone, null);
        } else if (type.contains(getResources().getString(StringResources.blue_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_blue_zone, null);
        } else if (type.contains(getResources().getString(StringResources.orange_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_orange_zone, null);
        } else if (type.contains(getResources().getString(StringResources.red_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_red_zone, null);
        } else if (type.contains(getResources().getString(StringResources.yellow_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_yellow_zone, null);
        } else {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_default, null);
        }
    }

    /**
     * The title travels in the arguments bundle under "pageTitle", so onCreateView can read it
     * back even when the system recreates the fragment.
     */
    public static BuyTicketsFragment newInstance(String pageTitle) {
        BuyTicketsFragment fragment = new BuyTicketsFragment();
        Bundle args = new Bundle();
        args.putString("pageTitle", pageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The catalog is taken fresh from the application each time the view is built. The
        // controller is then pointed at this activity, and onResume and onDestroy later reach the
        // application through that stored activity field.
        ticketData = ((LeapApplication) getActivity().getApplication()).availableTickets;

        // Set reference to current activity
        TicketPurchaseController.INSTANCE.setActivity(getActivity());

        View view = inflater.inflate(LayoutResources.fragment_buy_tickets, container, false);

        // Also fills the field that getPageTitle returns, which onViewCreated announces for
        // accessibility after this method has run.
        pageTitle = getArguments().getString("pageTitle");
        ((LeapActivity) getActivity()).getSupportActionBar().setTitle(pageTitle);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(IdResources.tickets_ex);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The list mixes PaddingItem and BuyTicketItem rows, so it is a raw ArrayList handed to
        // the shared RecyclerViewAdapter.
        ArrayList items = buildItems();
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(items, recyclerView);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The application is reached through the activity the controller stored in onCreateView
        // rather than through getActivity().
        TicketPurchaseController INSTANCE = TicketPurchaseController.INSTANCE;
        LeapApplication app = (LeapApplication) INSTANCE.activity.getApplication();

        // Reset ticket data
        app.availableTickets.reset();

        // Dismiss all dialogs
        INSTANCE.cancelDialogs();

        // The client's dialog is cancelled, which also runs any cancel listener before dismissing.
        // The reference is then cleared, so later checks here and in onResume find no dialog.
        Dialog leapClientDialog = app.leapClient.dialog;
        if (leapClientDialog != null && leapClientDialog.isShowing()) {
            app.leapClient.dialog.cancel();
            app.leapClient.dialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the controller's receiver
        TicketPurchaseController.INSTANCE.unregisterReceiver(getActivity());

        // Dismiss all dialogs attached to this activity
        TicketPurchaseController.INSTANCE.dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();

        TicketPurchaseController INSTANCE = TicketPurchaseController.INSTANCE;
        INSTANCE.registerReceiver(getActivity());
        // Runs only when the activity both recorded a pause time and flagged the session as
        // expired. The client dialog is then dismissed and released and the controller's dialogs
        // are cancelled. The receiver registered just above is unregistered again, and the
        // controller returns to home.
        if (((LeapActivity) getActivity()).pausedAt != null && ((LeapActivity) getActivity()).sessionExpired) {
            LeapApplication app = (LeapApplication) INSTANCE.activity.getApplication();

            Dialog leapClientDialog = app.leapClient.dialog;
            if (leapClientDialog != null && leapClientDialog.isShowing()) {
                app.leapClient.dialog.dismiss();
                app.leapClient.dialog = null;
            }

            INSTANCE.cancelDialogs();
            INSTANCE.unregisterReceiver(getActivity());
            INSTANCE.returnToHome();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getPageTitle returns the field filled in onCreateView, which runs before onViewCreated.
        view.announceForAccessibility(getPageTitle());
    }

    /**
     * Builds rows in display order: one PaddingItem made from 0 and the spacer_large dimension,
     * then one BuyTicketItem per option in the order getTicketsForSelection returns them.
     */
    public ArrayList buildItems() {
        // Get available tickets menu
        ArrayList<TicketCatalog.TicketOption> tickets = ticketData.getTicketsForSelection();

        ArrayList items = new ArrayList();
        // getDimension gives pixels as a float, and Math.round turns it into whole pixels, for
        // example 31.5 becomes 32.
        float initialPadding = getContext().getResources().getDimension(DimenResources.spacer_large);
        items.add(new PaddingItem(0, Math.round(initialPadding)));

        for (int i = 0; i < tickets.size(); i++) {
            TicketCatalog.TicketOption item = tickets.get(i);
            Drawable icon = zoneIcon(item);
            // The price uses String.format with the default locale and two decimals behind a euro
            // sign. A price of 2.5 gives "€2.50", or "€2,50" in a locale with a comma separator.
            // The option id and this fragment are passed, so onBuyTicket receives the id of the
            // tapped row.
            items.add(new BuyTicketItem(item.type, item.zone, "\u20ac" + String.format("%.2f", item.price), icon,  (item.id), this));
        }

        return items;
    }

    public String getPageTitle(){
        return pageTitle;
    }

    /**
     * A tap on a ticket row: the purchase dialogs open over this screen, with the stored payment
     * card when the card has one.
     */
    @Override
    public void onBuyTicket(int ticketId) {
        // The card's stored-pass-code flag and suffix come from the application's current cardData
        // value. PurchaseHost binds the chosen ticket id to this fragment before the controller
        // opens its prompt.
        CardInfo card = ((LeapApplication) getActivity().getApplication()).cardData.getValue();
        TicketPurchaseController.INSTANCE.setCardManager(new PurchaseHost(this, ticketId));
        TicketPurchaseController.INSTANCE.promptForPayment(card.hasStoredPassCode, card.pcSuffix);
    }
}
