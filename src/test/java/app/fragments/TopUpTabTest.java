package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;
import ie.dalrano.tnfc.views.Dial;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources.IdResources;
import app.resources.StringResources2;
import formatting.AmountFormatter;

/**
 * The Top-up tab after a read against the stand-in server, in a plain host with the containers the
 * main activity has. The tab is kept short of resumed, where its bottom-bar base needs the main
 * activity (issue 12); the top-up screen does its work from onStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInIsoDep.class, ShadowPaymentWebView.class})
public class TopUpTabTest {

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            FrameLayout content = new FrameLayout(this);
            content.setId(IdResources.content_fragment);
            FrameLayout snackbars = new FrameLayout(this);
            snackbars.setId(IdResources.snackbar_placeholder);
            root.addView(content);
            root.addView(snackbars);
            setContentView(root);
        }
    }

    private static StandInServer server;
    private static int nextSerial = 30000001;

    private LeapApplication app;
    private HostActivity activity;
    private FragmentManager dialogs;
    private StandInCard card;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start();
        server.holdConfig();
        System.setProperty("tnfc.api.prefix", server.prefix());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("tnfc.api.prefix");
        server.stop();
    }

    @Before
    public void setUp() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ie.dalrano.tnfc.firebaseinitprovider");
        app = ApplicationProvider.getApplicationContext();
        AndroidLeapLibClient firstClient = app.leapClient;
        server.releaseConfig();
        await(() -> app.leapClient != firstClient);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** Reads a card with its own account on the server, then opens the tab. */
    private StandInServer.Account openTab(boolean storedCard) {
        StandInServer.Account account = server.addAccount(nextSerial++);
        if (storedCard) {
            account.storedCard = true;
            account.passcode = "1234";
            account.cardSuffix = "4242";
        }
        card = new StandInCard(account.serial, 100);
        read();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AddCreditFragment tab = AddCreditFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .add(IdResources.content_fragment, tab)
                .setMaxLifecycle(tab, Lifecycle.State.STARTED)
                .commitNow();
        // a frame, so the dial has its size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialogs = tab.getChildFragmentManager();
        return account;
    }

    private void read() {
        app.reset();
        app.leapClient.setTag(ShadowStandInIsoDep.tap(card));
        app.leapClient.readCard();
        await(() -> app.cardData.getValue().finalizeRecords());
    }

    private void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private View dialogView(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) dialogs.findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        assertTrue(tag, dialog.getDialog().isShowing());
        return dialog.getDialog().getWindow().getDecorView();
    }

    private void typePin(String tag, String pin) {
        ((TextView) dialogView(tag).findViewById(IdResources.pin_hidden)).setText(pin);
        // each passcode step goes on 500 ms after the PIN is complete
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(String tag, int button) {
        dialogView(tag).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void topUp() {
        activity.findViewById(IdResources.topup_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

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
        float r = dial.getWidth() / 2f;
        // from the handle's start past the snap angle at -45 degrees: one step forward, 5 to 10
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                r + (float) (r * 0.9 * Math.cos(-0.5)), r + (float) (r * 0.9 * Math.sin(-0.5)), 0));
        TextView balance = activity.findViewById(IdResources.balance_will_be_text);
        assertEquals("Balance will be " + AmountFormatter.format(new BigDecimal(11)), balance.getText().toString());

        ((TextView) activity.findViewById(IdResources.hidden_top_up_text)).setText("300");
        topUp();
        assertTrue(shows(app.getString(StringResources2.minimum_topup_amount_message)));
        assertEquals(0, dialogs.getFragments().stream().filter(f -> f instanceof DialogFragment).count());
    }

    @Test
    public void newCardSavedUnderANewPasscodePaysAndTheNextReadCollectsTheTopUp() throws Exception {
        StandInServer.Account account = openTab(false);
        topUp();
        click("Save_payment_card", IdResources.button2);
        typePin("Save_passcode", "2468");
        typePin("Confirm_passcode", "2468");
        ShadowPaymentWebView.completeLastPage();
        await(() -> app.transactionStarted);

        assertEquals("2468", account.passcode);
        read();
        assertEquals("600", app.cardData.getValue().purseDetails.getBalance());
    }

    @Test
    public void storedCardAsksAgainAfterAWrongPasscodeAndCanBeDeleted() throws Exception {
        StandInServer.Account account = openTab(true);
        topUp();
        typePin("Full_screen", "9999");
        ShadowPaymentWebView.completeLastPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogView("Retry_passcode").isShown());

        click("Retry_passcode", IdResources.button2);
        click("Confirm_delete", IdResources.button2);
        await(() -> !app.cardData.getValue().hasStoredPassCode);

        assertFalse(account.storedCard);
        assertFalse(app.transactionStarted);
        assertTrue(shows(app.getString(StringResources2.payment_deleted)));
    }
}
