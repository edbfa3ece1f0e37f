/*
 * Lists the tickets in the application's availableTickets catalog as an expandable list, one group
 * per region and one child per duration, and opens BuyTicketsFragment as a dialog once a duration
 * is picked. onCreate fetches the application object, and setupTicketList, run from onCreateView,
 * reads the catalog from it. Picking a duration writes it into the catalog with
 * setSelectedDuration before the detail fragment is shown, so the catalog is the state the two
 * fragments share. Group clicks also drive expansion by hand and send accessibility announcements
 * through the list's content description.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import app.card.model.TicketCatalog;
import app.cardflow.DialogUtils;
import app.logging.Logger;
import app.pass.ui.RegionDurationAdapter;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import ie.dalrano.tnfc.LeapApplication;

/**
 * Shows the available tickets in an expandable list grouped by region.
 */

public class AddTicketsFragment extends BaseFragment {
  /**
   * Set in onCreate and read by setupTicketList, so onCreate must run before the view is built.
   */
  private LeapApplication application;
  /**
   * ticketStore and context are captured during setupTicketList and used only by the child-click
   * listener.
   */
  private TicketCatalog ticketStore;
  private Context context;

  public static AddTicketsFragment newInstance() {
    return new AddTicketsFragment();
  }

  private void setupTicketList(View listView) {
    // Only a root that is itself an ExpandableListView is wired up; any other root is returned
    // with no adapter or listeners.
    if (listView instanceof ExpandableListView) {
      ExpandableListView buyTicketList = (ExpandableListView) listView.findViewById(IdResources.tickets);
      // The click handlers map positions back to ids through getSortedRegionIds and
      // getRegionDurations, so they rely on the adapter laying out this same catalog in that
      // order.
      final RegionDurationAdapter adapter = new RegionDurationAdapter(getContext(), application.availableTickets);
      ticketStore = application.availableTickets;
      context = getContext();
      buyTicketList.setAdapter(adapter);
      buyTicketList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
          reportTag(getString(StringResources.add_ticket_select_region));

          // A region with exactly one duration is not expanded: its only duration (index 0) is
          // selected at once, e.g. a region whose duration list is [7] selects 7 and opens the
          // ticket details.
          if (adapter.getChildrenCount(groupPosition) == 1) {
            int regionId = application.availableTickets.getSortedRegionIds().get(groupPosition);
            int durationId = application.availableTickets.getRegionDurations(regionId).get(0);

            // If the catalog does not have this duration, the click does nothing further.
            if (application.availableTickets.hasDuration(durationId)) {
              application.availableTickets.setSelectedDuration(durationId);
              // Load ticket details
              BuyTicketsFragment frag = BuyTicketsFragment.newInstance(getString(StringResources.add_tickets_title));
              DialogUtils.showFragment(frag, (AppCompatActivity) getContext());
            }
          } else {
            // With more than one duration the group is toggled by hand, because returning true
            // below stops the list's own expand and collapse.
            if (buyTicketList.isGroupExpanded(groupPosition)) {
              buyTicketList.collapseGroup(groupPosition);
              Logger.tag("AddTicketsFragment ").debug("COLLAPSED Group Position >> " + groupPosition);
              // Only collapsing the first group announces the collapsed wording.
              if (groupPosition == 0) {
                buyTicketList.setContentDescription(getString(StringResources.list_collapsed_action));
                buyTicketList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
              }
            } else {
              buyTicketList.expandGroup(groupPosition);
            }
            // The description is then reset to the blank text, so the list does not keep the last
            // announcement as its description.
            buyTicketList.setContentDescription(getString(StringResources.list_blank_description));
            buyTicketList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
          }
          return true;
        }
      });
      buyTicketList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
          // e.g. groupPosition 1 and childPosition 2 pick the third duration of the second region
          // in sorted order.
          Integer regionId = ticketStore.getSortedRegionIds().get(groupPosition);
          Integer durationId = ticketStore.getRegionDurations(regionId).get(childPosition);
          if (ticketStore.hasDuration(durationId)) {
            ticketStore.setSelectedDuration(durationId);

            // Load ticket details
            BuyTicketsFragment frag = BuyTicketsFragment.newInstance(getString(StringResources.add_tickets_title));
            // context is the fragment's context from setup, and it must be an AppCompatActivity
            // for this cast and for showFragment.
            AppCompatActivity host = (AppCompatActivity) context;
            reportTag(host.getString(StringResources.add_ticket_select_duration));
            DialogUtils.showFragment(frag, host);
          }
          return true;
        }
      });
      buyTicketList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
          // Collapsing every other group leaves only the newly expanded region open.
          for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (i != groupPosition) {
              buyTicketList.collapseGroup(i);
            }
            // Expanding the first group announces the expanded wording before the description is
            // reset to blank below.
            if (groupPosition == 0) {
              Logger.tag("AddTicketsFragment ").debug("EXPANDED Group Position >> " + groupPosition);
              buyTicketList.setContentDescription(getString(StringResources.list_expanded_action));
              buyTicketList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }
          }
          buyTicketList.setContentDescription(getString(StringResources.list_blank_description));
          buyTicketList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
      });
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched here because onCreateView, which runs later in the lifecycle, builds the list from
    // application.availableTickets.
    application = (LeapApplication) getActivity().getApplication();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutResources.fragment_add_tickets, container, false);
    setupTicketList(v);
    return v;
  }
}
