/*
 * Tests how TicketCatalog groups ParticipantInfo tickets into regions, durations and options, and
 * how its duration selection narrows the options. The selection lives in a static field on
 * TicketCatalog.Selection, so clearSelection sets it to null after each test to keep it from
 * carrying into the next one.
 */
package app.card.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.model.ParticipantInfo;

public class TicketCatalogTest {

    private static ParticipantInfo ticket(String key, String longName, String shortName, int regionId,
                                          int period, String unit, int price) {
        ParticipantInfo info = new ParticipantInfo();
        info.key = key;
        info.longName = longName;
        info.shortName = shortName;
        info.regionId = regionId;
        // The region name comes from the part of the short name before " -": "City - Day" gives
        // "City zone".
        info.regionName = shortName.split(" -")[0] + " zone";
        info.durationPeriod = period;
        info.durationPeriodUnit = unit;
        info.price = price;
        return info;
    }

    @After
    public void clearSelection() {
        TicketCatalog.Selection.duration = null;
    }

    /** Reads the catalog the way the add-tickets list and the buy screen do. */
    @Test
    public void loadTicketsGroupsRegionsAndDurationsForTheBuyScreens() {
        TicketCatalog catalog = new TicketCatalog();
        // The tickets come with keys 13, 12, 11, 14 and with the Airport region last, so the
        // assertions below show that the catalog sorts them itself.
        catalog.loadTickets(new ArrayList<>(Arrays.asList(
                ticket("13", "Adult Week", "City - Week", 2, 1, "weeks", 3000),
                ticket("12", "Child Day", "City - Day", 2, 1, "days", 250),
                ticket("11", "Adult Day", "City - Day", 2, 1, "days", 500),
                ticket("14", "Single", "Airport - Single", 1, 2, "hours", 400))));

        assertFalse(catalog.isEmpty());
        // Regions in display order, numbered from 1.
        assertEquals(Arrays.asList(1, 2), catalog.getSortedRegionIds());
        assertEquals("Airport", catalog.getRegionName(1));
        assertEquals("City", catalog.getRegionName(2));
        // Durations of a region, shortest first.
        List<Integer> cityDurations = catalog.getRegionDurations(2);
        // One day is shorter than one week, so the first duration in City's list is the day
        // duration.
        int dayId = cityDurations.get(0);
        assertEquals("1 days", catalog.getDurationName(dayId));
        assertEquals("1 weeks", catalog.getDurationName(cityDurations.get(1)));
        // Options of a duration, by name.
        List<TicketCatalog.TicketOption> day = catalog.getTicketsForDuration(dayId);
        // Sorted by name, Adult comes before Child, even though Child Day was added first.
        assertEquals(Arrays.asList("Adult Day", "Child Day"), Arrays.asList(day.get(0).type, day.get(1).type));
        assertEquals(11, day.get(0).id);
        // Prices are in cents: 250 / 100 gives 2.5.
        assertEquals(2.5, day.get(1).price, 0.0);
        assertEquals("City zone", day.get(1).zone);

        // Selecting the week duration narrows getTicketsForSelection to that duration's single
        // option.
        catalog.setSelectedDuration(cityDurations.get(1));
        List<TicketCatalog.TicketOption> selected = catalog.getTicketsForSelection();
        assertEquals(1, selected.size());
        assertEquals("Adult Week", selected.get(0).type);
        // reset leaves no duration selected: every option again
        catalog.reset();
        assertEquals(4, catalog.getTicketsForSelection().size());
    }
}
