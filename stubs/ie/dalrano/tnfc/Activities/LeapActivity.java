/*
 * Build scaffold, not a stand-in for an outside thing: the real LeapActivity
 * (src/main/java/ie/dalrano/tnfc/Activities) comes into the build with the start issue (12), and
 * this file must then be deleted (the two would clash). Until then it gives the screens that cast
 * their host to it the members they call; nothing makes one, so nothing runs here.
 */
package ie.dalrano.tnfc.Activities;

public abstract class LeapActivity extends BaseNfcActivity {

    public Long sessionTimer;
    public boolean sessionExpired;

    public void reloadAfterLongPause() {
        throw new UnsupportedOperationException("LeapActivity comes with issue 12");
    }

    public void showHamburgerButton() {
        throw new UnsupportedOperationException("LeapActivity comes with issue 12");
    }

    public void showBackButton() {
        throw new UnsupportedOperationException("LeapActivity comes with issue 12");
    }
}
