/*
 * A mutable holder filled field by field; participants is a raw ArrayList, so its elements are
 * untyped.
 */
package tnfc.model;

import java.util.ArrayList;

/**
 * The tickets on sale: success, the HTTP status (400 when the call failed) and the tickets.
 */
public class ParticipantListResponse {
    public boolean success;
    public int statusCode;
    public ArrayList participants;
}
