/*
 * One method, report, takes a session's batch of name-value pairs.
 */
package app.events;

import java.util.List;

import app.nvp.NameValuePair;

/**
 * Receives the name-value pairs a card session reports.
 */
public interface NfcChannel {
    void report(List<NameValuePair> nvps);
}
