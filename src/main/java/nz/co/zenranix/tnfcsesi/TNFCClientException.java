/*
 * Checked exception that carries an ErrorCode. Its message is that code's description, and the
 * code itself stays readable through the public field.
 */
package nz.co.zenranix.tnfcsesi;

import app.errors.ErrorCode;

/**
 * A card session failure with the error code reported to the app.
 */
public class TNFCClientException extends Exception {

    public final ErrorCode errorCode;

    public TNFCClientException(ErrorCode errorCode) {
        super(errorCode.description);
        this.errorCode = errorCode;
    }
}
