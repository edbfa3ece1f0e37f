/*
 * Constants are sent by name, so renaming one changes what receivers match.
 */
package common;

/**
 * The card reader's state changes, sent by name in the LEAP_LIB_BROADCAST_KEY_APP_STATE broadcast.
 */
public enum CardEvent {
    CARD_PRESENT,
    CARD_READ_STARTED,
    CARD_READ_FINISHED,
    CARD_READ_FINISHED_RESULT,
    CARD_REMOVED_ERROR,
    PLEASE_TRY_AGAIN,
    CARD_READ_THREAD_STARTED
}
