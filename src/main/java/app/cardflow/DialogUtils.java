/*
 * Static helpers that run fragment transactions on an activity's support fragment manager. Screens
 * in content_fragment go through showNested, which replaces the current screen and records a back
 * stack entry; showCore first empties the back stack. Full-screen fragments live in the fullscreen
 * container off the back stack. The show, hide, fresh and remove helpers decide from isAdded
 * whether to add, show, hide or remove.
 */
package app.cardflow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.IdResources;

/**
 * Puts screens into the main activity's two containers. Tab and nested screens replace each other
 * in content_fragment, between the toolbar and the bottom bar, and each one is a back stack entry.
 * The scan screen and What's New are added over everything in fullscreen, off the back stack,
 * and are shown or hidden there.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A tab's first screen: the back stack is cleared, so it is the only entry.
     */
    public static void showCore(Fragment fragment, AppCompatActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued before the
        // replace below, so the two run in that order.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // After the pop the back stack is empty, so this screen's entry is the only one and back
        // leaves the tab.
        showNested(fragment, activity);
    }

    /**
     * A screen opened from another one; back returns to it.
     */
    public static void showNested(Fragment fragment, AppCompatActivity activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(IdResources.content_fragment, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same result as showNested: the fragment replaces the content screen and gets a back stack
     * entry.
     */
    public static void showFragment(Fragment fragment, AppCompatActivity activity) {
        showNested(fragment, activity);
    }

    /**
     * Another name for showNested.
     */
    public static void show(Fragment fragment, AppCompatActivity activity) {
        showNested(fragment, activity);
    }

    /**
     * Hides the full-screen fragment, so the main screen under it shows.
     */
    public static void showRoot(Fragment fragment, AppCompatActivity activity) {
        // A fragment that was never added is left alone, so hiding has no effect until
        // showFragment has added it.
        if (fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Shows the fragment over everything, adding it the first time. With now, the transaction
     * runs before this returns.
     */
    public static void showFragment(Fragment fragment, AppCompatActivity activity, boolean now) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The check decides between showing an existing view and adding the fragment to the
        // fullscreen container. Neither branch calls addToBackStack, which is what lets commit use
        // commitNow when asked.
        if (fragment.isAdded()) {
            commit(manager.beginTransaction().show(fragment), now);
        } else {
            // Nothing is added to the back stack, so back doesn't remove this fragment. It leaves
            // only through showRoot or removeFragment.
            commit(manager.beginTransaction().add(IdResources.fullscreen, fragment), now);
        }
    }

    /**
     * As showFragment, with a new view: a fragment already added is removed first.
     */
    public static void showFresh(Fragment fragment, AppCompatActivity activity, boolean now) {
        if (fragment.isAdded()) {
            // The removal runs with commitNow, so isAdded is already false when showFragment
            // checks it, and the fragment is added again with a newly created view.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        // Example: showFresh(f, a, false) on an added f removes f at once, then queues an add to
        // the fullscreen container.
        showFragment(fragment, activity, now);
    }

    /**
     * Does nothing for a fragment that was never shown.
     */
    public static void removeFragment(Fragment fragment, AppCompatActivity activity) {
        // A null or detached fragment makes this a no-op.
        if (fragment != null && fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * commitNow runs the transaction before returning. The fragment library rejects commitNow for
     * a transaction that was added to the back stack, so this is used only for the full-screen
     * transactions above.
     */
    private static void commit(FragmentTransaction transaction, boolean now) {
        if (now) {
            transaction.commitNow();
        } else {
            transaction.commit();
        }
    }
}
