/*
 * Shows the card's passes as a horizontal, snapping list. In onCreate the passes are taken from
 * the application's current card data. In onCreateView they are handed to PassListAdapter with a
 * click callback that opens TicketDetailsFragment for the tapped pass and reports a tag.
 * Accessibility focus on a card scrolls the list to that card.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ie.dalrano.tnfc.LeapApplication;

import java.util.ArrayList;

import app.card.model.CardInfo;
import app.card.model.Pass;
import app.cardflow.DialogUtils;
import app.pass.ui.PassListAdapter;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import app.decorations.PassItemDecoration;
import kotlin.Unit;

public class PassesFragment extends BaseFragment
{
    /**
     * Raw list from cardData.ticketRecords. It stays null when there is no card data or reading it
     * throws.
     */
    private ArrayList passes;

    /**
     * Returns Unit.INSTANCE so that it fits the adapter's click callback, which returns kotlin
     * Unit.
     */
    private Unit openTicketDetails(Pass pass)
    {
        TicketDetailsFragment fragment = TicketDetailsFragment.newInstance(pass);

        // The tag is reported before the details fragment is shown.
        reportTag(getString(StringResources.ticket_capsule));
        DialogUtils.showFragment(fragment, (AppCompatActivity) getActivity());

        return Unit.INSTANCE;
    }

    public static PassesFragment newInstance()
    {
        return new PassesFragment();
    }

    public PassesFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Any exception, such as a failed cast, is recorded in Crashlytics. The fragment then
        // carries on with passes unset.
        try {
            CardInfo cardData = ((LeapApplication) getActivity().getApplicationContext()).cardData.getValue();

            if (cardData != null) {
                this.passes = cardData.ticketRecords;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutResources.fragment_passes, container, false);

        final RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(IdResources.passes_recycler);
        // The list scrolls horizontally, not vertically, and is not reversed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        RecyclerView.Adapter mAdapter = new PassListAdapter(
            (i) -> openTicketDetails((Pass) i),
            passes);

        // PagerSnapHelper makes each fling settle on a single centred item.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);

        mRecyclerView.addItemDecoration(new PassItemDecoration());
        mRecyclerView.setAdapter(mAdapter);

        // Scroll to an item when it gains accessibility focus
        mRecyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate()
        {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host,
                View child,
                AccessibilityEvent event)
            {
                // When a card gains accessibility focus, the list scrolls to that card's adapter
                // position so the focused card is on screen.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    mRecyclerView.scrollToPosition(mRecyclerView.getChildAdapterPosition(child));
                }

                // The event is still passed to the default handling so that it gets sent.
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        return rootView;
    }
}
