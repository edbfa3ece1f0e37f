/*
 * Plain mutable holder: its fields are written and read directly, with no checks.
 */
package app.session;

/**
 * What the card service knows of the device and session: set from the app and device info at
 * start; active is true while the session holds the card.
 */
public class SessionStatus {
    public boolean deviceBroken;
    public int errorCode;
    public String status;
    public int resultCode;
    public String statusMessage;
    public boolean active;
}
