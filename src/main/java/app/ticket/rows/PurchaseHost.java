/*
 * Plain holder of two public mutable fields, set by the constructor and read directly.
 */
package app.ticket.rows;

import androidx.fragment.app.Fragment;

/**
 * The screen a ticket is bought from and the ticket: TicketPurchaseController shows its dialogs
 * through the fragment and pays for cardNumber, which holds the ticket id.
 */
public class PurchaseHost {
    /**
     * Held by reference, so dialogs go through the live fragment instance.
     */
    public Fragment fragment;
    public int cardNumber;

    public PurchaseHost(Fragment fragment, int cardNumber) {
        this.fragment = fragment;
        this.cardNumber = cardNumber;
    }
}
