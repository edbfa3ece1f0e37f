package app.model;

import java.io.Serializable;

/**
 * Minimal until issue 4's version is merged: the fields NfcLeapSession fills.
 */
public class CapSettings implements Serializable {
    public Integer participantId;
    public String participantName;
    public Integer profile;
    public Integer priority;
    public Integer dailyCap;
    public Integer weeklyCap;
    public Long capResetDaily;
    public Long capResetWeekly;
    public String capResetDailyDate;
    public String capResetWeeklyDate;
}
