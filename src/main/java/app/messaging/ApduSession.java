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

    ArrayList fetchParticipants(HttpClient httpClient, String endpoint, String sessionId);

    PurchaseResult postStatus(HttpClient httpClient, String endpoint, String sessionId, String email, String requestVars, int status);

    DeleteCardResult fetchSessionStatus(HttpClient httpClient, String endpoint, String sessionId);
}
