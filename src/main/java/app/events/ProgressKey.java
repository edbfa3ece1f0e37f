/*
 * The two constants name the progress code pair and the progress description pair.
 */
package app.events;

/**
 * Names of the progress pairs a card session reports.
 */
public enum ProgressKey {
    PROGRESS_INDICATOR_CODE,
    PROGRESS_INDICATOR_DESC
}
