/*
 * Implementations get the HTTP client and endpoint on each call rather than holding them, so the
 * caller picks the back-end every time.
 */
package app.messaging;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;

import tnfc.client.DeleteCardResult;
import tnfc.model.PurchaseResult;

/**
 * A card session and the back-end calls made with its session id.
 */
public interface ApduSession {
    boolean runSession();

    /**
     * Untyped ArrayList, so callers cast its elements themselves.
     */
    ArrayList fetchCappingInfo(HttpClient httpClient, String endpoint, String sessionId);

    PurchaseResult registerEmail(HttpClient httpClient, String endpoint, String sessionId, String email, String cardNumber, int status);

    DeleteCardResult deleteStoredCard(HttpClient httpClient, String endpoint, String sessionId);
}
