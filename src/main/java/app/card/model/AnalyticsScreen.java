/*
 * Maps each analytics event constant to the fixed text returned by getDescription. Most constants
 * carry a screen label and READ_CARD carries a network label, while the last three carry plain
 * attribute text.
 */
package app.card.model;

public enum AnalyticsScreen {
    ADD_TICKET_TAB("Screen - add ticket tab"),
    TRANSACTIONS_TAB("Screen - transactions tab"),
    ADD_CREDIT_TAB("Screen - add credit tab"),
    MORE_OPTIONS_TAB("Screen - more options tab"),
    CAPPING_TAB("Screen - capping tab"),
    REQUEST_EMAIL_RECEIPTS("Screen - request email receipts"),
    ACTIVATE_EMAIL_RECEIPTS("Screen - activate email receipts"),
    EMAIL_RECEIPT_SETTINGS("Screen - email receipt settings"),
    CARD_INFORMATION("Screen - card information"),
    TICKET_LIST("Screen - ticket list"),
    TICKET_DETAILS("Screen - ticket details"),
    TOP_UP_OR_SAVE_CARD("Screen - top up or save card"),
    NEW_CARD_PASSCODE_ENTRY("Screen - new card passcode entry"),
    STORED_CARD_PASSCODE_ENTRY("Screen - stored card passcode entry"),
    READ_CARD("Network - read card"),
    /**
     * These three descriptions are an attribute name and its two values rather than screen labels,
     * so they can describe the result of a card read.
     */
    READ_CARD_ATTR_SUCCESS("Success"),
    READ_CARD_ATTR_VALUE_SUCCESS("true"),
    READ_CARD_ATTR_VALUE_FAILURE("false");
    private String description;

    AnalyticsScreen(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
