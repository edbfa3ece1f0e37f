package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cardflow.DialogUtils;
import app.resources.IdResources;

/**
 * The Transactions tab in a plain host that has the two containers the main activity gives
 * DialogUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTabTest {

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

    private static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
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
}
