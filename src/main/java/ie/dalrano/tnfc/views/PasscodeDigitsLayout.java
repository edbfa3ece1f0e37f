/*
 * Shows a numeric PIN as four digit boxes backed by one hidden EditText that receives the input.
 * setupView must run first: it inflates the grey or green digit layout into this view and creates
 * the pin listener list used by addPinListener and notifyPinChanged. showKeyboard focuses the
 * hidden field and attaches a PinTextWatcher. updateDigits copies the hidden text into the boxes,
 * and getPin parses it.
 */
package ie.dalrano.tnfc.views;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.cardflow.KeyboardShower;
import app.cardflow.PinTextWatcher;
import app.resources.IdResources;
import app.resources.LayoutResources;

import java.util.ArrayList;

public class PasscodeDigitsLayout extends LinearLayout {
    private PinColour colour = PinColour.GREY;
    private ArrayList pinListeners;

    public PasscodeDigitsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every child is cast to EditText, so the inflated layout must hold only EditTexts. Unlike
     * clearAll, this keeps the hidden field's text.
     */
    public void clearDigits() {
        for (int i = 0; i < getChildCount(); i++) {
            EditText et = (EditText) getChildAt(i);
            if (!et.equals(((EditText) (this.findViewById(IdResources.pin_hidden))))) {
                et.setText("");
            }
        }
    }

    public void clearAll() {
        for (int i = 0; i < getChildCount(); i++) {
            EditText et = (EditText) getChildAt(i);
            System.out.println("Setting text to nothing " + i);
            et.setText("");
        }
    }

    /**
     * Each box gets its character appended, then showDigits rewrites every box before the last
     * typed one. Example: hidden text "123" appends 1, 2 and 3, then showDigits(2, "123") sets box
     * one to 1 and box two to 2, leaving box three with its appended text.
     */
    public void updateDigits() {
        EditText hiddenEt = (EditText) this.findViewById(IdResources.pin_hidden);
        String pin = hiddenEt.getText().toString();
        if (pin.length() >= 1)
            ((EditText) (this.findViewById(IdResources.pin_digit_one))).append(String.valueOf(pin.charAt(0)));
        if (pin.length() >= 2)
            ((EditText) (this.findViewById(IdResources.pin_digit_two))).append(String.valueOf(pin.charAt(1)));
        if (pin.length() >= 3)
            ((EditText) (this.findViewById(IdResources.pin_digit_three))).append(String.valueOf(pin.charAt(2)));
        if (pin.length() >= 4)
            ((EditText) (this.findViewById(IdResources.pin_digit_four))).append(String.valueOf(pin.charAt(3)));
        showDigits(pin.length()-1, pin);

    }

    /**
     * index counts the boxes to overwrite, starting from the first. An index of 0 or less changes
     * nothing, so a single digit is only appended.
     */
    public void showDigits(int index, String pin) {
        if (index >= 1)
            ((EditText) (this.findViewById(IdResources.pin_digit_one))).setText(String.valueOf(pin.charAt(0)));
        if (index >= 2)
            ((EditText) (this.findViewById(IdResources.pin_digit_two))).setText(String.valueOf(pin.charAt(1)));
        if (index >= 3)
            ((EditText) (this.findViewById(IdResources.pin_digit_three))).setText(String.valueOf(pin.charAt(2)));
        if (index >= 4)
            ((EditText) (this.findViewById(IdResources.pin_digit_four))).setText(String.valueOf(pin.charAt(3)));
    }

    /**
     * pin is unboxed, so a null from getPin must not be passed here.
     */
    public void notifyPinChanged(Integer pin) {
        for (Object l : pinListeners) {
            PinListener listener = (PinListener) l;
            listener.onPinChanged(pin.intValue());
        }
    }

    /**
     * The hidden field must be a PasscodeEditText, since it is cast to one.
     */
    public void addBackListener(PasscodeEditText.BackListener listener) {
        PasscodeEditText pinEditText = (PasscodeEditText) this.findViewById(IdResources.pin_hidden);
        pinEditText.addBackListener(listener);
    }

    public void addPinListener(PinListener listener) {
        // Duplicates are checked with equals, so each listener is notified once per change.
        if (!pinListeners.contains(listener))
            pinListeners.add(listener);
    }

    public Integer getPin() {
        EditText et = (EditText) this.findViewById(IdResources.pin_hidden);
        Integer val = null;
        try {
            // Empty or non-numeric text, or a value too large for an int, gives null. Leading
            // zeros are lost, so "0123" yields 123.
            val = Integer.parseInt(String.valueOf(et.getText().toString()));
        } catch (Exception e) {
            // Not a number: no pin
        }
        return val;
    }

    public interface PinListener {
        public void onPinChanged(int pin);
    }

    public void showKeyboard() {
        EditText et = (EditText) this.findViewById(IdResources.pin_hidden);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A new watcher is added on every call.
        et.addTextChangedListener(new PinTextWatcher(this));
        et.requestFocus();
        // The view's context must be an Activity for this cast.
        new KeyboardShower((Activity) this.getContext(), et).run();
    }

    public void setupView(PinColour pinColour) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (pinColour == PinColour.GREY) {
            inflater.inflate(LayoutResources.pin_digits_layout_grey, this, true);
        } else if (pinColour == PinColour.GREEN) {
            inflater.inflate(LayoutResources.pin_digits_layout_green, this, true);
        } else {
            inflater.inflate(LayoutResources.pin_digits_layout_grey, this, true);
        }

        pinListeners = new ArrayList();
    }

    public void setColour(PinColour colour) {
        this.colour = colour;
    }

    public enum PinColour {
        GREY,
        GREEN;
    }
}
