/*
 * An immutable outcome: the success flag, error description and error code are all fixed once, in
 * the constructor.
 */
package tnfc.client;

/**
 * The server's answer to deleting the stored payment card.
 */
public class DeleteCardResult {
    public final boolean success;
    public final String errorDescription;
    public final String errorCode;

    public DeleteCardResult(boolean success, String errorDescription, String errorCode) {
        this.success = success;
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
    }
}
