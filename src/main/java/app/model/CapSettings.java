/*
 * Plain data holder whose number fields are boxed, so each of them may be null, which an int or
 * long field could not be.
 */
package app.model;

import java.io.Serializable;

/**
 * The capping settings of one participant as the Capping call returns them. A list of these
 * travels from the library client to PurseCapCalculator in a broadcast, so it is Serializable.
 * The reset times are epoch milliseconds.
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
    /**
     * Text forms kept beside the millisecond reset times; nothing here keeps the two in step.
     */
    public String capResetDailyDate;
    public String capResetWeeklyDate;
}
