/*
 * Holds three nullable values, an active flag and the seconds and fare remaining, with equality,
 * hashing and text all built from those three, plus a whole-minutes view of the seconds.
 */
package app.card.model;

import java.util.Objects;

public final class TfiInfo {
    private Boolean isActive;
    private Integer secondsRemaining;

    private Integer fareRemaining;

    public TfiInfo(Boolean isActive, Integer secondsRemaining,
                   Integer fareRemaining) {
        this.isActive = isActive;
        this.secondsRemaining = secondsRemaining;
        this.fareRemaining = fareRemaining;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TfiInfo)) return false;
        TfiInfo tfiInfo = (TfiInfo) other;
        // Objects.equals treats two nulls as equal, so two instances with all fields null are
        // equal.
        if (!Objects.equals(this.isActive, tfiInfo.isActive)) return false;
        if (!Objects.equals(this.secondsRemaining, tfiInfo.secondsRemaining)) return false;
        return Objects.equals(this.fareRemaining, tfiInfo.fareRemaining);
    }

    /**
     * Integer division truncates toward zero: 119 seconds gives 1, -90 gives -1, and null gives 0.
     */
    public final int getMinutesRemaining() {
        if (this.secondsRemaining == null) return 0;
        else {
            int seconds = this.secondsRemaining;
            return seconds / 60;
        }
    }

    public final Boolean getIsActive() {
        return isActive;
    }

    /**
     * Setters change fields that equals and hashCode read, so changing an instance stored as a
     * hash key can make it unfindable.
     */
    public final void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public final Integer getSecondsRemaining() {
        return secondsRemaining;
    }

    public final void setSecondsRemaining(Integer secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }

    public final Integer getFareRemaining() {
        return fareRemaining;
    }

    public final void setFareRemaining(Integer fareRemaining) {
        this.fareRemaining = fareRemaining;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, and each running total is multiplied by 31 before the next
        // field is added. This matches equals, so equal objects hash alike.
        int result = (this.isActive == null) ? 0 : this.isActive.hashCode();
        result = result * 31 + ((this.secondsRemaining == null) ? 0 :
                this.secondsRemaining.hashCode());
        return result * 31 + ((this.fareRemaining == null) ? 0 :
                this.fareRemaining.hashCode());
    }

    @Override
    public String toString() {
        return "TFIInfo(isActive=" + this.isActive + ", secondsRemaining=" +
                this.secondsRemaining + ", fareRemaining=" +
                this.fareRemaining + ")";
    }
}
