/*
 * Holds a card balance as whole cents plus a display date. Both setters parse raw strings and keep
 * bad input from throwing, and the getters derive currency text and a sign check from the stored
 * cents.
 */
package app.card.model;

import app.logging.Logger;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import formatting.AmountFormatter;

public class CardBalance implements Serializable {
    /**
     * Balance in cents, starting at 0 until setAmountCents parses a value.
     */
    private int amountCents = 0;
    private String date = "";

    public String getDate() {
        // Empty until setDate succeeds, and empty again after any failed parse.
        return date;
    }

    public String getAmountText() {
        // Divides the cents by 100 before formatting, e.g. 1250 becomes 12.5. A divisor of 100
        // always gives an exact BigDecimal quotient.
        return AmountFormatter.format(new BigDecimal(amountCents).divide(new BigDecimal(100)));
    }

    public int getAmount() {
        return amountCents;
    }

    public boolean isPositive() {
        // Zero counts as not positive, so an empty card returns false.
        return this.amountCents > 0;
    }

    public void setAmountCents(String cardBalanceCents) {
        try {
            // Null or non-numeric text such as "12.50" throws and is caught, so the earlier amount
            // stays.
            this.amountCents = Integer.parseInt(cardBalanceCents);
        } catch (NumberFormatException e) {
            // keep the previous amount
        }
    }

    /**
     * Expects a leading token, then dd-MM-yyyy HH:mm:ss and a zone, and stores the result as "dd
     * MMM HH:mm" in Europe/Dublin time. On any parse failure date becomes "".
     */
    public void setDate(String dateTime) {
        String[] arrayDate = dateTime.split(" ");
        String date = "";
        if (dateTime != "") {
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss zzz");
            try {
                // Tokens 1 to 3 skip the leading token and rebuild "date time zone". Input with
                // fewer than four tokens throws and is caught, leaving date empty.
                Date d = formatter.parse(arrayDate[1] + " " + arrayDate[2] + " " + arrayDate[3]);
                Logger.tag("CONVERT_DATE").log(d.toString());
                formatter = new SimpleDateFormat("dd MMM HH:mm");
                formatter.setTimeZone(TimeZone.getTimeZone("Europe/Dublin"));
                date = formatter.format(d);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        this.date = date;
    }
}
