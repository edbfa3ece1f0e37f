package ie.dalrano.tnfc.views;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A hidden fake EditText, to provide focus and host the keyboard while
 * the user is DIY topping up.
 *
 * It is linked with TopUpAmountText, an interactive TextView that mirrors the amount being edited.
 */
public class HiddenTopUpEditText extends AppCompatEditText {

    /**
     * Set by TopUpAmountText.setup; null until then.
     */
    private TopUpAmountText topUpText;

    public HiddenTopUpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private void configure() {
        // Only allow digits, positive integers
        setInputType(InputType.TYPE_CLASS_NUMBER);

        // Hidden
        setCursorVisible(false);

        // But able to gain focus
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Typed digits are hidden; TopUpAmountText shows the amount instead.
        setTextColor(Color.TRANSPARENT);

        // Clear out the EditText when tapped
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setText("");
            }
        });
    }

    /**
     * Override {@link View#dispatchKeyEventPreIme(KeyEvent)} to confirm the amount when user presses the
     * back/done keyboard button.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Without a linked amount view, or while it is gone, keys pass through unchanged.
        if (topUpText == null) {
            return super.dispatchKeyEventPreIme(event);
        }
        if (topUpText.getVisibility() == View.GONE) {
            return super.dispatchKeyEventPreIme(event);
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Back confirms on key release but is still passed on, so the keyboard can close. Enter
        // and numpad Enter confirm and are consumed.
        if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            topUpText.confirmAmount();
        } else  if (imm.isActive() && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            topUpText.confirmAmount();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * To dispatch and confirm entered amount if back is pressed
     * @param topUpText : the text view mirroring the amount
     */
    public void setTopUpText(TopUpAmountText topUpText) {
        this.topUpText = topUpText;
    }
}
