/*
 * Hosts the add-tickets tab: it sets the action bar title, inflates a layout holding a child
 * container, and on every resume swaps a new AddTicketsFragment into that container. A Firebase
 * Performance trace is started in onCreate and stopped in onViewCreated, so it measures the time
 * from creation until the view exists. The host activity must be a LeapActivity that has a support
 * action bar.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.perf.metrics.Trace;

import app.card.model.AnalyticsScreen;
import com.google.firebase.perf.FirebasePerformance;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;

public class AddTicketsTabFragment extends ShowBottomBarFragment {

  private LeapApplication application;
  private Trace trace;

  public static AddTicketsTabFragment newInstance() {
    return new AddTicketsTabFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LeapActivity activity = (LeapActivity) getActivity();
    // setTitle receives the string resource id and resolves it itself.
    activity.getSupportActionBar().setTitle(StringResources.add_tickets_title);
    View v = inflater.inflate(LayoutResources.fragment_add_tickets_tab, container, false);
    return v;
  }

  /**
   * Replaces the container's content with a fresh AddTicketsFragment under the tag
   * "available-frag", in place of the list that an earlier load put on the back stack.
   */
  private void loadTicketsTab() {
    FragmentManager childFragmentManager = getChildFragmentManager();
    // Popping the earlier entry and everything above it stops each resume from stacking one more
    // list on the child back stack.
    childFragmentManager.popBackStack("available-frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    FragmentTransaction transaction = childFragmentManager.beginTransaction();
    AddTicketsFragment af = AddTicketsFragment.newInstance();
    transaction.replace(IdResources.add_tickets_fragment, af, "available-frag");
    transaction.addToBackStack("available-frag");
    transaction.commit();
    // Runs the queued pop and replace now, so the new list fragment is attached before onResume
    // returns.
    childFragmentManager.executePendingTransactions();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    trace = FirebasePerformance.startTrace(AnalyticsScreen.ADD_TICKET_TAB.getDescription());
    application = (LeapApplication) getActivity().getApplicationContext();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reload the ticket list each time the tab is shown
    loadTicketsTab();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Announce Screen Title for Talkback
    view.announceForAccessibility(getString(StringResources.add_tickets_title));
    trace.stop();
  }

}
