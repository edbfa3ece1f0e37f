package app.cardflow;

import androidx.fragment.app.FragmentManager;

/**
 * What the passcode dialogs report to the screen that pays: the top-up screen or the ticket
 * purchase controller.
 */
public interface PurchaseFlow {

    /**
     * The manager the passcode dialogs are shown in.
     */
    FragmentManager provideFragmentManager();

    /**
     * The passcode of the stored card was entered: pay with the stored card.
     */
    void onPasscodeEntered(Integer passcode);

    /**
     * A new passcode was created and confirmed: pay with a new card and save it under the passcode.
     */
    void onPasscodeConfirmed(Integer passcode);

    /**
     * Pay with a new card without saving it.
     */
    void onPayWithoutSaving();

    /**
     * Delete the stored card.
     */
    void onDeleteCard();
}
