/*
 * Turns one CardInfo, plus an optional list of cap records, into display values held in LiveData
 * fields that a view can observe. The single entry point is bind, which sets the balance title,
 * picks one of three status presentations, builds the card label, expiry texts and colours, block
 * messages and accessibility strings. The show helpers and updateExpiryState write to shared
 * fields, and bind's order decides which write wins. Until bind runs, each field keeps the initial
 * value given here.
 */
package app.card;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.resources.ColorResources;
import app.resources.DrawableResources;
import app.resources.StringResources;

import java.util.List;
import java.util.Locale;

import formatting.AmountText;

import app.card.model.CardInfo;
import app.card.model.PurseCapCalculator;

import kotlin.text.StringsKt;

import app.cardflow.CardLabels;
import app.cardflow.Strings;

public final class CardViewModel extends ViewModel {
    private final MutableLiveData<String> title = new MutableLiveData<>("");
    private final MutableLiveData<String> cardLabel = new MutableLiveData<>("");
    private final MutableLiveData<String> blockedMessage = new MutableLiveData<>("");
    private final MutableLiveData<String> purseStatus = new MutableLiveData<>("");
    private final MutableLiveData<String> expiredMessage = new MutableLiveData<>("");
    private final MutableLiveData<String> expiryText = new MutableLiveData<>("");
    private final MutableLiveData<Integer> expiryColor = new MutableLiveData<>(ColorResources.ink_nib);
    private final MutableLiveData<String> tfiTitle = new MutableLiveData<>("");
    private final MutableLiveData<String> buttonTitle = new MutableLiveData<>("");
    private final MutableLiveData<String> messageText = new MutableLiveData<>("");
    private final MutableLiveData<Integer> tfiColor = new MutableLiveData<>(ColorResources.tfi_multi_dark);
    private final MutableLiveData<Integer> iconColor = new MutableLiveData<>(ColorResources.leap_unselected_tab_transparent);
    private final MutableLiveData<Integer> buttonColor = new MutableLiveData<>(DrawableResources.leap_90_button_green);
    private final MutableLiveData<Boolean> buttonVisible = new MutableLiveData<>(true);
    private final MutableLiveData<String> balanceLabel = new MutableLiveData<>("");
    private final MutableLiveData<String> accessibilityLabel = new MutableLiveData<>("");
    
    public final MutableLiveData<String> getTitle() {
        return this.title;
    }

    public final MutableLiveData<String> getBalanceLabel() {
        return this.balanceLabel;
    }

    public final MutableLiveData<String> getBlockedMessage() {
        return this.blockedMessage;
    }

    public final MutableLiveData<String> getPurseStatus() {
        return this.purseStatus;
    }

    public final MutableLiveData<String> getCardLabel() {
        return this.cardLabel;
    }

    public final MutableLiveData<String> getAccessibilityLabel() {
        return this.accessibilityLabel;
    }

    public final MutableLiveData<String> getExpiryText() {
        return this.expiryText;
    }

    public final MutableLiveData<Integer> getExpiryColor() {
        return this.expiryColor;
    }

    public final MutableLiveData<String> getExpiredMessage() {
        return this.expiredMessage;
    }

    public final MutableLiveData<Integer> getButtonColor() {
        return this.buttonColor;
    }

    public final MutableLiveData<String> getButtonTitle() {
        return this.buttonTitle;
    }

    public final MutableLiveData<Integer> getIconColor() {
        return this.iconColor;
    }

    public final MutableLiveData<String> getMessageText() {
        return this.messageText;
    }

    public final MutableLiveData<Integer> getTfiColor() {
        return this.tfiColor;
    }

    public final MutableLiveData<String> getTfiTitle() {
        return this.tfiTitle;
    }

    public final MutableLiveData<Boolean> getButtonVisible() {
        return this.buttonVisible;
    }

    public final MutableLiveData<CardInfo.CardStatus> getState() {
        return this.state;
    }

    /**
     * Created with no initial value, so observers see null until bind reaches one of the three
     * status helpers.
     */
    private final MutableLiveData<CardInfo.CardStatus> state = new MutableLiveData<>();

