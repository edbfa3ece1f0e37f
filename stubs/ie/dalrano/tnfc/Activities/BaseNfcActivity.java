/*
 * Build scaffold, not a stand-in for an outside thing: the real BaseNfcActivity
 * (src/main/java/ie/dalrano/tnfc/Activities) comes into the build with the start issue (12), and
 * this file must then be deleted (the two would clash). Until then it gives the screens that
 * extend BaseFragment the members they call on it; nothing makes one, so nothing runs here.
 */
package ie.dalrano.tnfc.Activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseNfcActivity extends AppCompatActivity {

    public void sendTaggedEvent(String eventName, String eventTagName) {
        throw new UnsupportedOperationException("BaseNfcActivity comes with issue 12");
    }

    public void sendEvent(String eventName) {
        throw new UnsupportedOperationException("BaseNfcActivity comes with issue 12");
    }

    public void sendTag(String eventName) {
        throw new UnsupportedOperationException("BaseNfcActivity comes with issue 12");
    }
}
