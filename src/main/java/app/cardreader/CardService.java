/*
 * Declares how a session is primed from a session map and how one Message is exchanged for another
 * when reading a card.
 */
package app.cardreader;

import app.session.SessionStatus;

import java.util.Map;

import nz.co.zenranix.tnfcshared.Message;

public interface CardService {
    SessionStatus prime(Map sessionInfo);
    Message readCard(Message message);
}
