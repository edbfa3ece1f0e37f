/*
 * Holds the purse values that CardInfo fills from name-value pairs; the text fields start as empty
 * strings, so they read as empty until a value arrives.
 */
package app.card.model;

import java.io.Serializable;

public final class PurseDetails implements Serializable {

    //Purse fields
    private String balance = "";
    private String cardSerialNumber = "";
    private int maximumTopUp;
    private String cardProfile = "";

    public final String getBalance() {
        return this.balance;
    }

    /**
     * Returns the serial number; likewise getAmount returns the maximum top-up and getCardType the
     * card profile.
     */
    public final String getCardNumber() {
        return this.cardSerialNumber;
    }

    public final int getAmount() {
        return this.maximumTopUp;
    }

    public final String getCardType() {
        return this.cardProfile;
    }

    public final void setBalance(String balance) {
        this.balance = balance;
    }

    public final void setCardSerialNumber(String cardSerialNumber) {
        this.cardSerialNumber = cardSerialNumber;
    }

    public final void setMaximumTopUp(int maximumTopUp) {
        this.maximumTopUp = maximumTopUp;
    }

    public final void setCardProfile(String cardProfile) {
        this.cardProfile = cardProfile;
    }
}