    public final void bind(CardInfo card, List attention) {
        // A card with an empty number leaves every field untouched, so a view keeps whatever it
        // showed before.
        if (card.purseDetails.getCardNumber().length() > 0) {
            String label = CardLabels.INSTANCE.formatBalance(card.purseDetails.getBalance());
            this.title.setValue(label);
            // A reached cap overrides the card's own status: the card is shown as inactive even if
            // getStatus reports qualifying or active.
            if(attention != null && anyCardNeedsAttention(attention)) {
                showInactive();
            } else {
                CardInfo.CardStatus status = card.getStatus();
                // A null status matches no case, so the TFI title, colours, button and state keep
                // their earlier values.
                if (status != null) {
                    switch (status) {
                        case inactive:
                            showInactive();
                            break;
                        case qualifying:
                            showQualifying(card.bcfStatus.getFareRemaining());
                            break;
                        case active:
                            showQualified(card.bcfStatus.getMinutesRemaining());
                            break;
                    }
                }
            }
            // The label is written before updateExpiryState on purpose, because that method clears
            // it when the expiry warning is shown.
            String cardNumber = card.purseDetails.getCardNumber();
            String type = card.purseDetails.getCardType().toUpperCase(Locale.getDefault());
            if (cardNumber.length() > 0 && type.length() > 0) {
                this.cardLabel.setValue(cardNumber + " - " + type);
            }
            updateExpiryState(card);
            Boolean blocked = card.cardBlocked;
            // cardBlocked is unboxed here, so it must be non-null for any card that reaches this
            // point.
            if (blocked.booleanValue()) {
                this.blockedMessage.setValue(Strings.INSTANCE.get(StringResources.card_blocked));
            }
            CardInfo.PurseBlockStatus purseBlockStatus = card.purseBlockStatus;
            String purseStatusStr = "";
            if (purseBlockStatus != null) {
                // Only Blocked and Disabled produce text. A null or other status stores the empty
                // string, so an earlier purse message is cleared.
                switch (purseBlockStatus) {
                    case Blocked:
                        purseStatusStr = Strings.INSTANCE.get(StringResources.purse_blocked);
                        break;
                    case Disabled:
                        purseStatusStr = Strings.INSTANCE.get(StringResources.purse_disable);
                        break;
                }
            }
            this.purseStatus.setValue(purseStatusStr);
            Strings strings = Strings.INSTANCE;
            String format = strings.get(StringResources.accessibility_current_balance);
            // toIntOrNull gives null for text that is not a whole integer, so "250" is described
            // as 250, while "12.50" or "" is described as 0.
            Integer parseBalance = StringsKt.toIntOrNull(card.purseDetails.getBalance());
            String formatAmount = AmountText.INSTANCE.describe(parseBalance != null ? parseBalance.intValue() : 0);
            this.balanceLabel.setValue(String.format(format, formatAmount));
            String accessibilityNumberAndType = strings.get(StringResources.accessibility_card_number_and_type);
            // The type here is the upper-cased form from above, the same text used in the visible
            // label.
            this.accessibilityLabel.setValue(String.format(accessibilityNumberAndType, cardNumber, type));
        }
    }

    // True when any cap has reached its daily or weekly limit
    private final boolean anyCardNeedsAttention(List attention) {
        // A cap counts when its daily balance is at or above its daily cap, or else its weekly
        // balance is at or above its weekly cap. Only when both are below does the loop continue.
        // Every element must be a ParticipantCap, or the cast throws ClassCastException.
        boolean anyMatch = false;
        for (PurseCapCalculator.ParticipantCap cap : (List<PurseCapCalculator.ParticipantCap>) attention) {
            double dailyBalance = cap.getDailyBalance();
            double dailyCap = cap.getDailyCap();
            if (dailyBalance < dailyCap) {
                double weeklyBalance = cap.getWeeklyBalance();
                double weeklyCap = cap.getWeeklyCap();
                if (weeklyBalance < weeklyCap) {
                    continue;
                }
            }
            anyMatch = true;
        }
        return anyMatch;
    }

