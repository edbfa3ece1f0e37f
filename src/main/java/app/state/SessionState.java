/*
 * Holds two names only; any other state name matches neither constant.
 */
package app.state;

/**
 * The final states of a server message, compared by name with the message's session state.
 */
public enum SessionState {
    DONE,
    ERROR
}
