/*
 * Shows one pass in detail: an icon chosen from its status, operator and zone, its product name as
 * the title, and a list of labelled rows. newInstance stores the pass in the arguments.
 * onCreateView reads the pass back, picks the icon and fills a RecyclerView with the rows from
 * buildDetailRows. buildDetailRows formats each label's value through formatDate, getRemainingText
 * and formatDuration. A performance trace starts in onCreateView and stops in onViewCreated, so it
 * spans the building of the view.
 */
package app.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.metrics.Trace;

import ie.dalrano.tnfc.Activities.LeapActivity;

import app.card.model.AnalyticsScreen;
import app.card.model.Pass;
import app.cardflow.CardLabels;
import adapters.RecyclerViewAdapter;
import app.resources.DrawableResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import app.ticket.rows.TicketRow;

import com.google.firebase.perf.FirebasePerformance;
import app.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TicketDetailsFragment extends HideBottomBarFragment
{
    /**
     * Set by newInstance, which also keeps it in the arguments, and read back from them in
     * onCreateView, so a recreated fragment still has it.
     */
    public Pass ticket;
    /**
     * Sets the order of the detail rows. Each label must match a case in buildDetailRows exactly,
     * or its row shows "-".
     */
    public String[] columnLabels = { "Operator", "Price", "Status", "Issue Date", "Start Date", "Expiry Date", "Activation Date", "Duration", "Remaining", "Origin", "Destination", "Service" };
    /**
     * Started in onCreateView and stopped in onViewCreated, which always runs after it.
     */
    private Trace detailsTrace;

    /**
     * The zone colours are tested in order: green, blue, orange, red, yellow. The first resource
     * string contained in the product name wins; a name containing both the green and red strings
     * gets the green icon. A null name, or one with no match, gets the default bus icon.
     */
    private Drawable getZoneIcon(String zone)
    {
        if (zone == null) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_default, null);
        }

        if (zone.contains(getResources().getString(StringResources.green_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_green_zone, null);
        }

        if (zone.contains(getResources().getString(StringResources.blue_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_blue_zone, null);
        }

        if (zone.contains(getResources().getString(StringResources.orange_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_orange_zone, null);
        }

        if (zone.contains(getResources().getString(StringResources.red_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_red_zone, null);
        }

        if (zone.contains(getResources().getString(StringResources.yellow_zone))) {
            return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_yellow_zone, null);
        }

        return ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_bus_default, null);
    }

    /**
     * Whole hours are floored and the minutes left over are rounded up. 5,400,000 ms gives 1 hour
     * and ceil(90 - 60) = 30, so "1 hours 30 minutes". 3,599,000 ms gives 0 hours and ceil(59.98)
     * = 60, which becomes "1 hours". 7,200,000 ms gives 2 hours and 0 minutes, so "2 hours".
     */
    public static String formatDuration(double millis)
    {
        int hours = (int) Math.floor((millis / 3600000.0));
        int minutes = (int) Math.ceil(((millis / 60000.0) - (hours * 60)));

        if (minutes == 60) {
            return (hours + 1) + " hours";
        } else if (minutes == 0) {
            return hours + " hours";
        } else {
            return hours + " hours " + minutes + " minutes";
        }
    }

    /**
     * The pass is set directly and also stored in the arguments; putSerializable requires Pass to
     * be Serializable.
     */
    public static TicketDetailsFragment newInstance(Pass ticket)
    {
        TicketDetailsFragment fragment = new TicketDetailsFragment();
        fragment.ticket = ticket;
        Bundle args = new Bundle();
        args.putSerializable("ticket", ticket);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        detailsTrace = FirebasePerformance.startTrace(AnalyticsScreen.TICKET_DETAILS.getDescription());
        // getArguments() is non-null only when the fragment was made through newInstance.
        ticket = (Pass) getArguments().getSerializable("ticket");
        View rootView = inflater.inflate(LayoutResources.fragment_expanded_ticket_info, container, false);
        ImageView passIcon = (ImageView) rootView.findViewById(IdResources.pass_icon);
        ((LeapActivity) getActivity()).getSupportActionBar().setTitle(getTitleText());
        Drawable icon;

        // ACTIVE, EXPIRES_TODAY, NO_EXPIRY and INACTIVE count as usable. Any other status,
        // including null, takes the expired branch.
        if ((ticket.getStatus() != Pass.PassStatus.ACTIVE)
            && (ticket.getStatus() != Pass.PassStatus.EXPIRES_TODAY)
            && (ticket.getStatus() != Pass.PassStatus.NO_EXPIRY)
            && (ticket.getStatus() != Pass.PassStatus.INACTIVE)) { // not active
            // The expired bus icon is the default, and TRAM, RAIL and MULTI replace it.
            icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_bus_expired, null);

            if (ticket.operatorType == Pass.OperatorType.TRAM) {
                icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_tram_expired, null);
            } else if (ticket.operatorType == Pass.OperatorType.RAIL) {
                icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_rail_expired, null);
            } else if (ticket.operatorType == Pass.OperatorType.MULTI) {
                icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_multioperator_expired, null);
            }
        } else { // Active
            // The zone icon applies only to operators other than TRAM, RAIL and MULTI, whose own
            // icons replace it.
            icon = getZoneIcon(ticket.productType);

            if (ticket.operatorType == Pass.OperatorType.TRAM) {
                icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_tram, null);
            } else if (ticket.operatorType == Pass.OperatorType.RAIL) {
                icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_rail, null);
            } else if (ticket.operatorType == Pass.OperatorType.MULTI) {
                icon = ResourcesCompat.getDrawable(getResources(), DrawableResources.ic_ticket_multioperator, null);
            }
        }

        passIcon.setImageDrawable(icon);
        TextView ticketTitle = (TextView) rootView.findViewById(IdResources.ticket_title);
        ticketTitle.setText(ticket.productType);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(IdResources.ticket_expanded_info);
        Context context = rootView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Runs after ticket has been read from the arguments, which buildDetailRows needs.
        ArrayList rowList = buildDetailRows();
        RecyclerView.Adapter mAdapter = new RecyclerViewAdapter(rowList, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The same title as the action bar is announced to accessibility services.
        view.announceForAccessibility(getTitleText());
        detailsTrace.stop();
    }

    /**
     * Builds one TicketRow per label, in columnLabels order. Origin, Destination, Service and
     * Operator read ticket fields that must not be null, because the final check calls
     * value.equals on each result.
     */
    public ArrayList buildDetailRows()
    {
        ArrayList rowList = new ArrayList<>(); // Generate the data for the ticket rows
        String value = "";

        for (String label : columnLabels) {

            switch (label) {
                case "Origin":
                    value = ticket.journeyOrigin;
                    break;
                case "Destination":
                    value = ticket.journeyDestination;
                    break;
                case "Remaining":
                    value = getRemainingText();
                    break;
                case "Issue Date":
                    value = formatDate(ticket.issueDate);
                    break;
                case "Start Date":
                    value = formatDate(ticket.startDate);
                    break;
                case "Expiry Date":
                    value = formatDate(ticket.expiryDate);
                    break;
                case "Activation Date":
                    // This exact activation string is treated as no activation date, so the row
                    // shows "-".
                    if (ticket.activationDate.equals("(0) 01-01-1997 00:00:00 UTC")) {
                        value = "";
                    } else {
                        value = formatDate(ticket.activationDate);
                    }
                    break;
                case "Duration":
                    // Duration codes 1 to 6 map to minutes up to years. For example, code 3 with
                    // value 7 gives "7 days". A value of -10 gives "-10 days", which the check
                    // below turns into "-", and unknown codes give "-".
                    switch (ticket.durationType) {
                        case 1:
                            value = ticket.durationValue + " minutes";
                            break;
                        case 2:
                            value = ticket.durationValue + " hours";
                            break;
                        case 3:
                            value = ticket.durationValue + " days";
                            break;
                        case 4:
                            value = ticket.durationValue + " weeks";
                            break;
                        case 5:
                            value = ticket.durationValue + " months";
                            break;
                        case 6:
                            value = ticket.durationValue + " years";
                            break;
                        default:
                            value = "";
                            break;
                    }
                    break;
                case "Service":
                    value = ticket.extraInfo;
                    break;
                case "Status":
                    Pass.PassStatus status = ticket.getStatus();
                    // A null status shows "-". ACTIVE and NO_EXPIRY both display as "Active".
                    if (status == null) {
                        value = "";
                        break;
                    }
                    switch (status) {
                        case ACTIVE:
                        case NO_EXPIRY:
                            value = "Active";
                            break;

                        case BLOCKED:
                            value = "Blocked";
                            break;

                        case EXPIRED:
                            value = "Expired";
                            break;

                        case INACTIVE:
                            value = "Not started";
                            break;

                        case EXPIRES_TODAY:
                            value = "Expires today";
                            break;

                        case ERROR:
                            value = "Could not calculate";
                            break;

                        case CONSUMED:
                            value = "Consumed";
                            break;
                        default:
                            value = "";
                    }
                    break;
                case "Operator":
                    // Any owner containing "Shared" is shown as "Multi operator".
                    if (ticket.owner.contains("Shared")) {
                        value = "Multi operator";
                    } else {
                        value = ticket.owner;
                    }
                    break;
                case "Price":
                    // The euro sign means this value is never empty, so it is never replaced by
                    // "-".
                    value = "€" + CardLabels.INSTANCE.formatPrice(ticket.issuePrice);
                    break;
                default:
                    value = "";
                    break;
            }
            // An empty value and "-10", alone or with a unit, are shown as "-".
            if (value.equals("") || value.equals("-10") || value.startsWith("-10 ")) {
                value = "-";
            }

            rowList.add(new TicketRow(label, value, 0.45F, 0.5F));
        }

        return rowList;
    }

    /**
     * Formats a given ticket date into the appropriate form to be used in the Ticket Info section in UI
     * @param date : a ticket date string
     * @return a formatted date as a string in the format dd/MM/yyyy - HH:mm, or "-" if it cannot be parsed
     */
    public String formatDate(String date)
    {
        String dateString = null;

        Date parsedDate = Pass.parseTicketDate(date);

        if (parsedDate == null) {
            dateString = "-";
        } else {
            // SimpleDateFormat uses the default locale and time zone, so the shown time follows
            // the device's zone.
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
            Logger.tag("date format").log(displayFormat.format(parsedDate));
            dateString = displayFormat.format(parsedDate);
        }

        return dateString;
    }

    /**
     * Shared by the action bar title and the accessibility announcement.
     */
    public String getTitleText()
    {
        return getString(StringResources.view_ticket_information);
    }

    /**
     * Product class 3 uses daysUntilExpiry: more than 1 gives "N days", and 0 or less gives "-". A
     * value of exactly 1 gives the exact time left through formatDuration.
     */
    public String getRemainingText()
    {
        if (ticket.productClass == 3) {
            if (ticket.daysUntilExpiry > 1) {
                return ticket.daysUntilExpiry + " days";
            } else {
                if (ticket.daysUntilExpiry > 0) { // Else if it's less than a day too
                    // Both dates must parse here, since they are used without a null check.
                    Date start = Pass.parseTicketDate(ticket.startDate);
                    Date end = Pass.parseTicketDate(ticket.expiryDate);
                    Date now = new Date();

                    // Once the pass has started, the time is counted from now to expiry; before it
                    // starts, the full span from start to expiry is shown. For example, a started
                    // pass expiring in 5,400,000 ms shows "1 hours 30 minutes".
                    if (start.before(now)) {
                        return formatDuration(end.getTime() - now.getTime());
                    } else {
                        return formatDuration(end.getTime() - start.getTime());
                    }
                } else {
                    return "-";
                }
            }
        } else {
            // Coupon passes show their balance, whatever their dates.
            if (ticket.couponsIssued > 0) {
                return ticket.couponBalance + " coupons";
            } else if (ticket.activationDate.equals("(0) 01-01-1997 00:00:00 UTC") || ticket.durationValue == -10) {
                return "-";
            } else {
                Date now = new Date();
                double millis = ticket.getEndDate().getTime() - now.getTime();
                // Days left more than 1 gives "N days", exactly 1 gives the hours and minutes from
                // millis, and 0 or less gives "-".
                int days = Pass.daysBetween(now, ticket.getEndDate());

                if (days > 1) {
                    return days + " days";
                } else if (days > 0) { // Else if it's less than a day too
                    return formatDuration(millis);
                } else {
                    return "-";
                }
            }
        }
    }
}
