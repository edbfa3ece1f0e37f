package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.card.model.CardInfo;
import app.card.model.WhatsNewList;
import app.cardflow.FeedbackReport;
import app.cardflow.WhatsNewParser;
import app.pass.ui.PassPagerAdapter;
import app.resources.IdResources;
import ie.dalrano.tnfc.LeapApplication;

/**
 * Drawer screens that run without the main activity, in a plain host.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            ViewPager pager = new ViewPager(this);
            pager.setId(IdResources.pager);
            setContentView(pager);
        }
    }

    private static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void customerCareYesSendsTheCardNumberAndDeviceLines() {
        LeapApplication app = ApplicationProvider.getApplicationContext();
        CardInfo card = new CardInfo();
        card.purseDetails.setCardSerialNumber("10000001");
        app.cardData.setValue(card);
        HostActivity activity = host();
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(android.net.Uri.parse("mailto:"));
        DialogInterface.OnClickListener send = (dialog, id) -> activity.startActivity(Intent.createChooser(
                mail.putExtra(Intent.EXTRA_TEXT, FeedbackReport.Companion.buildEmailBody(activity, id == DialogInterface.BUTTON_POSITIVE)), "Send"));

        YesNoDialogFragment.Companion.show(activity, YesNoDialogFragment.DialogType.YesNo, "Customer care", "Include device info?", send, send);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((YesNoDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("YesNoDialogFragment")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("mailto:", sent.getDataString());
        assertTrue(body, body.contains("Leap CSN: 10000001") && body.contains("Device model: ")
                && body.contains("App version: 1.0") && body.contains("Network: "));
    }

    @Test
    public void whatsNewPagesShowTheAssetsFeatures() throws Exception {
        HostActivity activity = host();
        WhatsNewList model = WhatsNewParser.loadWhatsNew(activity);
        ViewPager pager = activity.findViewById(IdResources.pager);

        pager.setAdapter(new PassPagerAdapter(activity.getSupportFragmentManager(), model.getPages()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, model.getVersionCode());
        assertEquals("Card information", ((TextView) pager.getChildAt(0).findViewById(IdResources.title)).getText().toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        assertEquals("E-mail receipts", ((TextView) pager.getChildAt(1).findViewById(IdResources.title)).getText().toString());
    }
}
