/*
 * Robolectric tests of the card model. Read pairs go through handle(), after which the test checks
 * finalizeRecords, the records and a bound CardViewModel. Passes are built on their own through
 * pass(), and cap figures are combined with server cap settings through updateCaps. updateCaps
 * publishes its list only after the main looper is idled. Strings is initialised with the
 * application context before each test, and cardDate writes times in the card's date form.
 */
package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.model.CardInfo;
import app.card.model.Pass;
import app.card.model.PurseCapCalculator;
import app.card.model.PurseCapCalculator.ParticipantCap;
import app.card.model.Transaction;
import app.cardflow.Strings;
import app.model.CapSettings;
import app.nvp.NameValuePair;

/**
 * Drives the card model the way LeapApplication.handleNvps does: every pair goes to
 * CardInfo.applyNvp, PURSE_CAP pairs to PurseCapCalculator.processNvp first, then
 * finalizeRecords; the capping list arrives later through updateCaps.
 */
@RunWith(RobolectricTestRunner.class)
public class CardModelTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * JUnit makes a new test instance for each method, so every test starts with an empty card and
     * calculator.
     */
    private final CardInfo card = new CardInfo();
    private final PurseCapCalculator caps = new PurseCapCalculator();

    @Before
    public void setUp() {
        Strings.INSTANCE.init(ApplicationProvider.getApplicationContext());
    }

    /**
     * Arguments alternate name and value, and an odd count throws when i + 1 runs past the end.
     * Capping pairs reach the calculator before the card, so both see every PURSE_CAP pair in read
     * order.
     */
    private void handle(String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            NameValuePair nvp = NameValuePair.create(namesAndValues[i], namesAndValues[i + 1]);
            if (nvp.getName().contains("PURSE_CAP")) {
                caps.processNvp(nvp);
            }
            card.applyNvp(nvp);
        }
    }

    /** A card date as the server sends it, e.g. "(0) 31-12-2030 00:00:00 UTC". */
    private static String cardDate(long millis) {
        // Locale.US and the UTC zone keep the output the same whatever the device's locale and
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "(0) " + format.format(millis) + " UTC";
    }

    @Test
    public void wholeCardReadFillsTheCardAndTheBalanceScreen() {
        // Every date in this read is taken from this one instant, so the expected day counts stay
        // steady.
        long now = System.currentTimeMillis();
        handle("CARD:CARD_SERIAL_NUMBER", "12345678",
                "PURSE_STATUS:PURSE_BALANCE", "1250",
                "CARD:CARD_PROFILE", "adult",
                "CARD_EXPIRY_DATE", cardDate(now + 45 * DAY),
                "CARD_EXPIRY_MAJOR_WARNING", "30",
                "CARD_EXPIRY_MINOR_WARNING", "60",
                "IS_BCF_ACTIVE", "true",
                "BCF_FARE_REMAINING", "0",
                "BCF_TIME_REMAINING", "3000",
                // Pass 2 expired yesterday; pass 1 is a 7-day pass started yesterday.
                "TICKET_DIRECTORY_2:PRODUCT_EXPIRY_DATE_TIME", cardDate(now - DAY),
                "TICKET_DEFINITION_1:PRODUCT_TYPE", "7 Day",
                "TICKET_DIRECTORY_1:PRODUCT_START_DATE_TIME", cardDate(now - DAY),
                "TICKET_DIRECTORY_1:PRODUCT_EXPIRY_DATE_TIME", cardDate(now + 3 * DAY - 60_000),
                "TICKET_STATUS_1:PRODUCT_ACTIVATION_DATE_TIME", cardDate(now - DAY),
                "TICKET_DEFINITION_1:TICKET_SPECIFIC_DATA", "030007",
                "PRODUCT_EVENT_LOG_MAP_CYCLIC", "5",
                "PRODUCT_EVENT_LOG_2:TRANSACTION_COUNT", "2",
                "PRODUCT_EVENT_LOG_2:EVENT_AMOUNT", "-250",
                "TXN_HISTORY_EVENT_DESC_2", "Bus fare",
                "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAPPING_REGION", "1");
        // Without the completion pairs finalizeRecords returns false; the same call returns true
        // once they have arrived.
        assertFalse(card.finalizeRecords());

        // A non-numeric balance throws before anything is stored.
        assertThrows(NumberFormatException.class,
                () -> handle("PURSE_STATUS:PURSE_BALANCE", "12,50"));
        // The pair names must match exactly as written here for finalizeRecords to see the read as
        // complete.
        handle("READ_CLOMPLETE", "true", "DISPLAY", "true");
        assertTrue(card.finalizeRecords());

        assertEquals("12345678", card.purseDetails.getCardNumber());
        assertEquals("1250", card.purseDetails.getBalance());
        assertEquals(CardInfo.CardStatus.active, card.getStatus());
        // The expiry was sent 45 days after now, and the whole-day count the card holds comes out
        // as 44.
        assertEquals(44, card.cardExpiryDays);
        // Sorted by status: the active pass comes before the expired one.
        List<Pass> passes = card.ticketRecords;
        assertEquals(1, passes.get(0).ticketId);
        assertEquals(Pass.PassStatus.ACTIVE, passes.get(0).getStatus());
        assertEquals(7, passes.get(0).validityDays);
        assertEquals(3, passes.get(0).daysUntilExpiry);
        assertEquals(Pass.PassStatus.EXPIRED, passes.get(1).getStatus());
        // Only log index 2 was sent, and its description came from TXN_HISTORY_EVENT_DESC_2, the
        // pair with the same index.
        Transaction transaction = card.transactionRecords.get(0);
        assertEquals(1, card.transactionRecords.size());
        assertEquals(2, transaction.transactionCount);
        assertEquals("-250", transaction.amount);
        assertEquals("Bus fare", transaction.type);
        assertEquals(5, card.productEventLogMapCyclic);

        CardViewModel model = new CardViewModel();
        // updateCaps has not run in this test, so the list passed in is whatever the calculator's
        // live data holds before any cap settings arrive.
        model.bind(card, caps.getLiveData().getValue());
        // The balance 1250 is in cents: 1250 / 100 gives €12.50.
        assertEquals("€12.50", model.getTitle().getValue());
        assertEquals("Current balance 12 euro 50 cent", model.getBalanceLabel().getValue());
        // 44 days lies in the minor warning window: the expiry text replaces the card label.
        assertEquals("", model.getCardLabel().getValue());
        assertEquals("Card expires in 1 month", model.getExpiryText().getValue());
        assertEquals("Card number 12345678, card type ADULT", model.getAccessibilityLabel().getValue());
        assertEquals("TFI 90 qualified", model.getTfiTitle().getValue());
        // BCF_TIME_REMAINING 3000 is counted in seconds: 3000 / 60 gives 50 minutes.
        assertEquals("TFI 90 qualified, 50 minutes remaining", model.getMessageText().getValue());
        assertEquals(CardInfo.CardStatus.active, model.getState().getValue());
    }

    /** A pass of the given record, its validity computed from the given start, as finalizeRecords does. */
    private static Pass pass(GregorianCalendar start, String... namesAndValues) {
        // Every pass is record 1, so the helper's pairs must use the _1 names for applyUpdate to
        // apply them.
        Pass pass = new Pass(1);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pass.applyUpdate(NameValuePair.create(namesAndValues[i], namesAndValues[i + 1]));
        }
        // computeValidity runs after all updates, so the activation date and specific data are in
        // place before the end date is worked out.
        pass.computeValidity(start);
        return pass;
    }

    @Test
    public void yearPassesEndOnTheirStartDayAndPassFlagsAndStatusReadWithoutFailing() {
        // one year from 29 Feb ends on 28 Feb, and one from 1 Mar on 1 Mar
        Pass leapDay = pass(new GregorianCalendar(2024, Calendar.FEBRUARY, 29),
                "TICKET_STATUS_1:PRODUCT_ACTIVATION_DATE_TIME", "(0) 29-02-2024 00:00:00 UTC",
                "TICKET_DEFINITION_1:TICKET_SPECIFIC_DATA", "060001");
        Pass march = pass(new GregorianCalendar(2024, Calendar.MARCH, 1),
                "TICKET_STATUS_1:PRODUCT_ACTIVATION_DATE_TIME", "(0) 01-03-2024 00:00:00 UTC",
                "TICKET_DEFINITION_1:TICKET_SPECIFIC_DATA", "060001");
        // 29 Feb 2024 to 28 Feb 2025 is 365 days, and 1 Mar 2024 to 1 Mar 2025 is also 365,
        // because 2025 has no 29 February.
        assertEquals(365, leapDay.validityDays);
        assertEquals(365, march.validityDays);

        // the high bit of the removable indicator's byte
        assertTrue(pass(new GregorianCalendar(), "TICKET_STATUS_1:PRODUCT_REMOVABLE_INDICATOR", "0x80").removable);
        // no activation date read: no end date, so the pass counts as active
        assertEquals(Pass.PassStatus.ACTIVE, pass(new GregorianCalendar(), "TICKET_DEFINITION_1:PRODUCT_TYPE", "Day").getStatus());
    }

    /**
     * Every participant gets the same daily cap of 800 and weekly cap of 3000, and its name is "P"
     * plus its id.
     */
    private static CapSettings cap(int participantId, int priority, long dailyReset, long weeklyReset) {
        CapSettings cap = new CapSettings();
        cap.participantId = participantId;
        cap.participantName = "P" + participantId;
        cap.priority = priority;
        cap.dailyCap = 800;
        cap.weeklyCap = 3000;
        cap.capResetDaily = dailyReset;
        cap.capResetWeekly = weeklyReset;
        return cap;
    }

    @Test
    public void capsTakeTheSchemeForParticipantZeroAndTheOwnedTotalForOthers() {
        // The daily reset is one hour from now and the weekly reset two days after that, so both
        // periods are still running.
        long dailyReset = System.currentTimeMillis() + 3_600_000;
        long weeklyReset = dailyReset + 2 * DAY;
        // The period start is read as local fields; its zone text is not applied.
        String dailyStart = "(0) " + new LocalDateTime(dailyReset).minusHours(5).toString("dd-MM-yyyy HH:mm:ss") + " UTC";
        String weeklyStart = "(0) " + new LocalDateTime(weeklyReset).minusDays(6).toString("dd-MM-yyyy HH:mm:ss") + " UTC";
        // The scheme figures, 300 daily and 900 weekly, belong to participant 0. The VALUE2
        // figures, 450 and 1200, belong to the owner named in CAP_OWNER2, which is 7.
        handle("PURSE_CAP_REGION_DAILY_ACCUMULATION:CAPPING_REGION", "1",
                "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_ACCUMULATING_VALUE_SCHEME", "300",
                "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_PERIOD_STATE_DATE_TIME", dailyStart,
                "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_ACCUMULATING_VALUE2", "450",
                "PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_OWNER2", "7",
                "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAPPING_REGION", "1",
                "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_ACCUMULATING_VALUE_SCHEME", "900",
                "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_PERIOD_STATE_DATE_TIME", weeklyStart,
                "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_ACCUMULATING_VALUE2", "1200",
                "PURSE_CAP_REGION_WEEKLY_ACCUMULATION:CAP_OWNER2", "7");
        // An unknown capping name throws, and leaves the figures as they were.
        Exception unknown = assertThrows(Exception.class,
                () -> handle("PURSE_CAP_REGION_DAILY_ACCUMULATION:CAP_LIMIT2", "5"));
        assertEquals("Ensure all capping keys are included", unknown.getMessage());
        // The calculator stays pending until updateCaps supplies the settings.
        assertTrue(caps.isPending());

        // The settings are given in the order 7, 0, 9, but their priorities of 2, 1 and 3 put them
        // in the order 0, 7, 9.
        caps.updateCaps(new ArrayList<>(Arrays.asList(
                cap(7, 2, dailyReset, weeklyReset), cap(0, 1, dailyReset, weeklyReset),
                cap(9, 3, dailyReset - 2 * DAY, weeklyReset))));
        // The combined list is only visible once the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(caps.isPending());
        List<ParticipantCap> list = caps.getLiveData().getValue();
        assertEquals(Arrays.asList(0, 7, 9), Arrays.asList(list.get(0).getParticipantId(),
                list.get(1).getParticipantId(), list.get(2).getParticipantId()));
        assertEquals(300, list.get(0).getDailyBalance());
        assertEquals(900, list.get(0).getWeeklyBalance());
        // Participant 7 owns region 2 in both the daily and weekly records, so it takes the VALUE2
        // totals.
        assertEquals(450, list.get(1).getDailyBalance());
        assertEquals(1200, list.get(1).getWeeklyBalance());
        // Owns no region, and its daily reset is two days back, so the start lies outside it.
        assertEquals(0, list.get(2).getDailyBalance());
        assertEquals(0, list.get(2).getWeeklyBalance());
    }
}
