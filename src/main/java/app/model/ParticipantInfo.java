package app.model;

import java.io.Serializable;

/**
 * Minimal until issue 4's version is merged: the fields NfcLeapSession fills.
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
    public int price;
    public int regionId;
    public String regionName;
    public boolean personalisedRequired;
    public String allowedProfiles;
    public String permittedWeekdays;
    public int durationPeriod;
    public String durationPeriodUnit;
}
