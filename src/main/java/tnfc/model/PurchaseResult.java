/*
 * A mutable holder of a numeric code and its description text.
 */
package tnfc.model;

/**
 * The server's answer to an e-mail registration: its code and description.
 */
public class PurchaseResult {
    public int code;
    public String description;
}
