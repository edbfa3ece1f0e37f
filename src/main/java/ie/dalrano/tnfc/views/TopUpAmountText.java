package ie.dalrano.tnfc.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.StringResources;

import java.math.BigDecimal;

import formatting.AmountFormatter;
import formatting.AmountText;

/**
 * A view to interactively display the top up amount in the DIY top up UI,
 * and handle keyboard events and accessibility of the amount.
 */
public class TopUpAmountText extends AppCompatTextView {

    /**
     * An interface to be implemented by classes that wish to react to changes in top up amount
     */
    public interface AmountChangeListener {
        /**
         * Notifies the implementing classes of the change in amount
         * @param newAmount : New top up amount
         */
        public void onAmountChanged(int newAmount);
    }

    /**
     * A hidden edit text hosting the keyboard and the accessibility events
     */
    private HiddenTopUpEditText hiddenEditText;

    /** Current top up amount in cents */
    private int amount;

    /** The top up amount in cents */
    private int amountTopUp = 0;

    private int minAmount;

    private int maxAmount;

    AmountChangeListener amountListener;

    public TopUpAmountText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while displayAmount writes to the hidden field, so the watcher does not treat that
     * write as user input.
     */
    private boolean updating = false;

    /**
     * Sets up the view with given parameters
     * @param hiddenTopUpEditText : Hidden edit text for accessibility
     * @param minAmount : Minimum amount in cents
     * @param maxAmount : Maximum amount in cents
     */
    public void setup(HiddenTopUpEditText hiddenTopUpEditText, int minAmount, int maxAmount) {
        this.hiddenEditText = hiddenTopUpEditText;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        AmountFormatter.init(this.getContext());
        hiddenTopUpEditText.setTopUpText(this);

        hiddenTopUpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Removes one leading zero per change. The deletion fires afterTextChanged again,
                // so repeated zeros are stripped one at a time, and a lone "0" becomes empty.
                if (s.length() > 0 && s.charAt(0) == '0') {
                    s.delete(0, 1);
                }
                if (!updating) {
                    setValueFromString(s.toString());
                }
            }
        });

        // Handle the DONE action in the Keyboard
        hiddenEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirmAmount();
                // Returning false lets the default editor action still run.
                return false;
            }
        });

        // Clears the entered value and launches the keyboard
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenEditText.setText("");
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT);
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        // The view starts at the minimum amount.
        displayAmount(minAmount);
    }

    private void setHiddenEditTextAccessibility(int valueInCents) {
        final String description = AmountText.INSTANCE.describe(valueInCents);
        hiddenEditText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setText(description);
            }
        });
    }

    /**
     * Clamps only at the maximum; amounts below the minimum stay until confirmAmount.
     * amountListener must be set before the first value change.
     */
    private void setValue(int amt) {
        if (amt > maxAmount) {
            amt = maxAmount;
        }
        amount = amt;
        amountListener.onAmountChanged(amount);
        BigDecimal cents = new BigDecimal(amount);
        amountTopUp = cents.intValueExact();
        // Converts cents to currency units, e.g. 1250 becomes 12.5. Dividing by 100 is always
        // exact in BigDecimal.
        setText(AmountFormatter.format(cents.divide(new BigDecimal(100))));
    }

    private void setValueFromString(String s) {
        // Empty text means 0 cents.
        if (s == null || s.length() == 0) {
            s = "0";
        }
        try {
            // Digits beyond int range throw NumberFormatException and are ignored, leaving the
            // previous amount.
            int newAmount = Integer.parseInt(s);
            setValue(newAmount);
        } catch (NumberFormatException nfe) {
            // Non-numeric text is ignored
        }
    }

    /**
     * Confirms the entered amount, raising it to the minimum if needed, and
     * announces the completed amount for accessibility.
     */
    public void confirmAmount() {
        // Amounts below the minimum are raised to it, and the user is told why.
        int valueViaAccessibility = amount;
        if (valueViaAccessibility < minAmount) {
            hiddenEditText.announceForAccessibility(getResources().getString(StringResources.minimum_topup_amount_message));
            setValue(minAmount);
            valueViaAccessibility = minAmount;
        }
        String amountViaAccessibility = (AmountText.INSTANCE.describe(valueViaAccessibility));
        String announcement = String.format((getResources().getString(StringResources.accessibility_amount_set)), amountViaAccessibility);

        setHiddenEditTextAccessibility(valueViaAccessibility);
        hiddenEditText.announceForAccessibility(announcement);
    }

    /**
     * Sets the textView to display the given amount in cents.
     * @param amount : Top up amount in cents
     */
    public void displayAmount(int amount) {

        // Set value
        this.amount = amount;

        // Update the num pad
        updating = true;
        hiddenEditText.setText(Integer.toString(amount));
        setHiddenEditTextAccessibility(amount);
        hiddenEditText.setSelection(hiddenEditText.getText().length());
        // Cleared before the spoken description is written below. That write therefore goes
        // through the watcher, and a description that is not a plain integer fails to parse and
        // leaves the amount unchanged.
        updating = false;

        BigDecimal amt = new BigDecimal(amount);
        amountTopUp = amt.intValueExact();

        setText(AmountFormatter.format(amt.divide(new BigDecimal(100))));

        // Update hidden accessibility view for the screenReader
        hiddenEditText.setText(AmountText.INSTANCE.describe(amount));
    }

    public int getAmountTopUp() {
        return amountTopUp;
    }

    public void setTopUpAmountChangeListener(TopUpAmountText.AmountChangeListener listener) {
        this.amountListener = listener;
    }

    /**
     * Static accessors give other classes in the package access to private state.
     */
    static boolean isUpdating(TopUpAmountText that) {
        return that.updating;
    }

    static void setValueFromText(TopUpAmountText that, String s) {
        that.setValueFromString(s);
    }

    static HiddenTopUpEditText getHiddenEditText(TopUpAmountText that) {
        return that.hiddenEditText;
    }
}
