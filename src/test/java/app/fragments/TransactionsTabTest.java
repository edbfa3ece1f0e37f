package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import ie.dalrano.tnfc.Fragments.TransactionHistoryFragment;
import ie.dalrano.tnfc.LeapApplication;
import ie.dalrano.tnfc.stub.ShadowStandInIsoDep;
import ie.dalrano.tnfc.stub.StandInCard;
import ie.dalrano.tnfc.stub.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.card.CardBanner;
import app.card.CardViewModel;
import app.card.model.CardInfo;
import app.cardflow.DialogUtils;
import app.dialogs.Leap90Dialog;
import app.pass.ui.PassListAdapter;
import app.resources.IdResources;
import app.resources.LayoutResources;
import bindings.FragmentBalanceBinding;
import kotlin.Unit;

/**
 * The Transactions tab's screens after a read of the stand-in card against the stand-in server,
 * in a plain host that has the two containers the main activity gives DialogUtils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInIsoDep.class)
public class TransactionsTabTest {

    private static final int SERIAL = 10000003;
    private static final int NO_PASSES = 10000004;
    private static StandInServer server;
    // the card keeps the passes written at its first read
    private static StandInCard card;
    private LeapApplication app;

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            FrameLayout content = new FrameLayout(this);
            content.setId(IdResources.content_fragment);
            FrameLayout fullscreen = new FrameLayout(this);
            fullscreen.setId(IdResources.fullscreen);
            root.addView(content);
            root.addView(fullscreen);
            setContentView(root);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start();
        StandInServer.Account account = server.addAccount(SERIAL);
        // seven top-ups of 1..7 euros, the newest last: the card's ring of seven is full
        for (int euros = 1; euros <= 7; euros++) {
            account.history.add(new long[]{System.currentTimeMillis(), 0, euros * 100, 0});
        }
        account.pendingTickets.add(11);
        account.pendingTickets.add(12);
        server.addAccount(NO_PASSES);
        card = new StandInCard(SERIAL, 1250);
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
    }

    private CardInfo read(StandInCard card) {
        app.reset();
        app.leapClient.setTag(ShadowStandInIsoDep.tap(card));
        app.leapClient.readCard();
        for (int i = 0; i < 400 && !app.cardData.getValue().finalizeRecords(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.cardData.getValue().finalizeRecords());
        return app.cardData.getValue();
    }

    private static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void scanScreenCoversTheTabsUntilShowRootAndBackStepsOutOfNestedScreens() {
        HostActivity activity = host();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment scan = new Fragment();
        Fragment tab = new Fragment();

        DialogUtils.showFragment(scan, activity, true);
        DialogUtils.showCore(tab, activity);
        DialogUtils.showFragment(new Fragment(), activity);
        DialogUtils.showRoot(scan, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(scan, manager.findFragmentById(IdResources.fullscreen));
        assertTrue(scan.isHidden());
        assertEquals(2, manager.getBackStackEntryCount());

        manager.popBackStack();
        DialogUtils.showFragment(scan, activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tab, manager.findFragmentById(IdResources.content_fragment));
        assertFalse(scan.isHidden());

        DialogUtils.showCore(new Fragment(), activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getBackStackEntryCount());
    }

    @Test
    public void historyShowsTheLastFiveTransactionsOfTheRead() {
        read(card);
        HostActivity activity = host();
        DialogUtils.showCore(TransactionHistoryFragment.newInstance(), activity);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) ((FrameLayout) activity.findViewById(IdResources.content_fragment)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(5, list.getAdapter().getItemCount());
        // the two passes of the first read are the newest events
        assertEquals("Pass: City - 7 Day", text(list, 0, IdResources.type));
        assertEquals("€30.00", text(list, 0, IdResources.amount));
        assertEquals("Top up", text(list, 2, IdResources.type));
        assertEquals("€7.00", text(list, 2, IdResources.amount));
        assertEquals("Transactions", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void balanceCardFollowsTheReadAndTheTfi90DialogShowsItsBanner() {
        HostActivity activity = host();
        CardViewModel viewModel = new CardViewModel();
        FragmentBalanceBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), LayoutResources.fragment_balance, null, false);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(activity);

        viewModel.bind(read(card), null);
        assertEquals("€12.50", binding.balance.getText().toString());

        Leap90Dialog dialog = new Leap90Dialog();
        dialog.setBanner(new CardBanner("TFI 90", "Change within 90 minutes", "OK", true, v -> dialog.dismiss()));
        dialog.show(activity.getSupportFragmentManager(), "Leap90Dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Change within 90 minutes", ((TextView) dialog.requireView().findViewById(IdResources.message)).getText().toString());
        dialog.requireView().findViewById(IdResources.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Leap90Dialog") == null);
    }

    @Test
    public void oneCapsulePerPassOpensItsRowsAndNoPassesShowsNone() {
        HostActivity activity = host();
        List<Object> tapped = new ArrayList<>();
        RecyclerView capsules = new RecyclerView(activity);
        capsules.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        capsules.setAdapter(new PassListAdapter(pass -> { tapped.add(pass); return Unit.INSTANCE; }, read(card).ticketRecords));
        ((FrameLayout) activity.findViewById(IdResources.content_fragment)).addView(capsules);
        capsules.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        capsules.layout(0, 0, 2000, 400);
        assertEquals(2, capsules.getChildCount());
        capsules.getChildAt(1).performClick();
        assertSame(app.cardData.getValue().ticketRecords.get(1), tapped.get(0));

        assertEquals(0, new PassListAdapter(pass -> Unit.INSTANCE, read(new StandInCard(NO_PASSES, 100)).ticketRecords).getItemCount());
    }
}
