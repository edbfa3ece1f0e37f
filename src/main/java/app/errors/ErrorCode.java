/*
 * Lists each card session error with its numeric code and its text.
 */
package app.errors;

/**
 * Card session errors, reported to the app as ERROR_CODE and ERROR_DESC (see ErrorModel, which
 * knows the codes and matches the descriptions).
 */
public enum ErrorCode {
    /**
     * The codes are not consecutive, so a code is looked up by value and not by ordinal.
     */
    EXPECTED_AID_NOT_FOUND(2, "Expected AID not found on card"),
    CLIENT_SID_STORAGE_FAILURE(5, "Unable to store SIDs"),
    SERVER_NOT_FOUND_ERROR(7, "Server not found"),
    UNSUPPORTED_CARD(8, "Unsupported card"),
    /**
     * The catch-all code 1000 is far from the card codes below 10.
     */
    UNCATEGORIZED_SERVER_ERROR(1000, "Uncategorized server error");

    /**
     * The number that arrives as ERROR_CODE.
     */
    public final int code;
    public final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
