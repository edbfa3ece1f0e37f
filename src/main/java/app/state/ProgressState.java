/*
 * Each step has a fixed code and text. Codes 1 to 5 run from server talk to card talk, and 5 marks
 * a card error.
 */
package app.state;

/**
 * Progress steps of a card session, reported as PROGRESS_INDICATOR_CODE and _DESC.
 */
public enum ProgressState {
    COMMUNICATING_WITH_REMOTE_SERVER(1, "Communicating with remote server"),
    DONE_COMMUNICATING_WITH_REMOTE_SERVER(2, "Done communicating with remote server"),
    COMMUNICATING_WITH_CARD(3, "Communicating with card"),
    DONE_COMMUNICATING_WITH_CARD(4, "Done communicating with card"),
    ERROR_COMMUNICATING_WITH_CARD(5, "Error communicating with card");

    /**
     * The number sent as the code, always the enum ordinal plus one.
     */
    public final int code;
    public final String description;

    ProgressState(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
