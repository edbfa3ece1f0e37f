/*
 * Keeps the digit boxes in step with the hidden PIN field and reports a full PIN. Each text change
 * refreshes the layout's boxes, and only a text of exactly four characters is passed on to the
 * layout's listeners.
 */
package app.cardflow;

import android.text.Editable;
import android.text.TextWatcher;

import ie.dalrano.tnfc.views.PasscodeDigitsLayout;

/**
 * Watches the hidden PIN field: each change is shown in the digit boxes, and a complete PIN is
 * reported to the layout's listeners.
 */
public class PinTextWatcher implements TextWatcher {

    /**
     * Example: typing the fourth digit makes the length 4 and reports the PIN. Deleting one back
     * to 3 only refreshes the boxes.
     */
    private static final int PIN_LENGTH = 4;

    private final PasscodeDigitsLayout layout;

    public PinTextWatcher(PasscodeDigitsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, deletions included, so the boxes always match the field.
        layout.updateDigits();
        // Nothing is reported when the layout gives a null PIN, even at full length.
        if (s.length() == PIN_LENGTH && layout.getPin() != null) {
            layout.notifyPinChanged(layout.getPin());
        }
    }
}
