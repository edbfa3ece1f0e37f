/*
 * A plain serializable holder for one message: the common fields are lifted out for direct access,
 * and data keeps the full key map it is filled with.
 */
package ie.nordavex.extremepush.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A push or in-app message. Serializable, so it travels as an intent extra. The id must be
 * numeric: its last nine digits are the notification id.
 */
public class Message implements Serializable {
    public String id;
    /** "push" or "inapp". */
    public String type;
    public String title;
    public String text;
    /** URLs of the large icon and of the big picture. */
    public String icon;
    public String picture;
    /** The in-app payload as JSON text, or null. */
    public String inapp;
    public Map<String, String> data = new HashMap<>();
}
