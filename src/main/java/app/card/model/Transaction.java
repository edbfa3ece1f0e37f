/*
 * Holds one history entry as plain strings. CardInfo feeds it one name-value pair at a time
 * through applyUpdate, and each pair overwrites the single field its name selects.
 */
package app.card.model;

import app.nvp.NameValuePair;
import java.io.Serializable;

/**
 * One entry of the card's transaction history, filled pair by pair like Pass. CardInfo takes the
 * record id from the pair name and routes every PRODUCT_EVENT_LOG_n:* and TXN_HISTORY_EVENT_DESC_n
 * pair of that record here. The sub-key after the colon picks the field (TRANSACTION_COUNT,
 * EVENT_DATE_TIME, EVENT_TYPE, EVENT_AMOUNT, PRODUCT_TYPE, PURSE_BALANCE); other sub-keys are
 * ignored.
 */
public class Transaction implements Serializable {

    /**
     * Set once from the record id that CardInfo read from the pair names, and never changed by
     * applyUpdate.
     */
    public int recordId;
    /**
     * Slot of this entry in the card's seven-entry ring of events.
     */
    public int transactionCount;
    /**
     * The text fields start empty rather than null, so an entry whose pairs never arrived still
     * shows as blank text.
     */
    public String date = "";
    public String type = "";
    public String amount = "";
    public String transxType = "";
    public String productType = "";
    public String balance = "";

    public Transaction(int id) {
        this.recordId = id;
    }

    /**
     * A TRANSACTION_COUNT that doesn't parse throws NumberFormatException.
     */
    public void applyUpdate(NameValuePair pair) {
        // Names are matched by substring and the first branch that hits wins. The record-id part
        // of a name such as PRODUCT_EVENT_LOG_3:EVENT_AMOUNT can't trigger a branch, because it
        // holds none of the sub-keys.
        String key = pair.getName();
        String value = pair.getValue();

        // This check runs first, so the description pair always lands in type, whatever else its
        // name holds.
        if (key.contains("TXN_HISTORY_EVENT_DESC_")) {
            this.type = value;
        } else if (key.contains("TRANSACTION_COUNT")) {
            // With "5" the count is 5. A pair that is not a decimal integer stops the update here,
            // leaving the other fields as they were.
            this.transactionCount = Integer.parseInt(value);
        } else if (key.contains("EVENT_DATE_TIME")) {
            this.date = value;
        } else if (key.contains("EVENT_TYPE")) {
            this.transxType = value;
        } else if (key.contains("EVENT_AMOUNT")) {
            this.amount = value;
        } else if (key.contains("PRODUCT_TYPE")) {
            this.productType = value;
        } else if (key.contains("PURSE_BALANCE")) {
            this.balance = value;
        }
    }
}
