/*
 * An EditText that catches the back key before the input method handles it. When the key is
 * released, it tells each registered BackListener, in the order added.
 */
package ie.dalrano.tnfc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class PasscodeEditText extends AppCompatEditText {

    public interface BackListener {
        public void onBack();
    }

    /**
     * Raw list created in initialise. addBackListener allows the same listener to be added more
     * than once, and each copy is called.
     */
    public ArrayList backListeners;

    public PasscodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public void initialise() {
        backListeners = new ArrayList();

    }

    public void addBackListener(BackListener listener) {
        backListeners.add(listener);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // The back key's release notifies all listeners, once per press. The event is still passed
        // to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            for (Object o : backListeners) {
                PasscodeEditText.BackListener listener = (PasscodeEditText.BackListener) o;
                listener.onBack();
            }
        }

        return super.onKeyPreIme(keyCode, event);

    }
}
