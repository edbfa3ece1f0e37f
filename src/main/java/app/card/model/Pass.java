/*
 * Models one pass read from a card. applyUpdate fills the public fields from name/value pairs,
 * computeValidity turns the duration code into validityDays and daysUntilExpiry, and getStatus
 * classifies the pass against the current time. Card dates arrive as a leading token followed by
 * date, time and zone; the static helpers strip that token and parse the rest, and yield null when
 * parsing fails. Integer fields start at -10, which several checks treat as not yet read. Passes
 * compare by status in PassStatus declaration order, so a natural-order sort puts active passes
 * first.
 */
package app.card.model;

import app.logging.Logger;
import app.nvp.NameValuePair;
import encoding.ByteFormatter;
import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Pass implements Serializable, Comparable {

    /**
     * applyUpdate turns an OPERATOR_TYPE number into a constant by position, so 0 is UNDEFINED and
     * 4 is RAIL, and this order must not change.
     */
    public static enum OperatorType {
        UNDEFINED, BUS, TRAM, MULTI, RAIL
    }

    /**
     * Declaration order is the order compareTo uses, so reordering these constants changes how
     * passes sort.
     */
    public static enum PassStatus {
        ACTIVE, NO_EXPIRY, EXPIRES_TODAY, INACTIVE,
        BLOCKED, CONSUMED, EXPIRED, ERROR
    }

    public boolean blocked = false;
    public String blockReason;
    public String productType = "";
    public String owner = "";
    public String issuePrice = "";
    public String issueDate = "";
    public String startDate = "";
    public String expiryDate = "";
    /**
     * Becomes true only when TICKET_SPECIFIC_DATA arrives. While it is false, computeValidity
     * supplies a default duration.
     */
    private boolean durationSet = false;
    /**
     * Defaults to two zero bytes so computeValidity can read the first byte before any
     * RESTRICTIONS_BITMAP update.
     */
    public byte[] restrictionsBitmap = new byte[]{0,0};
    public boolean removable = false;
    /**
     * A value of -10 means not yet read from the card. computeValidity tests validityJourneys for
     * it, and getStatus tests durationValue.
     */
    public int validityJourneys = -10;
    public int productClass = -10;
    public int durationValue = -10;
    public int ticketId = -10;
    public int typeVersion = -10;
    public OperatorType operatorType = OperatorType.BUS;
    public int couponBalance = -10;
    public int couponsIssued = -10;
    public String activationDate = "";
    public String journeyOrigin = "";
    public String journeyDestination = "";
    public String extraInfo = "";

    /**
     * This is the unit code read by toDays: 1 minutes, 2 hours, 3 days, 4 weeks, 5 months and 6
     * years. Any other value, including the initial -10, gives 0 days.
     */
    public int durationType = -10;
    /**
     * Days from activation to the end of validity. getEndDate adds this to the activation date.
     */
    public int validityDays = -10;
    /**
     * Set by computeValidity. It is -1 when a start or expiry date is missing.
     */
    public int daysUntilExpiry = -10;

    public Pass(int id) {
        this.ticketId = id;
    }

    /**
     * Partial days round up: 90 minutes gives ceil(90/1440) = 1 day and 30 hours gives ceil(30/24)
     * = 2 days. Months and years depend on the calendar passed in, because their lengths vary.
     */
    private int toDays(int durationType, int durationValue, Calendar passActivationDate) {
        int daysUntilExpiry;
        switch(durationType) {
            case 1:
                daysUntilExpiry =  (int)Math.ceil(1.0 * durationValue / 60 / 24);
                break;
            case 2:
                daysUntilExpiry =  (int)Math.ceil(1.0 * durationValue / 24);
                break;
            case 3: // this is in days
                daysUntilExpiry =  durationValue;
                break;
            case 4: // this is in weeks
                daysUntilExpiry =  durationValue * 7;
                break;
            case 5: // this is in months
                daysUntilExpiry = monthsToDays(durationValue, passActivationDate);
                break;
            case 6: // this is in years
                daysUntilExpiry = yearsToDays(durationValue, passActivationDate);
                break;
            default:
                daysUntilExpiry =  0;
                break;
        }

        return daysUntilExpiry;
    }

    /**
     * Builds the end date on day 1 of the start month so that adding months cannot roll into the
     * following month, then sets the day. Across all four branches the end day works out to the
     * smaller of the start day and the end month's length. For example, 31 Jan plus one month
     * gives 28 Feb in a non-leap year, and 30 Apr plus one month gives 30 May.
     */
    private int monthsToDays(int numMonths, Calendar startDate) {
        Calendar endDate = new GregorianCalendar();
        endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
        endDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
        endDate.set(Calendar.DAY_OF_MONTH, 1);
        endDate.add(Calendar.MONTH, numMonths);

        int startDateMax = startDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        int startDayOfMonth = startDate.get(Calendar.DAY_OF_MONTH);
        int endDateMax = endDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        //if start day of month < start date maximum value of that month
        if(startDayOfMonth < startDateMax) {

            //if end date maximum value of the same month >= start day of month
            if(endDateMax >= startDayOfMonth) {

                //end date day is start day of month
                endDate.set(Calendar.DAY_OF_MONTH, startDayOfMonth);

                Logger.tag("debug test tag2: ").log(
                        "startDate: " + startDayOfMonth + "/" + startDate.get(Calendar.MONTH) +
                                "  End Date: " + endDate.get(Calendar.DAY_OF_MONTH) + "/" + endDate.get(Calendar.MONTH) +
                                "  GetDateDiff: " + (daysBetween(startDate.getTime(), endDate.getTime()) - 1));

                // The span is rounded up by daysBetween and then reduced by one. Because endDate
                // keeps the current time of day, that rounding can depend on the clock.
                return daysBetween(startDate.getTime(), endDate.getTime()) - 1;
            }
            else {

                //end date day is last day of end date month
                endDate.set(Calendar.DAY_OF_MONTH, endDateMax);

                Logger.tag("debug test tag2: ").log(
                        "else of endDateMax >= startDayOfMonth"
                );
                return daysBetween(startDate.getTime(), endDate.getTime()) - 1;

            }
        }
        else {

            // When the start is the last day of its month, clamping still uses the start day
            // number, so 28 Feb plus one month gives 28 Mar, not 31 Mar.
            if(endDateMax <= startDate.get(Calendar.DAY_OF_MONTH)) {
                endDate.set(Calendar.DAY_OF_MONTH, endDateMax);

                return daysBetween(startDate.getTime(), endDate.getTime()) - 1;
            }
            else {
                endDate.set(Calendar.DAY_OF_MONTH, startDayOfMonth);

                return daysBetween(startDate.getTime(), endDate.getTime()) - 1;
            }
        }


    }

    private int yearsToDays(int numYears, Calendar startDate) {

        // Uses the same day-1 anchor as monthsToDays. The month stays fixed, so only a February
        // end can be shorter than the start month.
        Calendar endDate = new GregorianCalendar();
        endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
        endDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
        endDate.set(Calendar.DAY_OF_MONTH, 1);
        endDate.add(Calendar.YEAR, numYears);

        int startDateMax = startDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        int startDayOfMonth = startDate.get(Calendar.DAY_OF_MONTH);
        int endDateMax = endDate.getActualMaximum(Calendar.DAY_OF_MONTH);


        // The end keeps the start's day, clamped to its month: 29 Feb gives 28 Feb.
        if(startDayOfMonth > endDateMax) {
            endDate.set(Calendar.DAY_OF_MONTH, endDateMax);
        } else {
            endDate.set(Calendar.DAY_OF_MONTH, startDayOfMonth);
        }

        return daysBetween(startDate.getTime(), endDate.getTime()) - 1;

    }

    /**
     * Drops the first space-separated token and keeps the next three, e.g. "(0) 01-01-1997
     * 00:00:00 UTC" becomes "01-01-1997 00:00:00 UTC". Fewer than four tokens prints the exception
     * and returns null.
     */
    public static String extractDateText(String cardDateString) {
        try {
            String[] arrayDate = cardDateString.split(" ");
            String dateText = arrayDate[1] + " " + arrayDate[2] + " " + arrayDate[3];
            return dateText;
        }
        catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static Date parseTicketDate(String cardDateString) {
        // The pattern matches the three kept tokens, and a null from extraction passes through
        // stringToDate as null.
        return stringToDate(extractDateText(cardDateString), "dd-MM-yyyy HH:mm:ss z");
    }

    /**
     * Rounds any positive span up to whole days, so 25 hours gives 2. Spans of 100 ms or less,
     * including negative ones, give 0, and a null date gives -1.
     */
    public static int daysBetween(Date d1, Date d2){
        try {
            long diff = d2.getTime() - d1.getTime();

            if(diff <= 100) {
                return 0;
            }
            return (int) Math.ceil(
                    diff / ((double) 1000 * 60 * 60 * 24));
        }
        catch (NullPointerException ex) {
            return -1;
        }
    }

    private boolean hasDate(String cardDateString) {
        //cardDateString could be "" or contain a valid datetime chunk
        if (cardDateString == null || cardDateString.equals("")||
                cardDateString.equals("0")) { return false; }
        // Apart from the empty and "0" cases, the string must also parse, so unreadable text
        // counts as having no date.
        return (parseTicketDate(cardDateString) != null);
    }

    public static Date stringToDate(String aDate, String FORMAT ) {
        Logger.tag("PassModel stringToDate").log("the aDate string = " + aDate);

        if(aDate == null) return null;
        // The ParsePosition form of parse returns null on failure instead of throwing, and stops
        // at the end of the match, so any text after it is ignored.
        ParsePosition pos = new ParsePosition(0);

        SimpleDateFormat simpledateformat = new SimpleDateFormat(FORMAT);
        Date stringDate = simpledateformat.parse(aDate, pos);

        return stringDate;
    }

    @Override
    public int compareTo(Object another) {
        // Each call recomputes both statuses from the current time, so the same passes can sort
        // differently later on.
        return this.getStatus().compareTo(((Pass)another).getStatus());
    }

    /**
     * Requires a parseable activationDate and a validityDays value from computeValidity. getStatus
     * calls this only after hasDate has confirmed the date parses.
     */
    public Date getEndDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseTicketDate(activationDate));
        cal.add(Calendar.DATE, this.validityDays);
        return cal.getTime();
    }


    /**
     * Checks run in priority order and the first match wins: blocked, past expiry, future start,
     * product class 3, then the coupon or duration rules. For example, a blocked pass that has
     * also expired reports BLOCKED.
     */
    public PassStatus getStatus() {
        if (blocked) return PassStatus.BLOCKED;

        Date origin = parseTicketDate(expiryDate);
        Date now = new Date();
        // If the expiry date is null or in the future, then this has not expired
        if (origin!= null && origin.before(now)) return PassStatus.EXPIRED;

        origin = parseTicketDate(startDate);
        now = new Date();
        // A start date in the future means the pass is not active yet
        if (origin!= null && origin.after(now)) return PassStatus.INACTIVE;

        // The rest of these should only be run for tickets that have been activated
        if (productClass == 3) return PassStatus.ACTIVE;

        // A coupon pass stays ACTIVE while any coupon remains. With none left, it becomes CONSUMED
        // only once a computable end date has passed.
        if (couponsIssued > 0) {
            // Coupons tickets
            if (couponBalance > 0) return PassStatus.ACTIVE;

            // This activation value marks a pass that was never activated. Coupon passes still
            // count as ACTIVE, while others are INACTIVE below. A -10 duration or an activation
            // date that was not read means no end date is computed.
            if (activationDate.equals("(0) 01-01-1997 00:00:00 UTC") || (durationValue) == -10 || !hasDate(activationDate)) {
                return PassStatus.ACTIVE;
            }
            else if (getEndDate().before(new Date())) {
                return PassStatus.CONSUMED;
            }
            else {
                return PassStatus.ACTIVE;
            }
        }
        else {
            // Unlike the coupon branch, the never-activated marker gives INACTIVE here. A missing
            // duration or unreadable activation date still counts as ACTIVE.
            if (activationDate.equals("(0) 01-01-1997 00:00:00 UTC")) {
                return PassStatus.INACTIVE;
            }
            else if (durationValue == -10 || !hasDate(activationDate)) {
                return PassStatus.ACTIVE;
            }
            else if (getEndDate().before(new Date())) {
                return PassStatus.CONSUMED;
            }
            else {
                return PassStatus.ACTIVE;
            }
        }
    }

    /**
     * Keys are matched by substring in this order, so longer names must come first;
     * PRODUCT_TYPE_VERSION is tested before PRODUCT_TYPE, which it contains. Unknown keys are
     * ignored. Numeric fields throw NumberFormatException on non-numeric values.
     */
    public void applyUpdate(NameValuePair pair) {
        String key = pair.getName();
        String value = pair.getValue();

        Logger.tag("PassUpdate: ").log("KEY: " + key + ", VALUE: " + value);

        if (key.contains("PRODUCT_TYPE_VERSION")) {
            this.typeVersion = Integer.parseInt(value);
        } else if (key.contains("PRODUCT_TYPE")) {
            this.productType = value;
        } else if (key.contains("PRODUCT_EXPIRY_DATE_TIME")) {
            this.expiryDate = value;
        } else if (key.contains("PRODUCT_ISSUE_DATE_TIME")) {
            this.issueDate = value;
        } else if (key.contains("PRODUCT_START_DATE_TIME")) {
            this.startDate = value;
        } else if (key.contains("PRODUCT_REMOVABLE_INDICATOR")) {
            // Parse value as a byte's number, removable if any bit outside the low seven is set
            this.removable = (Integer.decode(value) & ~0x7F) != 0;
        } else if (key.contains("PRODUCT_COUPON_BALANCE")) {
            this.couponBalance = Integer.parseInt(value);
        } else if (key.contains("TICKET_ISSUE_COUPONS_ISSUED")) {
            this.couponsIssued = Integer.parseInt(value);
        } else if (key.contains("TICKET_JOURNEY_ORIGIN")) {
            this.journeyOrigin = value;
        } else if (key.contains("TICKET_JOURNEY_DESTINATION")) {
            this.journeyDestination = value;
        } else if (key.contains("PRODUCT_OWNER")) {
            this.owner = value;
        } else if (key.contains("PRODUCT_CLASS")) {
            this.productClass = Integer.parseInt(value);
        } else if (key.contains("PRODUCT_ACTIVATION_DATE_TIME")) {
            this.activationDate = value;
        } else if (key.contains("TICKET_ISSUE_PRICE")) {
            this.issuePrice = value;
        } else if (key.contains("RESTRICTIONS_BITMAP")) {
            this.restrictionsBitmap = ByteFormatter.hexToBytes(value);
        } else if (key.contains("TICKET_VALIDITY_JOURNEYS")) {
            this.validityJourneys = Integer.parseInt(value);
        } else if (key.contains("TICKET_SPECIFIC_DATA")) {
            // The value is hex: the first two characters give durationType and the next four give
            // durationValue. For example, "030007" gives type 3 (days) and value 7. A value
            // shorter than six characters throws StringIndexOutOfBoundsException.
            String durationTypeString = value.substring(0,2);
            this.durationType = Integer.parseInt(durationTypeString, 16);
            Logger.tag("debug test tag:").log("Duration type: " + this.durationType);

            String durationValueString = value.substring(2,6);
            this.durationValue = Integer.parseInt(durationValueString, 16);
            Logger.tag("debug test tag:").log("Duration: " + this.durationValue);

            this.durationSet = true;
        } else if (key.contains("OPERATOR_TYPE")) {
            // A number below 0 or above 4 throws ArrayIndexOutOfBoundsException.
            this.operatorType = OperatorType.values()[Integer.parseInt(value)];
        } else if(key.contains("PRODUCT_BLOCK_REASON")){
            // Any text other than "Unblocked" blocks the pass and keeps that text as the reason.
            // "Unblocked" clears the flag but leaves the earlier blockReason.
            if (!value.equals("Unblocked")) {
                blocked = true;
                blockReason = value;
            } else {
                blocked = false;
            }
        }
    }

    /**
     * Call this after all updates are applied and before getStatus needs an end date. The pending
     * calendar supplies month and year lengths only when the activation date parses; otherwise
     * today is used.
     */
    public void computeValidity(GregorianCalendar pending) {
        // Set duration to 24 hours for product class 6 if no duration given
        if (!this.durationSet) {
            if (this.productClass == 6) {
                this.durationValue = 24;
                this.durationType = 2;
            }
            else {
                // Set the duration to journeys x 24 if no duration given
                if (couponsIssued <= 0 && this.validityJourneys != -10 &&
                        (this.restrictionsBitmap[0] & 0x10) != 0) {
                    this.durationValue = this.validityJourneys * 24;
                    this.durationType = 2;
                }
                else {
                    // durationType is still -10 here, so toDays returns 0 days whatever this value
                    // is.
                    this.durationValue = 0;
                }
            }

        }

        // Checking  and Replacing days
        if (hasDate(this.activationDate)) {
            this.validityDays = toDays(this.durationType, this.durationValue, pending);
        }
        else {
            this.validityDays = toDays(this.durationType, this.durationValue,
                    new GregorianCalendar());
        }

        Date startDate = parseTicketDate(this.startDate);
        Date endDate = parseTicketDate(this.expiryDate);
        Date now = new Date();

        // Calculate daysUntilExpiry
        if (startDate != null && startDate.before(now)) {
            this.daysUntilExpiry = daysBetween(now, endDate);
        }
        else {
            this.daysUntilExpiry = daysBetween(startDate, endDate);
        }


    }
}
