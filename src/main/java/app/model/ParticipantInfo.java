/*
 * Plain data holder with public fields. The number and flag fields are primitives, so a value that
 * was never set reads as 0 or false, never null.
 */
package app.model;

import java.io.Serializable;

/**
 * One ticket on offer, as the AvailableTickets call returns it. A list of these travels from the
 * library client to TicketCatalog in a broadcast, so it is Serializable. The price is in cents and
 * the duration is durationPeriod units of durationPeriodUnit.
 */
public class ParticipantInfo implements Serializable {
    public String key;
    public int participantId;
    public String participantName;
    public int participantPriority;
    public String description;
    public String longName;
    public String shortName;
    public int productClass;
    /**
     * Cents, so 250 is 2.50 in whole units.
     */
    public int price;
    public int regionId;
    public String regionName;
    public boolean personalisedRequired;
    /**
     * Kept as one String; whatever list it holds is left to the code that reads it.
     */
    public String allowedProfiles;
    public String permittedWeekdays;
    public int durationPeriod;
    public String durationPeriodUnit;
}
