/*
 * Turns a failure into user-facing text: a title, a message and an optional detail, plus a flag
 * for unsupported cards. One constructor classifies the failure by searching the details text for
 * known fragments, and the other by a numeric error code. Both resolve strings through the given
 * Context and start from the caller's message as the title.
 */
package ie.dalrano.tnfc.Models;

import android.content.Context;

import app.resources.StringResources;

/**
 * Extends Exception so it can be thrown, but the superclass message stays empty and the text lives
 * in the public fields.
 */
public class ErrorModel extends Exception {
    public String title;
    public String message;
    public String detail;
    /**
     * Set only for the unsupported-card fragment or code 8, so callers can tell that case apart
     * from a read failure.
     */
    public boolean unsupported = false;

    /**
     * exceptionDetails must be non-null, because contains is called on it directly. Branches are
     * tested in order and the first matching fragment wins, so details holding both "Expected AID"
     * and "NullPointerException" take the AID branch.
     */
    public ErrorModel(String exceptionMessage, String exceptionDetails, Context context) {
        super();
        // Every matched branch below replaces this title; only the fallback keeps it, and there
        // the raw details become the detail text. The blacklisted branch leaves detail null.
        if (exceptionMessage != null) {
            title = exceptionMessage;
        }


        // Error codes
        if (exceptionDetails.contains(context.getString(StringResources.black_listed))) {
            title = context.getString(StringResources.device_error_title);
            message = context.getString(StringResources.device_not_supported_message);
        } else if (exceptionDetails.contains("Missing expected APDUs")) {
            title = context.getString(StringResources.card_read_error_title);
            message = context.getString(StringResources.please_try_again_contact_message);
            detail = "Missing APDU's - Please try again.";
        } else if (exceptionDetails.contains("MySQLNonTransientConnectionException: Too many connections")) {
            title = context.getString(StringResources.card_read_error_title);
            message = context.getString(StringResources.cannot_connect_message);
            detail = "SQL error - Too many connections.";
        } else if (exceptionDetails.contains("Expected AID")) {
            title = context.getString(StringResources.card_read_error_title);
            message = context.getString(StringResources.please_try_again_contact_message);
            detail = "Expected AID not found on card - Please check for network connectivity and try again.";
        } else if (exceptionDetails.contains("NullPointerException")) {
            title = context.getString(StringResources.card_read_error_title);
            message = context.getString(StringResources.please_try_again_contact_message);
            detail = "Library Error - Card contains null value.";
        } else if (exceptionDetails.contains("Unsupported card")) {
            title = context.getString(StringResources.unsupported_card_title);
            message = context.getString(StringResources.unsupported_card_message);
            detail = "Unsupported card. Please contact Fareway.";
            this.unsupported = true;
        } else {
            message = context.getString(StringResources.read_error);
            detail = exceptionDetails;
        }
    }


    /**
     * Codes 2, 6 and 8 replace the title with a fixed one. Every other code keeps the caller's
     * title, which stays null if none was given. Code 7 and any unlisted code reach the final
     * branch and read "Unknown error".
     */
    public ErrorModel(String exceptionMessage, int errorCode, Context context) {
        super();
        if (exceptionMessage != null) {
            title = exceptionMessage;
        }

        // Error codes
        if (errorCode == 1) {
            message = context.getString(StringResources.read_error);
            detail = "Uncategorized client error";
        } else if (errorCode == 2) {
            title = context.getString(StringResources.card_read_error_title);
            message = context.getString(StringResources.please_try_again_contact_message);
            detail = "Expected AID not found on card - Please check for network connectivity and try again.";
        } else if (errorCode == 3) {
            message = context.getString(StringResources.read_error);
            detail = "Message to server could not be serialized";
        } else if (errorCode == 4) {
            message = context.getString(StringResources.read_error);
            detail = "Message from server could not be deserialized";
        } else if (errorCode == 5) {
            message = context.getString(StringResources.read_error);
            detail = "Unable to store SIDs";
        } else if (errorCode == 6) {
            // The second assignment to message wins, so code 6 shows the payment network message.
            message = context.getString(StringResources.read_error);
            title = context.getString(StringResources.network_error_title);
            message = context.getString(StringResources.payment_network_error_message);
            detail = "Communication failure with payment gateway";
        } else if (errorCode == 8) {
            title = context.getString(StringResources.unsupported_card_title);
            message = context.getString(StringResources.unsupported_card_message);
            detail = "Unsupported card. Please contact Fareway.";
            this.unsupported = true;
        } else if (errorCode == 1000) {
            message = context.getString(StringResources.read_error);
            detail = "Uncategorized server error";
        } else {
            message = context.getString(StringResources.read_error);
            detail = "Unknown error";
        }
    }
}
