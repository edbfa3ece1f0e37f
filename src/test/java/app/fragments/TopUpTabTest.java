package app.fragments;

import static ie.dalrano.tnfc.AppFixture.SERIAL;
import static ie.dalrano.tnfc.AppFixture.await;
import static ie.dalrano.tnfc.AppFixture.launchAndRead;
import static ie.dalrano.tnfc.AppFixture.present;
import static ie.dalrano.tnfc.AppFixture.scan;
import static ie.dalrano.tnfc.AppFixture.screen;
import static ie.dalrano.tnfc.AppFixture.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.AppFixture;
import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;
import ie.dalrano.tnfc.views.Dial;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.resources.IdResources;
import app.resources.StringResources;
import formatting.AmountFormatter;

/**
 * The Top-up tab in the main activity, opened from the bottom bar after a read against the
 * stand-in server.
 */
public class TopUpTabTest extends AppFixture {

    private ActivityController<LeapActivity> controller;
    private LeapActivity activity;
    private FragmentManager dialogs;
    /**
     * Starts the card at 100, shown as 1.00, so a 10 top-up previews 11 and a collected 5.00
     * top-up leaves 600.
     */
    private final StandInCard card = new StandInCard(SERIAL, 100);

    /** Reads the card, takes it away, then opens the tab from the bottom bar. */
    private StandInServer.Account openTab(boolean storedCard) {
        StandInServer.Account account = server.account(SERIAL);
        // A stored card also needs a passcode and a card suffix on the account, set before the
        // read so that the read reports them.
        if (storedCard) {
            account.storedCard = true;
            account.passcode = "1234";
            account.cardSuffix = "4242";
        }
        controller = launchAndRead(card);
        activity = controller.get();
        // the card is taken from the phone, so a payment's result starts no read of it
        app.leapClient.refresh();
        ((BottomNavigationView) activity.findViewById(IdResources.bottomBar)).setSelectedItemId(IdResources.tab_topup);
        // a frame, so the dial has its size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Taken after the frame above so that the tab fragment is the current screen; the dialogs
        // are added to its child manager.
        dialogs = ((AddCreditFragment) screen(activity)).getChildFragmentManager();
        return account;
    }

    private View dialogView(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) dialogs.findFragmentByTag(tag);
        // The tag is the assertion message, so a failure names the dialog that did not open.
        assertNotNull(tag, dialog);
        assertTrue(tag, dialog.getDialog().isShowing());
        // The decor view holds the dialog's whole layout, so findViewById reaches its buttons and
        // its PIN field.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private void typePin(String tag, String pin) {
        ((TextView) dialogView(tag).findViewById(IdResources.pin_hidden)).setText(pin);
        // each passcode step goes on 500 ms after the PIN is complete
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(String tag, int button) {
        // Clicks inside the dialog's own window, then idles so whatever the button opens is added
        // before the next lookup.
        dialogView(tag).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void topUp() {
        activity.findViewById(IdResources.topup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shows(String text) {
        // Searches only the activity's own window, so text shown in a separate dialog window is
        // not found here.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first walk of the view tree that stops at the first TextView whose whole text equals
     * the string; partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void dialStepsTheAmountAndAnAmountUnderTheMinimumIsRefused() {
        openTab(false);
        Dial dial = activity.findViewById(IdResources.top_up_dial);
        // r is half the laid-out width, the dial's radius, which is why openTab let a frame pass.
        float r = dial.getWidth() / 2f;
        // from the handle's start past the snap angle at -45 degrees: one step forward, 5 to 10
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                r + (float) (r * 0.9 * Math.cos(-0.5)), r + (float) (r * 0.9 * Math.sin(-0.5)), 0));
        // The preview is the card balance plus the amount: 1 + 10 gives 11.
        assertEquals("Balance will be " + AmountFormatter.format(new BigDecimal(11)), text(IdResources.balance_will_be_text));
        // a handle placed by code is drawn there, at its angle about the centre
        dial.setDotTheta(Math.PI / 2);
        // Drawing to an offscreen bitmap runs the dial's draw code with the handle at π/2; the
        // angle read back must be unchanged by it.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(Math.PI / 2, dial.getDotTheta(), 1e-6);

        ((TextView) activity.findViewById(IdResources.hidden_top_up_text)).setText("300");
        // The amount was set through the hidden field rather than the dial; top-up with it shows
        // the minimum message instead of opening a dialog.
        topUp();
        assertTrue(shows(app.getString(StringResources.minimum_topup_amount_message)));
        // A refused amount opens no dialog at all in the tab's child manager.
        assertEquals(0, dialogs.getFragments().stream().filter(f -> f instanceof DialogFragment).count());
    }

    @Test
    public void newCardSavedUnderANewPasscodePaysAndTheNextReadCollectsTheTopUp() throws Exception {
        StandInServer.Account account = openTab(false);
        topUp();
        // button2 on the save-card dialog saves the new card, which leads on to choosing a
        // passcode.
        click("Save_payment_card", IdResources.button2);
        typePin("Save_passcode", "2468");
        // The same PIN is given in both steps; the server account then keeps it as its passcode.
        typePin("Confirm_passcode", "2468");
        ShadowPaymentWebView.completeLastPage();
        await(() -> scan(activity).isVisible());

        // The payment is done but the top-up still waits for the card, so the app marks a
        // transaction as started.
        assertTrue(app.transactionStarted);
        assertEquals(app.getString(StringResources.card_com_top_up), text(IdResources.card_com_textView));
        assertEquals("2468", account.passcode);
        present(controller, card);
        await(() -> screen(activity) instanceof TransactionsFragment && scan(activity).isHidden()
                && activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The collection read adds the 5.00 top-up to the 100 on the card: 100 + 500 = 600.
        assertEquals("600", app.cardData.getValue().purseDetails.getBalance());
        assertEquals(app.getString(StringResources.leap_card_was_topped_up) + AmountFormatter.format(new BigDecimal("5.00")) + ".",
                text(com.google.android.material.R.id.snackbar_text));
        // Collecting the top-up ends the started transaction.
        assertFalse(app.transactionStarted);
    }

    @Test
    public void storedCardAsksAgainAfterAWrongPasscodeAndCanBeDeleted() throws Exception {
        StandInServer.Account account = openTab(true);
        topUp();
        // 9999 is not the account's passcode 1234, so the result of the payment page leads to the
        // retry dialog.
        typePin("Full_screen", "9999");
        ShadowPaymentWebView.completeLastPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogView("Retry_passcode").isShown());

        // button2 on the retry dialog asks to delete the stored card, and button2 on
        // Confirm_delete confirms it.
        click("Retry_passcode", IdResources.button2);
        click("Confirm_delete", IdResources.button2);
        // Waits until the card data no longer reports a stored passcode; the asserts below then
        // check the server account and the screen.
        await(() -> !app.cardData.getValue().hasStoredPassCode);

        assertFalse(account.storedCard);
        assertFalse(app.transactionStarted);
        assertTrue(shows(app.getString(StringResources.payment_deleted)));
    }
}
