/*
 * Runs the app once and records its screen instead of asserting anything. The servers and
 * application are prepared as in the other tests, LeapActivity is launched and, when a serial is
 * given, a card is read. The decor view is then drawn into a bitmap saved as a PNG file, and its
 * visible texts, and those of a showing dialog, are printed. Native graphics mode and the fixed
 * 360x640 dp xhdpi qualifiers make the drawing real pixels at a known size.
 */
package ie.dalrano.tnfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.stub.ShadowPaymentWebView;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host (README): {@code mvn -B -q test -Dtest=StartApp [-Dtnfc.card=10000001]}.
 * LeapActivity is launched through LeapApplication against the stand-in server (What's New taken as
 * seen); with a card serial the stand-in card is presented and read. The screen is saved to
 * target/start-app.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LeapApplication.class, shadows = {ShadowStandInIsoDep.class, ShadowPaymentWebView.class},
        qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        AppFixture.startServers();
    }

    @Test
    public void start() throws Exception {
        LeapApplication app = AppFixture.setUp();
        // WorkManager as the library's start-up provider starts it in the app
        WorkManager.initialize(app, new Configuration.Builder().build());

        ActivityController<LeapActivity> controller = Robolectric.buildActivity(LeapActivity.class).setup();
        // Without -Dtnfc.card only the launch screen is captured.
        String card = System.getProperty("tnfc.card");
        if (card != null) {
            int serial = Integer.parseInt(card);
            // The given serial gets an account first, so the read can reach the server.
            AppFixture.server.addAccount(serial);
            AppFixture.present(controller, new StandInCard(serial, 1250));
            // the read ends with the scan screen hidden, or in an error
            AppFixture.await(() -> app.errorModel != null || AppFixture.scan(controller.get()).isHidden());
        }
        // animations and the snackbar run their course
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = controller.get().getWindow().getDecorView();
        // Sized from the laid-out decor view; ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-app.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The card is released and both servers stopped here, since this class has no @After
        // method.
        app.leapClient.refresh();
        AppFixture.server.stop();
        AppFixture.pushServer.stop();
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped whole, so texts under an invisible or gone parent are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so only texts that show are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
