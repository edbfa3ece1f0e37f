/*
 * Builds a region, duration and ticket index from participant records and answers lookups by
 * numeric region and duration ids. loadTickets groups each record by the region prefix of its
 * short name and by a hash of duration and region, fills raw maps, re-sorts after each record, and
 * finally numbers regions from 1 in sorted order. Lookups throw IllegalArgumentException for
 * unknown ids. The chosen duration sits in a static Selection field, so every catalog shares it
 * until reset clears it.
 */
package app.card.model;

import app.model.ParticipantInfo;
import app.logging.Logger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TicketCatalog {

    public static class Selection {
        /**
         * Static, so a value set through one catalog is seen by getTicketsForSelection on every
         * catalog.
         */
        public static Integer duration;
    }

    /**
     * Natural order compares the type text only, so options with the same type compare equal.
     */
    public class TicketOption implements Comparable {
        public final int id;
        public final String type, zone, fullName;
        public final double price;

        public TicketOption(int id, String type, double price, String zone,
                            String fullName) {
            this.id = id;
            this.type = type;
            this.price = price;
            this.zone = zone;
            this.fullName = fullName;
        }

        public int compareLabel(TicketOption other) {
            return this.type.compareTo(other.type);
        }

        @Override
        public int compareTo(Object other) {
            return compareLabel((TicketOption)other);
        }
    }
    /**
     * Numeric region id, starting at 1, mapped to region name. loadTickets assigns these ids after
     * its loop.
     */
    private HashMap regionNames = new HashMap();
    /**
     * Holds region name strings, which sortAll keeps ordered by regionOrder.
     */
    private List regionIds = new ArrayList();
    /**
     * Region name mapped to the regionId of the first record seen for that region.
     */
    private HashMap regionOrder = new HashMap();
    /**
     * Region name mapped to its duration ids, sorted shortest first by durationHours.
     */
    private HashMap regionTickets = new HashMap();
    /**
     * Duration id mapped to a label such as "7 days", built by formatDuration.
     */
    private HashMap durationNames = new HashMap();
    /**
     * Duration id mapped to an approximate hour count, used only to order durations.
     */
    private HashMap durationHours = new HashMap();
    /**
     * Duration id mapped to its TicketOption list, sorted by type.
     */
    private HashMap ticketsByDuration = new HashMap();

    private Selection selectedDuration = new Selection();


    /**
     * Private Methods *
     */
    private int hashId(int durationLen, String durationType,
    String durationLabel, String regionString) {
        // Because the region is part of the hash, the same duration in two regions gets two
        // different ids.
        return Objects.hash(durationLen, durationType.hashCode(),
                durationLabel.hashCode(), regionString.hashCode());
    }


    /**
     * Uses 30-day months (720) and 52-week years (8736 = 52 × 168), which is enough to put
     * durations in order. Matching ignores case, and null or unknown units give 0.
     */
    private int toHours(int len, String dtype) {
        int hours = 0;
        if (dtype == null) return hours;
        switch (dtype.toLowerCase()) {
            case "hour":
            case "hours":
                hours = len;
                break;
            case "day":
            case "days":
                hours = len * 24;
                break;
            case "week":
            case "weeks":
                hours = len * 168;
                break;
            case "month":
            case "months":
                hours = len * 720;
                break;
            case "year":
            case "years":
                hours = len * 8736;
                break;
        }
        return hours;
    }


    private String formatDuration(int len, String dtype) {
        return String.format("%d %s", len, dtype);
    }

    // Sort all the data structures
    private void sortAll() {
        // Sort all inner lists by duration
        for (Object s : regionTickets.keySet()) {
            // Duration ids sort by their durationHours value, shortest first.
            Collections.sort((List)regionTickets.get(s),
                    new Comparator() {
                public int compareIds(Integer id1, Integer id2) {
                    // Every id in these lists also has a durationHours entry, because loadTickets
                    // writes both together.
                    return ((Integer) durationHours.get(id1)).compareTo(
                            (Integer) durationHours.get(id2));
                }

                @Override
                public int compare(Object id1, Object id2) {
                    return compareIds((Integer)id1, (Integer)id2);
                }
            });
        }
        // Sort inner lists by label
        for (int id : (Set<Integer>)ticketsByDuration.keySet()) {
            // Uses TicketOption's natural order, which compares type only.
            Collections.sort((List)ticketsByDuration.get(id));
        }
        // Sort region names by queue order
        Collections.sort(regionIds, new Comparator() {
            public int compareNames(String name1, String name2) {
                // Every name in regionIds has a regionOrder entry, because loadTickets writes both
                // together.
                return ((Integer) regionOrder.get(name1)).compareTo((Integer) regionOrder.get(name2));
            }
            @Override
            public int compare(Object name1, Object name2) {
                return compareNames((String)name1, (String)name2);
            }
        });
    }

    public void setSelectedDuration(int duration) {
        // Writes the static field rather than selectedDuration, so the choice is shared across
        // instances.
        Selection.duration = duration;
    }

    /**
     * Returns a new list of regionNames keys, ordered by each region's regionId.
     */
    public List<Integer> getSortedRegionIds() {
        // A copy of the keys, so sorting it leaves regionNames untouched. Ids were assigned in
        // regionOrder order, so the result comes out in ascending id order.
        List regionIds = new ArrayList(this.regionNames.keySet());
        Collections.sort(regionIds, new Comparator() {
            public int compareIds(Integer id1, Integer id2) {
                String name1 = (String) regionNames.get(id1);
                String name2 = (String) regionNames.get(id2);
                return ((Integer) regionOrder.get(name1)).compareTo((Integer) regionOrder.get(name2));
            }

            @Override
            public int compare(Object id1, Object id2) {
                return compareIds((Integer)id1, (Integer)id2);
            }
        });
        return regionIds;
    }

    public String getDurationName(int i) {
        if (!hasDuration(i)) throw new IllegalArgumentException("Invalid duration, please use getRegionDurations " +
                        "to get a list of valid IDs");
        return (String) this.durationNames.get(i);
    }

    // Get the list of tickets for a given duration id
    public ArrayList getTicketsForDuration(int duration) {
        if (!hasDuration(duration))
            throw new IllegalArgumentException("Invalid duration, please " +
                    "use getRegionDurations to get a list of valid IDs");
        // Returns the stored list itself, so changing it changes the catalog.
        return (ArrayList)this.ticketsByDuration.get(duration);
    }

    public ArrayList getTicketsForSelection() {
        // With no selection, it concatenates every duration's list into a new list in HashMap
        // iteration order. Otherwise it delegates, which throws if the selected id is unknown.
        if (selectedDuration == null || Selection.duration == null) {
            ArrayList options = new ArrayList();
            for (List durationOptions : (Collection<List>)
                    this.ticketsByDuration.values()) {
                options.addAll(durationOptions);
            }
            return options;
        } else {
            return this.getTicketsForDuration(Selection.duration);
        }
    }

    // Get the duration IDs available in a region (region IDs start at 1)
    public List<Integer> getRegionDurations(int regionId) {
        if (!this.hasRegion(regionId))
            throw new IllegalArgumentException("Invalid region, please use " +
                "getAllRegionIDs to get a list of valid IDs");
        // Looks up the region name, then returns that region's stored duration list, sorted
        // shortest first.
        return (List) this.regionTickets.get(regionNames.get(regionId));
    }

    public String getRegionName(int id) {
        if (!this.hasRegion(id)) throw new IllegalArgumentException("Invalid region, please use getAllRegionIDs" +
                " to get a list of valid IDs");
        return (String)this.regionNames.get(id);
    }

    public boolean isEmpty() {
        // True until loadTickets has added at least one region.
        return this.regionIds.isEmpty();
    }

    public boolean hasDuration(int id) {
        return this.durationNames.containsKey(id);
    }

    public boolean hasRegion(int id) {
        return this.regionNames.containsKey(id);
    }

    public void loadTickets(List allTickets) {
        Logger.tag("pssb").log("Load Tickets called");
        if (allTickets != null) {
            for (ParticipantInfo t : (List<ParticipantInfo>) allTickets) {
                // Records without a short name or duration unit are skipped entirely.
                if (t.shortName == null || t.durationPeriodUnit == null) continue;
                // The region is the text before the first " -", e.g. "Zone A - Adult" gives "Zone
                // A". A short name without " -" is used whole.
                String[] shortNameRegionSplit = t.shortName.split(" -");
                String region = shortNameRegionSplit[0];


                String durationLabel = formatDuration(t.durationPeriod, t.durationPeriodUnit);
                int durationId = hashId(t.durationPeriod, t.durationPeriodUnit, durationLabel, region);

                // Divides by 100 for display, e.g. 250 gives 2.5.
                double price = t.price / 100.00;

                // A non-numeric key throws NumberFormatException here and stops the load partway.
                TicketOption ticketOption = new TicketOption(
                        Integer.parseInt(t.key), t.longName, price,
                        t.regionName, t.shortName);

                // Add ticket to sufficient data structures

                if (!this.regionIds.contains(region)) {
                    this.regionIds.add(region);
                    this.regionOrder.put(region, t.regionId);
                    this.regionTickets.put(region, new ArrayList());
                }

                List inner = (List) this.regionTickets.get(region);
                // A duration id is added only once, so records with the same duration and region
                // share one ticket list.
                if (!inner.contains(durationId)) {
                    inner.add(durationId);
                    this.durationNames.put(durationId, durationLabel);
                    this.durationHours.put(durationId, toHours(t.durationPeriod, t.durationPeriodUnit));
                    this.ticketsByDuration.put(durationId,
                            new ArrayList());
                }

                ((ArrayList) this.ticketsByDuration.get(durationId)).add(
                        ticketOption);

                // Re-sorting after every record keeps all lists ordered at each step, giving the
                // same result as sorting once at the end.
                sortAll();
            }

            // Each id is the region's position in the sorted regionIds plus one, so region 1 has
            // the lowest regionId.
            int n = 0;
            while (n < this.regionIds.size()) {
                this.regionNames.put(n + 1, this.regionIds.get(n));
                n++;
            }
        } else {
            Logger.tag("pssb").log("odd that we have null tickets!");
        }
    }

    public void reset() {
        // Clears only the selection; loaded regions, durations and tickets stay in place.
        this.selectedDuration = new Selection();
        Selection.duration = null;
    }
}