    private final void updateExpiryState(CardInfo card) {
        // The warning window is cardExpiryDays up to cardExpiryMinorWarning for a card that has
        // not expired. For example, with minor 60, major 30 and 20 days left, the label is
        // cleared, text is set and the colour becomes dark_energy. With 45 days, text is set but
        // the colour is not written.
        if (card.cardExpiryDays <= card.cardExpiryMinorWarning && !card.cardExpired) {
            this.cardLabel.setValue("");
            this.expiryText.setValue(formatExpiryText(card));
            if (card.cardExpiryDays <= card.cardExpiryMajorWarning && !card.cardExpired) {
                this.expiryColor.setValue(Integer.valueOf(ColorResources.dark_energy));
            }
        } else {
            // Outside the window, or once the card has expired, the colour returns to ink_nib. No
            // expiry text is written on this branch.
            this.expiryColor.setValue(Integer.valueOf(ColorResources.ink_nib));
        }
        if (card.cardExpired) {
            this.expiredMessage.setValue(Strings.INSTANCE.get(StringResources.card_expired));
        }
    }

    private final String formatExpiryText(CardInfo card) {
        // A negative day count yields an empty string. Otherwise integer division by 30 picks the
        // wording: 0 to 29 days count in days, 30 to 59 days become "1 month", and 60 or more
        // become whole months.
        if (card.cardExpiryDays < 0) {
            return "";
        }
        switch (card.cardExpiryDays / 30) {
            case 0:
                // Exactly 1 day uses the singular day string, so only counts of 2 to 29 get the
                // plural one.
                if (card.cardExpiryDays == 0) {
                    return Strings.INSTANCE.get(StringResources.card_expiry_soon_text_today);
                } else if (card.cardExpiryDays == 1) {
                    return Strings.INSTANCE.get(StringResources.card_expiry_soon_text_a) + " " + card.cardExpiryDays + ' ' + Strings.INSTANCE.get(StringResources.card_expiry_soon_text_day);
                } else {
                    return Strings.INSTANCE.get(StringResources.card_expiry_soon_text_a) + ' ' + card.cardExpiryDays + ' ' + Strings.INSTANCE.get(StringResources.card_expiry_soon_text_days);
                }
            case 1:
                return Strings.INSTANCE.get(StringResources.card_expiry_soon_text_a) + " 1 " + Strings.INSTANCE.get(StringResources.card_expiry_soon_text_month);
            default:
                // The month count is rounded down. For example, 75 days gives 75 / 30 = 2 months,
                // and 89 days also gives 2.
                return Strings.INSTANCE.get(StringResources.card_expiry_soon_text_a) + ' ' + (card.cardExpiryDays / 30) + ' ' + Strings.INSTANCE.get(StringResources.card_expiry_soon_text_months);
        }
    }

    /**
     * The count is the card's remaining fare, passed in as text to the qualifying message format.
     * iconColor is not written here, so it keeps its previous value.
     */
    private final void showQualifying(int count) {
        this.tfiTitle.setValue(Strings.INSTANCE.get(StringResources.tfi_90_qualifying_title));
        this.buttonVisible.setValue(true);
        this.tfiColor.setValue(ColorResources.tfi_tram_dark);
        this.buttonColor.setValue(DrawableResources.leap_90_button_purple);
        String format = Strings.INSTANCE.get(StringResources.tfi_90_qualifying_message);
        this.messageText.setValue(String.format(format, String.valueOf(count)));
        this.buttonTitle.setValue(Strings.INSTANCE.get(StringResources.tfi_qualifying_button_title));
        this.state.setValue(CardInfo.CardStatus.qualifying);
    }

    /**
     * Only the button and state change. The TFI title, message and colours keep whatever earlier
     * bind calls set.
     */
    private final void showInactive() {
        this.buttonVisible.setValue(false);
        this.state.setValue(CardInfo.CardStatus.inactive);
    }

    /**
     * The count is minutes remaining. The same text fills both the message format and the button
     * title format, and the colours switch to green and tfi_multi_dark.
     */
    private final void showQualified(int count) {
        this.tfiTitle.setValue(Strings.INSTANCE.get(StringResources.tfi_90_qualified_title));
        this.buttonVisible.setValue(true);
        this.iconColor.setValue(DrawableResources.clock_green);
        this.tfiColor.setValue(ColorResources.tfi_multi_dark);
        this.buttonColor.setValue(DrawableResources.leap_90_button_green);
        String format = Strings.INSTANCE.get(StringResources.tfi_90_qualified_message);
        this.messageText.setValue(String.format(format, String.valueOf(count)));
        String buttonFormat = Strings.INSTANCE.get(StringResources.tfi_90_qualified_button_title);
        this.buttonTitle.setValue(String.format(buttonFormat, String.valueOf(count)));
        this.state.setValue(CardInfo.CardStatus.active);
    }
}
