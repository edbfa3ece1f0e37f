/*
 * Mutable bean holding one message's aid, session id and state, name-value pairs and trios, with
 * paired getters and setters. The lists start empty, so the add methods work on a new instance at
 * once. The list setters keep the caller's list rather than copying it. toString prints the pairs
 * in full but only the count of trios, so no byte array is printed.
 */
package nz.co.zenranix.tnfcshared;

import java.util.ArrayList;
import java.util.List;

/**
 * One ReadCard message between the card session and the server, sent and read as JSON (a Jackson
 * bean: byte arrays travel as base64).
 */
public class Message {

    /**
     * Stays 0 until setAID is called.
     */
    private int aid;
    private String sessionId;
    private String sessionState;
    private List<Nvp> nvps = new ArrayList<>();
    private List<ApduTrio> apduTrios = new ArrayList<>();

    public int getAID() {
        return aid;
    }

    public void setAID(int aid) {
        this.aid = aid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionState() {
        return sessionState;
    }

    public void setSessionState(String sessionState) {
        this.sessionState = sessionState;
    }

    public List<Nvp> getNvps() {
        return nvps;
    }

    public void setNvps(List<Nvp> nvps) {
        // The given list is kept as is, not copied; later addNvp calls add to that same list.
        this.nvps = nvps;
    }

    public void addNvp(Nvp nvp) {
        nvps.add(nvp);
    }

    public List<ApduTrio> getApduTrios() {
        return apduTrios;
    }

    public void setApduTrios(List<ApduTrio> apduTrios) {
        this.apduTrios = apduTrios;
    }

    public void addApduTrio(ApduTrio trio) {
        apduTrios.add(trio);
    }

    @Override
    public String toString() {
        return "Message{aid=" + aid + ", sessionId=" + sessionId + ", sessionState=" + sessionState
                + ", nvps=" + nvps + ", apduTrios=" + apduTrios.size() + "}";
    }

    /** A name and its value. */
    public static class Nvp {
        private String key;
        private String value;

        /**
         * The no-argument constructor and setters let a bean mapper build a pair from JSON.
         */
        public Nvp() {
        }

        public Nvp(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Prints key=value, e.g. mode=read; a null value prints as null.
            return key + "=" + value;
        }
    }

    /**
     * A native card command, the card's reply (status byte first), the reply prefix the server
     * expects, and the server's action type and state to return with.
     */
    public static class ApduTrio {
        /**
         * The three arrays are kept by reference, so changing an array after setting it changes
         * the message.
         */
        private byte[] request;
        private byte[] response;
        private byte[] expectedResponse;
        private String actionType;
        private String returnWithState;

        public byte[] getRequest() {
            return request;
        }

        public void setRequest(byte[] request) {
            this.request = request;
        }

        public byte[] getResponse() {
            return response;
        }

        public void setResponse(byte[] response) {
            this.response = response;
        }

        public byte[] getExpectedResponse() {
            return expectedResponse;
        }

        public void setExpectedResponse(byte[] expectedResponse) {
            this.expectedResponse = expectedResponse;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getReturnWithState() {
            return returnWithState;
        }

        public void setReturnWithState(String returnWithState) {
            this.returnWithState = returnWithState;
        }
    }
}
