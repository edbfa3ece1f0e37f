/*
 * Drives a top-up amount picker: a rotary dial steps through preset cent amounts, typed amounts
 * arrive through the amount text, and a label shows the card balance after the top-up. Dial
 * callbacks move the nested AmountSelector one step and then refresh both the amount and the
 * balance, vibrating only when the step actually changed. Typed amounts are stored as a pending
 * value that overrides the step until the dial moves again. setUp creates the selector, so it must
 * run before any dial or amount callback arrives.
 */
package ie.dalrano.tnfc.views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import formatting.AmountFormatter;

public class TopUpDialContainer extends RelativeLayout
        implements Dial.DialListener, TopUpAmountText.AmountChangeListener
{
    public TopUpAmountText amountText;
    public HiddenTopUpEditText hiddenEditText;
    private Dial dial;
    private AmountSelector amountSelector;
    private TextView balanceText;
    /**
     * Cents added to the selected amount to give the balance shown after the top-up.
     */
    private int balanceOffset;
    private int currentAmount = 0;
    /**
     * Floor in cents, used both for the amount text and as the fallback when the requested amount
     * is too small.
     */
    private int minimumAmount = 500;
    private int requestedAmount = 500;

    public TopUpDialContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutResources.topup_dial_container, this, true);

        // Register for dial changes
        dial = (Dial) this.findViewById(IdResources.top_up_dial);
        // The dial is optional in the layout, so it is only wired up when found, while the other
        // views are used without a check.
        if (dial != null) {
            dial.addListener(this);
        }

        amountText = (TopUpAmountText)this.findViewById(IdResources.top_up_amount_text);
        amountText.setTopUpAmountChangeListener(this);
        balanceText = (TextView)this.findViewById(IdResources.balance_will_be_text);
        hiddenEditText = (HiddenTopUpEditText)this.findViewById(IdResources.hidden_top_up_text);
    }

    private void updateAmountAndBalance() {
        int amount = amountSelector.getAmount();
        amountText.displayAmount(amount);
        // The balance is built in cents and then divided into euros, e.g. 1000 selected plus an
        // offset of 250 gives 1250, which becomes 12.5 before formatting; dividing by 100 always
        // ends, so this BigDecimal division does not throw.
        BigDecimal bdEur = new BigDecimal(amountSelector.getAmount() + balanceOffset);
        bdEur = bdEur.divide(new BigDecimal(100));
        balanceText.setText("Balance will be " + AmountFormatter.format(bdEur));
    }

    /**
     * Refreshes only the balance label, because when a typed amount changes, the amount text is
     * already showing it.
     */
    private void updateBalanceText() {
        int amount = amountSelector.getAmount();
        BigDecimal bdCent = new BigDecimal(amountSelector.getAmount() + balanceOffset);
        BigDecimal bdEur = bdCent.divide(new BigDecimal(100));
        balanceText.setText("Balance will be " + AmountFormatter.format(bdEur));
    }

    @Override
    public void onForward() {
        // A null step means the selector is already at an end, so the display stays as it is and
        // there is no vibration.
        if (amountSelector.nextStep() != null) {
            updateAmountAndBalance();
            vibrate(20);
        }
    }

    @Override
    public void onBackward() {
        if (amountSelector.previousStep() != null) {
            updateAmountAndBalance();
            vibrate(50);
        }
    }

    @Override
    public void onAmountChanged(int amount) {
        amountSelector.setPendingAmount(amount);
        updateBalanceText();
    }

    public void vibrate(int duration) {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

    public void setUp(int balanceOffset, int currentAmount, int requestedAmount) {
        this.balanceOffset = balanceOffset; // Balance on card in cents
        this.currentAmount = currentAmount;
        this.requestedAmount = requestedAmount;

        // Use requested amount if valid if not default to minimum amount
        int minAmount = minimumAmount;
        // For example, a requested 300 becomes 500, while a requested 2000 is kept.
        int amount = requestedAmount >= minAmount ? requestedAmount : minAmount;

        // Passing currentAmount as both the maximum and the current amount caps the steps at
        // currentAmount, and the selector never adds an extra final step.
        amountSelector = new AmountSelector(currentAmount, currentAmount);
        amountText.setup(hiddenEditText, minimumAmount, currentAmount);
        String topupSelected = Integer.toString(amount);
        // The chosen amount is handed to the hidden edit text as plain digits in cents.
        hiddenEditText.setText(topupSelected);
        updateAmountAndBalance();
    }

    public int getCurrentTopUpAmount() {
        return amountSelector.getAmount();
    }

    public int getTopupAmount() {
        return amountText.getAmountTopUp();
    }

    /**
     * Holds an ascending list of dial amounts, trimmed to a maximum, plus an index into it; a
     * pending typed amount takes priority over the indexed step.
     */
    private static class AmountSelector {

        private static final List AMOUNT_STEPS = Arrays.asList(
                500,
                1000,
                1500,
                2000,
                2500,
                3000,
                4000,
                5000,
                7500,
                10000,
                15000);
        private List steps;
        private int stepIndex = 0;
        private Integer pendingAmount = null;
        private Integer maxAmount;

        /**
         * Example: with a maximum of 2200, the loop removes 15000 down to 2500, then reaches 2000,
         * appends 2200 and stops, leaving 500 to 2000 followed by 2200. With a maximum of 15000,
         * nothing is removed and the loop stops at once.
         */
        AmountSelector(Integer mAmount, int currentAmount) {
            maxAmount = mAmount;
            // Scan our known dial steps and remove any that are
            // greater than the maximum amount
            boolean found = false;
            steps = new ArrayList<Integer>(AMOUNT_STEPS);
            for (int i=steps.size()-1 ; i>=0 ; i--) {
                if (((Integer)steps.get(i)).compareTo(maxAmount) > 0)
                {
                    steps.remove(i);
                    found = true;
                } else {
                    if (found) {
                        // We aren't in the > maxAmount any more because
                        // of the order but we still may have removed something
                        // so be sure to add the maxAmount on the end.
                        steps.add(maxAmount);
                    }
                    break;
                }
            }

            // When every preset is above the maximum, the loop ends without appending it, so a
            // single 0 step keeps getAmount from indexing an empty list.
            if (steps.size() == 0) {
                steps.add(0);
            }
            if (mAmount > currentAmount) {
                steps.add(mAmount);
            }
        }

        Integer getAmount() {
            if (pendingAmount != null) {
                return pendingAmount;
            }
            return (Integer)steps.get(stepIndex);
        }

        /**
         * From a pending amount it takes the nearest lower step, searching from the second-to-last
         * index, e.g. pending 1200 over 500, 1000, 1500 gives 1000 at index 1; if nothing is
         * lower, it returns null and the pending amount stays.
         */
        Integer previousStep() {
            if (pendingAmount != null) {
                // Look for the next step down from the pending amount
                for (int i=steps.size()-2 ; i>=0 ; i--) {
                    Integer step = (Integer)steps.get(i);
                    if (step.compareTo(pendingAmount) < 0)
                    {
                        stepIndex = i;
                        pendingAmount = null;
                        return step;
                    }
                }
            } else {
                if (stepIndex > 0) {
                    return (Integer)steps.get(--stepIndex);
                }
            }
            return null;
        }

        /**
         * From a pending amount it takes the first step above it, e.g. pending 1200 gives 1500 and
         * clears the pending value; otherwise it advances one index, or returns null at the last
         * step.
         */
        Integer nextStep() {
            if (pendingAmount != null) {
                for (int i=0 ; i<steps.size() ; i++) {
                    Integer step = (Integer)steps.get(i);
                    if (step.compareTo(pendingAmount) > 0)
                    {
                        stepIndex = i;
                        pendingAmount = null;
                        return step;
                    }
                }
            } else {
                if (stepIndex < steps.size() - 1 ) {
                    return (Integer) steps.get(++stepIndex);
                }
            }
            return null;
        }

        void setPendingAmount(Integer amount) {
            pendingAmount = amount;
        }
    }
}
