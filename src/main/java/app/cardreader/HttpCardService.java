/*
 * Implements CardService by answering prime locally from the session map and by sending readCard
 * over HTTP. readCard turns the outgoing Message into JSON and posts it to ReadCard/JSON under
 * baseUrl through the injected client. On status 200 it reads the whole body and maps it back to a
 * Message. Any other status is passed to ErrorResponses and gives null if that call returns. An IO
 * failure becomes a TNFCClientException, and every throwable leaves the method unchecked.
 */
package app.cardreader;

import app.errors.ErrorCode;
import app.logging.Logger;
import tnfc.util.HttpPostFactory;
import app.responses.ErrorResponses;
import app.session.SessionStatus;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import nz.co.zenranix.tnfcsesi.TNFCClientException;
import nz.co.zenranix.tnfcshared.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class HttpCardService implements CardService {

    final HttpClient httpClient; 
    /**
     * The endpoint path is appended with nothing in between, so this must already end with
     * whatever separator the path needs.
     */
    final String baseUrl;
    
    public HttpCardService(HttpClient httpClient, String baseUrl) {
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
    }

    public SessionStatus buildResponse(Map sessionInfo) {
        SessionStatus s = new SessionStatus();
        // This is an exact, case-sensitive match; a missing key or a null value gives false
        // because equals is called on the literal, while a null map throws NullPointerException.
        boolean deviceBroken = "HTC".equals(sessionInfo.get("DeviceManufacturer"));
        s.deviceBroken = deviceBroken;
        s.errorCode = 0;
        s.status = "OK";
        s.resultCode = 0;
        s.statusMessage = "OK";
        return s;
    }

    @Override
    public SessionStatus prime(Map sessionInfo) {
        Logger.debug("Fetching URL to prime SSL");
        // The status is built purely from the session info map.
        return buildResponse(sessionInfo);
    }

    @Override
    public Message readCard(Message message) {

        try {
            HttpPost request = HttpPostFactory.create(baseUrl + "ReadCard/JSON");
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Null fields of the Message are left out of the JSON rather than sent as null.
                mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                String jsonString = mapper.writeValueAsString(message);

                Logger.debug("readCard ObjectMapping: %s", jsonString);

                StringEntity myEntity = new StringEntity(jsonString);

                request.setEntity(myEntity);

                Logger.debug("Connecting to: %s", request.getURI().toString());

                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, request);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    InputStream stream = response.getEntity().getContent();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

                    String s = "";
                    StringBuilder st = new StringBuilder();
                    // readLine strips line endings, so each line is given a single newline again;
                    // a body with CRLF endings comes back with LF, which JSON parsing ignores.
                    while ((s = buffer.readLine()) != null) {
                        st.append(s + "\n");
                    }
                    s = st.toString();

                    Logger.debug("JSON response from server: %s", s);

                    // Unknown properties sent by the server are skipped instead of failing the
                    // parse.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Message receivedMessage = mapper.readValue(s, Message.class);

                    // readValue gives null when the body is the JSON literal null, and that null
                    // is returned as is.
                    if (receivedMessage != null) Logger.debug("Turned into Message object: %s", receivedMessage);

                    return receivedMessage;

                } else {
                    ErrorResponses.handle(response);
                    return null;
                }

            } catch (IOException e) {
                Logger.error(e, "IO Exception while reading card");
                throw new TNFCClientException(ErrorCode.UNCATEGORIZED_SERVER_ERROR);
            }
        } catch (Throwable t) {
            // This also catches the TNFCClientException thrown above and any checked exception,
            // and rethrows each unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails; the caller infers T as an
        // unchecked type, which the compiler accepts.
        throw (T) thrown;
    }

}
