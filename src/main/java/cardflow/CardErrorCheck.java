/*
 * Checker pairs an error test with its message. DEFAULT is the only implementation here, and both
 * of its methods read only the card's blocked, expired and purse-block fields.
 */
package cardflow;

import app.card.model.CardInfo;
import app.cardflow.Strings;
import app.resources.StringResources;

/**
 * Whether a read card is blocked or expired, and the text that tells the user so.
 */
public final class CardErrorCheck {

    private CardErrorCheck() {
    }

    public interface Checker {
        boolean hasError(CardInfo card);

        CharSequence errorMessage(CardInfo card);
    }

    /**
     * A blocked or expired card is in error; a blocked purse is named only with a blocked card.
     */
    public static final Checker DEFAULT = new Checker() {
        @Override
        public boolean hasError(CardInfo card) {
            return card.cardBlocked || card.cardExpired;
        }

        @Override
        public CharSequence errorMessage(CardInfo card) {
            // Meant for cards that hasError flags: any card that is not blocked gets the expired
            // text, whatever its expiry.
            if (!card.cardBlocked) {
                return Strings.INSTANCE.get(StringResources.expired_c);
            }
            // A blocked card has four cases, purse blocked or not times expired or not. For
            // example, a blocked card with a blocked purse that has also expired picks
            // blocked_c_p_expired.
            boolean purseBlocked = card.purseBlockStatus == CardInfo.PurseBlockStatus.Blocked;
            if (purseBlocked) {
                return Strings.INSTANCE.get(card.cardExpired ? StringResources.blocked_c_p_expired : StringResources.blocked_c_p);
            }
            return Strings.INSTANCE.get(card.cardExpired ? StringResources.blocked_c_expired : StringResources.blocked_c);
        }
    };
}
