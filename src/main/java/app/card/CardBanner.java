/*
 * Holds the title, message, button text, enabled flag and click listener for one banner. The
 * constructor sets all five values and only getters follow, so a caller can change a banner only
 * by building a new one. The listener is stored and returned as given.
 */
package app.card;

import android.view.View;

public final class CardBanner {
    private boolean enabled;
    private View.OnClickListener clickListener;
    private String title;
    private String message;
    private String buttonText;

    /**
     * Arguments are stored without checks, so null text or a null listener reaches whoever reads
     * the getters.
     */
    public CardBanner(String title, String message, String buttonText, boolean enabled, View.OnClickListener clickListener) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.enabled = enabled;
        this.clickListener = clickListener;
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public final String getButtonText() {
        return this.buttonText;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getTitle() {
        return this.title;
    }
}
