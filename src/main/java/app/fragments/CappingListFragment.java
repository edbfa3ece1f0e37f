/*
 * Shows one capping row per participant taken from the application's capping live data, with each
 * amount divided by 100 before display. isCapped is read back from the arguments in onCreate and
 * passed unchanged to every row. A Firebase Performance trace is started in onCreate and stopped
 * in onViewCreated, timing the screen until its view exists.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import adapters.RecyclerViewAdapter;
import app.card.model.AnalyticsScreen;
import app.card.model.PurseCapCalculator;
import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;
import app.ticket.rows.CappingInfoItem;
import app.resources.LayoutResources;
import app.resources.StringResources;

import java.util.ArrayList;

public class CappingListFragment extends ShowBottomBarFragment {
    LeapApplication app;
    /**
     * Reassigned from the arguments in onCreate, so it holds the argument value by the time
     * buildCappingItems runs from onCreateView.
     */
    boolean isCapped;

    private Trace cappingTrace;

    private ArrayList buildCappingItems() {

        ArrayList items =  new ArrayList();
        // When the live data holds no list yet, the screen gets an empty list instead of reaching
        // the loop.
        if (app.cappingInfo.getLiveData().getValue() == null) {
            return new ArrayList();
        }

        for (PurseCapCalculator.ParticipantCap item :  app.cappingInfo.getLiveData().getValue()) {
            // Amounts are held as whole hundredths, and dividing by 100.0 gives doubles, for
            // example a daily balance of 250 becomes 2.5. The same conversion applies to both caps
            // and the weekly balance.
            double dailyBalance = item.getDailyBalance() / 100.0;
            double weeklyBalance = item.getWeeklyBalance() / 100.0;
            double dailyCap = item.getDailyCap() / 100.0;
            double weeklyCap = item.getWeeklyCap() / 100.0;

            items.add(new CappingInfoItem(item.getParticipantId(), item.getParticipantName(), dailyCap, weeklyCap, dailyBalance, weeklyBalance, isCapped));
        }

        return items;
    }

    /**
     * isCapped is kept in the arguments too, so a recreated instance holds it.
     */
    public static CappingListFragment newInstance(boolean isCappedVariable) {
        CappingListFragment fragment = new CappingListFragment();
        fragment.isCapped = isCappedVariable;
        Bundle args = new Bundle();
        args.putBoolean("isCapped", isCappedVariable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stopped in onViewCreated, so the trace spans from fragment creation to a created view.
        cappingTrace = FirebasePerformance.startTrace(AnalyticsScreen.CAPPING_TAB.getDescription());

        // The application object supplies the capping live data read by buildCappingItems.
        app = (LeapApplication) getActivity().getApplicationContext();
        isCapped = getArguments().getBoolean("isCapped");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_capping_list, container, false);
        ((LeapActivity)getActivity()).getSupportActionBar().setTitle(StringResources.capping_information);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The list is set up only when the inflated layout's root is itself a RecyclerView.
            // Otherwise the view is returned with no adapter.
            RecyclerView recyclerView = (RecyclerView) view;
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            ArrayList items = buildCappingItems();
            RecyclerViewAdapter adapter = new RecyclerViewAdapter(items, recyclerView);
            recyclerView.setAdapter(adapter);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.announceForAccessibility(getString(StringResources.capping_information));

        // Stop the capping trace started in onCreate
        cappingTrace.stop();
    }
}
