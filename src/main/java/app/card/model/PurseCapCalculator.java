/*
 * Computes each participant's daily and weekly cap balances from card name-value pairs and
 * publishes them as a priority-sorted list through LiveData. processNvp takes every capping pair:
 * six fixed keys set the region flag, scheme value and period-start text for each period, and all
 * other keys are stored per region index as an owner and an accumulating value in the daily or
 * weekly map. updateCaps groups those accumulators by owner, builds one ParticipantCap per
 * settings entry, fills a balance only when that period's region flag is 1 and its start falls in
 * the reset window, and posts the sorted list. All pairs must reach processNvp before updateCaps,
 * which reads whatever state has built up.
 */
package app.card.model;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

import app.model.CapSettings;
import app.cardflow.NvpValueReader;
import app.nvp.NameValuePair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class PurseCapCalculator {
    //CAP settings
    private int dailyCappingRegion;
    private int weeklyCappingRegion;
    private int dailyAccumulatingScheme;
    private int weeklyAccumulatingScheme;
    private String dailyPeriodStart;
    private String weeklyPeriodStart;
    /**
     * Maps the region index, the digit ending each accumulator key, to its CapAccumulator;
     * insertion order decides which region wins when two share an owner in buildCapTotals.
     */
    private Map dailyCaps = new LinkedHashMap();
    private Map weeklyCaps = new LinkedHashMap();
    /**
     * Starts as an empty list, so isPending reports true until updateCaps posts a non-empty
     * result.
     */
    private MutableLiveData<List<ParticipantCap>> capsLiveData = new MutableLiveData<>(Collections.emptyList());

    private enum CapPeriod {
        DAILY,
        WEEKLY
    }

    /**
     * Owner and value arrive as separate pairs, so both start null and fill in whichever order
     * they come.
     */
    private static final class CapAccumulator {
        private Integer accumulatingValue;
        private Integer owner;

        public CapAccumulator(Integer owner, Integer accumulatingValue) {
            this.owner = owner;
            this.accumulatingValue = accumulatingValue;
        }

        public final Integer getAccumulatingValue() {
            return this.accumulatingValue;
        }

        public final Integer getOwner() {
            return this.owner;
        }

        public final void setAccumulatingValue(Integer accumulatingValue) {
            this.accumulatingValue = accumulatingValue;
        }

        public final void setOwner(Integer owner) {
            this.owner = owner;
        }
    }

    /**
     * One owner's totals; a side stays null when no region of that period names the owner.
     */
    private static final class CapTotals {
        private Integer dailyTotal;
        private Integer weeklyTotal;

        public CapTotals(Integer dailyTotal, Integer weeklyTotal) {
            this.dailyTotal = dailyTotal;
            this.weeklyTotal = weeklyTotal;
        }

        public final Integer getDailyTotal() {
            return this.dailyTotal;
        }

        public final Integer getWeeklyTotal() {
            return this.weeklyTotal;
        }

        public final void setDailyTotal(Integer dailyTotal) {
            this.dailyTotal = dailyTotal;
        }

        public final void setWeeklyTotal(Integer weeklyTotal) {
            this.weeklyTotal = weeklyTotal;
        }
    }

    public static final class ParticipantCap implements Comparable {
        private int dailyBalance;
        private int dailyCap;
        private int participantId;
        private int priority;
        private Integer profile;
        private int weeklyBalance;
        private int weeklyCap;
        private String participantName = "";


        /**
         * Copies limits and priority from the settings, whose fields must be non-null since they
         * are unboxed here; the balances stay 0 until buildCap sets them.
         */
        public ParticipantCap(CapSettings cap) {
            this.participantName = "";
            this.participantId = cap.participantId.intValue();
            this.participantName = cap.participantName;
            this.dailyCap = cap.dailyCap.intValue();
            this.weeklyCap = cap.weeklyCap.intValue();
            this.priority = cap.priority.intValue();
        }

        public final int getDailyBalance() {
            return this.dailyBalance;
        }

        public final int getDailyCap() {
            return this.dailyCap;
        }

        public final int getParticipantId() {
            return this.participantId;
        }

        public final String getParticipantName() {
            return this.participantName;
        }

        public final int getWeeklyBalance() {
            return this.weeklyBalance;
        }

        public final int getWeeklyCap() {
            return this.weeklyCap;
        }

        public final void setDailyBalance(int dailyBalance) {
            this.dailyBalance = dailyBalance;
        }

        public final void setWeeklyBalance(int weeklyBalance) {
            this.weeklyBalance = weeklyBalance;
        }

        @Override // java.lang.Comparable
        public int compareTo(Object obj) {
            // Ascending by priority, so sorted lists put the lowest number first; this object
            // ranks before any object that is not a ParticipantCap.
            if (obj instanceof ParticipantCap) {
                return Integer.compare(this.priority, ((ParticipantCap) obj).priority);
            }
            return -1;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("PARTICIPANT_NAME: " + this.participantName + "\n");
            sb.append("PROFILE: " + this.profile + "\n");
            sb.append("PARTICIPANT_ID: " + this.participantId + "\n");
            sb.append("DAILY_CAP: " + this.dailyCap + "\n");
            sb.append("WEEKLY_CAP: " + this.weeklyCap + "\n");
            sb.append("DAILY_BAL: " + this.dailyBalance + "\n");
            sb.append("WEEKLY_BAL: " + this.weeklyBalance + "\n");
            sb.append("PRIORITY: " + this.priority + "\n");
            return sb.toString();
        }
    }

    /**
     * Each balance is set only when isInPeriod passes, so a region flag other than 1, no
     * period-start text or a start outside the window leaves it at 0. The daily window runs from
     * one day before capResetDaily up to it, with the reset read as epoch milliseconds; the weekly
     * window is the week before capResetWeekly. Example: daily flag 1, a start six hours before
     * the reset and an owner total of 420 for participant 7 give a daily balance of 420.
     */
    private final ParticipantCap buildCap(CapSettings settings, CapTotals totals) {
        Integer weeklyTotal;
        ParticipantCap cap = new ParticipantCap(settings);
        int dailyRegion = this.dailyCappingRegion;
        LocalDateTime dailyStart = parsePeriodStart(this.dailyPeriodStart);
        LocalDateTime dailyFrom = new LocalDateTime(settings.capResetDaily.longValue()).minusDays(1);
        LocalDateTime dailyReset = new LocalDateTime(settings.capResetDaily.longValue());
        if (isInPeriod(dailyRegion, dailyStart, dailyFrom, dailyReset)) {
            cap.setDailyBalance(resolveValue(settings.participantId.intValue(), this.dailyAccumulatingScheme, totals == null ? null : totals.getDailyTotal()));
        }
        int weeklyRegion = this.weeklyCappingRegion;
        LocalDateTime weeklyStart = parsePeriodStart(this.weeklyPeriodStart);
        LocalDateTime weeklyFrom = new LocalDateTime(settings.capResetWeekly.longValue()).minusWeeks(1);
        LocalDateTime weeklyReset = new LocalDateTime(settings.capResetWeekly.longValue());
        if (isInPeriod(weeklyRegion, weeklyStart, weeklyFrom, weeklyReset)) {
            if (totals == null) {
                weeklyTotal = null;
            } else {
                weeklyTotal = totals.getWeeklyTotal();
            }
            cap.setWeeklyBalance(resolveValue(settings.participantId.intValue(), this.weeklyAccumulatingScheme, weeklyTotal));
        }
        return cap;
    }

    // Participant 0 takes the scheme value; any other participant takes its accumulated total
    private final int resolveValue(int participantId, int scheme, Integer total) {
        // Example: participant 7 with no totals, or a null total for this period, gets 0;
        // participant 0 gets the scheme value whatever the totals hold.
        if (participantId != 0) {
            return total == null ? 0 : total.intValue();
        }
        return scheme;
    }

    private final LocalDateTime parsePeriodStart(String value) {
        if (value != null && !value.isEmpty()) {
            // Drops everything up to and including the first space; with no space, indexOf gives
            // -1 and the whole text is parsed. The rest must match the day-month-year pattern or
            // parse throws.
            String dateText = value.substring(value.indexOf(' ') + 1);
            return LocalDateTime.parse(dateText, DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss zzz"));
        } else {
            return null;
        }
    }

    private final boolean isInPeriod(int cappingRegion, LocalDateTime periodStart, LocalDateTime from, LocalDateTime to) {
        if (cappingRegion != 1) {
            return false;
        }
        if (periodStart == null) {
            return false;
        }
        // The range is closed at both ends, so a start exactly at the reset or exactly one period
        // before it still counts.
        return RangesKt.rangeTo(from, to).contains(periodStart);
    }

    /**
     * Creates the holder on first use for an owner, then fills only the given period's side and
     * leaves the other untouched.
     */
    private final CapTotals applyToCapTotals(CapTotals capTotals, Integer total, CapPeriod capPeriod) {
        if (capTotals == null) {
            capTotals = new CapTotals(null, null);
        }
        switch (capPeriod) {
            case DAILY:
                capTotals.setDailyTotal(total);
                break;
            case WEEKLY:
                capTotals.setWeeklyTotal(total);
                break;
            default:
                break;
        }
        return capTotals;
    }

    /**
     * Groups accumulators by owner and skips any whose owner never arrived. Daily entries go in
     * first, then weekly, into the same per-owner holder; e.g. daily region 1 owned by 5 with 300
     * and weekly region 2 owned by 5 with 900 give owner 5 totals of 300 and 900. If two regions
     * of one period share an owner, the later one in insertion order overwrites the value.
     */
    private final Map buildCapTotals() {
        Map capTotals = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.dailyCaps.entrySet()) {
            Integer dailyOwner = ((CapAccumulator) entry.getValue()).getOwner();
            if (dailyOwner != null) {
                int dailyOwnerValue = dailyOwner.intValue();
                capTotals.put(Integer.valueOf(dailyOwnerValue), applyToCapTotals((CapTotals) capTotals.get(Integer.valueOf(dailyOwnerValue)), ((CapAccumulator) entry.getValue()).getAccumulatingValue(), CapPeriod.DAILY));
            }
        }
        for (Map.Entry weeklyEntry : (Set<Map.Entry>) this.weeklyCaps.entrySet()) {
            Integer weeklyOwner = ((CapAccumulator) weeklyEntry.getValue()).getOwner();
            if (weeklyOwner != null) {
                int weeklyOwnerValue = weeklyOwner.intValue();
                capTotals.put(Integer.valueOf(weeklyOwnerValue), applyToCapTotals((CapTotals) capTotals.get(Integer.valueOf(weeklyOwnerValue)), ((CapAccumulator) weeklyEntry.getValue()).getAccumulatingValue(), CapPeriod.WEEKLY));
            }
        }
        return capTotals;
    }

    private final void accumulateNvp(NameValuePair nameValuePair) {
        try {
            Map map;
            // The region index is the key's last character read as a digit, so a name that does
            // not end in a digit fails here and is rethrown.
            int regionIndex = CharsKt.digitToInt(StringsKt.last(nameValuePair.getName()));
            if (nameValuePair.getName().startsWith("PURSE_CAP_REGION_DAILY")) {
                map = this.dailyCaps;
            } else {
                if (nameValuePair.getName().startsWith("PURSE_CAP_REGION_WEEKLY")) {
                    map = this.weeklyCaps;
                } else {
                    throw new Exception("Ensure all capping keys are included");
                }
            }
            // The accumulator exists before the key suffix is checked, so an unmatched daily or
            // weekly key still leaves an empty entry, which buildCapTotals skips because its owner
            // is null.
            if (map.get(Integer.valueOf(regionIndex)) == null) {
                map.put(Integer.valueOf(regionIndex), new CapAccumulator(null, null));
            }
            if (nameValuePair.getName().startsWith("PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_ACCUMULATING_VALUE")) {
                CapAccumulator capAccumulator = (CapAccumulator) map.get(Integer.valueOf(regionIndex));
                if (capAccumulator != null) {
                    capAccumulator.setAccumulatingValue(Integer.valueOf(NvpValueReader.readInt(nameValuePair)));
                }
            } else {
                if (nameValuePair.getName().startsWith("PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_ACCUMULATING_VALUE")) {
                    CapAccumulator weeklyValueAccumulator = (CapAccumulator) map.get(Integer.valueOf(regionIndex));
                    if (weeklyValueAccumulator != null) {
                        weeklyValueAccumulator.setAccumulatingValue(Integer.valueOf(NvpValueReader.readInt(nameValuePair)));
                    }
                } else {
                    if (nameValuePair.getName().startsWith("PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_OWNER")) {
                        CapAccumulator dailyOwnerAccumulator = (CapAccumulator) map.get(Integer.valueOf(regionIndex));
                        if (dailyOwnerAccumulator != null) {
                            dailyOwnerAccumulator.setOwner(Integer.valueOf(NvpValueReader.readInt(nameValuePair)));
                        }
                    } else {
                        if (nameValuePair.getName().startsWith("PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_OWNER")) {
                            CapAccumulator weeklyOwnerAccumulator = (CapAccumulator) map.get(Integer.valueOf(regionIndex));
                            if (weeklyOwnerAccumulator != null) {
                                weeklyOwnerAccumulator.setOwner(Integer.valueOf(NvpValueReader.readInt(nameValuePair)));
                            }
                        } else {
                            throw new Exception("Ensure all capping keys are included");
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrow's unchecked cast lets the Exception above, and any failure from digit or int
            // parsing, leave this method without a throws clause; callers of processNvp receive it
            // unchanged.
            throw rethrow(thrown);
        }
    }

    public final MutableLiveData<List<ParticipantCap>> getLiveData() {
        return this.capsLiveData;
    }

    /**
     * True while the posted list is empty or unset; postValue delivers later on the main thread,
     * so this can still be true just after updateCaps returns.
     */
    public final boolean isPending() {
        Collection list = this.capsLiveData.getValue();
        return list == null || list.isEmpty();
    }

    public final void updateCaps(ArrayList caps) {
        Map capTotals = buildCapTotals();
        // Sizes the map for the number of settings at the default load factor, never below 16;
        // this affects allocation only, not results.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(caps, 10)), 16);
        Map capsById = new LinkedHashMap(capacity);
        for (CapSettings subCap : (ArrayList<CapSettings>) caps) {
            Integer participantId = subCap.participantId;
            // A repeated participantId replaces the earlier cap but keeps its first position,
            // which does not matter since the values are sorted below.
            capsById.put(participantId, buildCap(subCap, (CapTotals) capTotals.get(participantId)));
        }
        Collection values = new ArrayList(capsById.size());
        for (Map.Entry entry : (Set<Map.Entry>) capsById.entrySet()) {
            values.add(entry.getValue());
        }
        // Sorted ascending by priority via ParticipantCap.compareTo; postValue allows this to run
        // on a background thread.
        this.capsLiveData.postValue(CollectionsKt.sorted((Iterable) CollectionsKt.toList(values)));
    }

    /**
     * The six fixed setting keys are stored and return at once; every other name goes to
     * accumulateNvp, which throws for names outside the region accumulator keys.
     */
    public final void processNvp(NameValuePair nameValuePair) {
        String name = nameValuePair.getName();
        if (name != null) {
            switch (name) {
                case "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_ACCUMULATING_VALUE_SCHEME":
                    this.weeklyAccumulatingScheme = NvpValueReader.readInt(nameValuePair);
                    return;
                case "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAPPING_REGION":
                    this.weeklyCappingRegion = NvpValueReader.readInt(nameValuePair);
                    return;
                case "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_PERIOD_STATE_DATE_TIME":
                    this.dailyPeriodStart = nameValuePair.getValue();
                    return;
                case "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAPPING_REGION":
                    this.dailyCappingRegion = NvpValueReader.readInt(nameValuePair);
                    return;
                case "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_PERIOD_STATE_DATE_TIME":
                    this.weeklyPeriodStart = nameValuePair.getValue();
                    return;
                case "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_ACCUMULATING_VALUE_SCHEME":
                    this.dailyAccumulatingScheme = NvpValueReader.readInt(nameValuePair);
                    return;
                default:
                    break;
            }
        }
        accumulateNvp(nameValuePair);
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
