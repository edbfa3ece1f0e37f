/*
 * Provides a shared activity base that gates startup on NFC and network availability, routes NFC
 * tag intents to the application's card reader, shows a what's-new fragment on the first resume of
 * the version it describes, and forwards lifecycle calls and messages to a push connector.
 * onCreate either redirects to a disabled-state activity or prepares foreground dispatch and
 * stores the launch intent in pendingTagIntent, and onNewIntent replaces that intent when a
 * tech-discovered tag arrives. onResume enables foreground dispatch, then chooses between the
 * what's-new fragment and handleNfcIntent, which hands IsoDep tags to the application's client.
 * Every connector call is null-checked because the connector is built in onCreate and cleared in
 * onDestroy.
 */
package ie.dalrano.tnfc.Activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ie.nordavex.extremepush.MessageResponseListener;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;
import ie.dalrano.tnfc.LeapApplication;

import app.resources.DrawableResources;
import app.resources.StringResources;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.fragments.CardScanFragment;
import app.fragments.MessageDialogFragment;
import app.fragments.WhatsNewFragment;
import app.fragments.XPushDialogFragment;

import org.xmlpull.v1.XmlPullParserException;

import app.card.model.WhatsNewList;

import app.cardflow.DialogUtils;
import app.cardflow.WhatsNewParser;

import app.logging.Logger;

public abstract class BaseNfcActivity extends AppCompatActivity
    implements MessageResponseListener {
    static final String TAG = "ie.dalrano.tnfc.Activities.a";

    /**
     * Tag intent waiting for the next onResume; it is set from the launch intent in onCreate or
     * from onNewIntent, and set to null once it is read or rejected.
     */
    private Intent pendingTagIntent = null;
    private boolean resumeAllowed = true;

    public PushConnector pushConnector;

    // NFC Stuff
    private PendingIntent pendingIntent;
    /**
     * Passed with techLists to enableForegroundDispatch: NDEF messages of any MIME type, or tags
     * that expose IsoDep.
     */
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    private NfcAdapter nfcAdapter;

    /**
     * Set by showWhatsNew; onResume shows what's new only while this is null, and refreshSession
     * removes the fragment it holds.
     */
    private WhatsNewFragment whatsNewHelper;
    protected CardScanFragment sessionHolder;
    public MessageDialogFragment appDialog;

    public AlertDialog alertDialog = null;

    /**
     * Only logs for the 'present' and 'click' types; nothing is shown, and any other type does
     * nothing.
     */
    private void showInAppMessage(Message message, HashMap data, WeakReference context) {
        String reason = (String) data.get("type");

        switch (reason) {
            case "present":
                Logger.tag("XPUSH").debug("show a xtreme in app message when present");
                break;
            case "click":
                Logger.tag("XPUSH").debug("show a xtreme in app message when clicked");
                break;
        }
    }

    /**
     * Both 'click' and 'present' show the push title and text in a dialog fragment kept in
     * appDialog; any other type does nothing.
     */
    private void showPushMessage(Message message, HashMap data, WeakReference context) {
        String reason = (String) data.get("type");

        switch (reason) {
            case "click":
            case "present":
                Logger.tag("XPUSH").debug("show a xtreme push message when clicked");
                XPushDialogFragment dialog = XPushDialogFragment.newInstance();
                dialog.setTitle(message.title);
                dialog.setMessage(message.text);
                appDialog = dialog;
                appDialog.show(getSupportFragmentManager(), "xpush_message");
                break;
        }
    }

    /**
     * Returns false when the device has no adapter, so callers treat missing hardware the same as
     * NFC switched off.
     */
    private boolean isNfcEnabled() {
        if (nfcAdapter == null) {
            return false;
        }

        return nfcAdapter.isEnabled();
    }

    /**
     * Builds the pending intent, filters and tech lists that onResume passes to foreground
     * dispatch, and fetches the adapter. The pending intent targets this same concrete subclass
     * with SINGLE_TOP, so a scanned tag is delivered through onNewIntent instead of starting a new
     * instance.
     */
    void setupNfcForeground() {
        // From Android 12 a pending intent must declare its mutability; it is mutable so the
        // system can add the tag extras when it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.pendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                            PendingIntent.FLAG_MUTABLE);
        } else {
            this.pendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                            0);
        }

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("failed to register mime type", e);
        }
        this.intentFilters =
                new IntentFilter[] {
                        ndef,
                };
        this.techLists =
                new String[][] {
                        new String[] {IsoDep.class.getName()},
                };

        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    /**
     * Removes the what's-new fragment, then shows the session fragment again; the last argument to
     * showFragment is false here and true in handleNfcIntent.
     */
    public void refreshSession() {
        // clearing state
        DialogUtils.removeFragment(whatsNewHelper, this);

        // update session
        DialogUtils.showFragment(sessionHolder, this, false);
    }

    /**
     * Builds the connector only once. onCreate calls this before sendTag, so the opening tag goes
     * through it, and the activity registers itself as the listener, so responses arrive in
     * messageResponseReceived.
     */
    protected void initPushConnector() {
        if (pushConnector == null) {
            pushConnector =
                    new PushConnector.Builder("YOUR_XTREMEPUSH_APP_KEY", "YOUR_SENDER_ID")
                            .setTagsBatchingEnabled(true)
                            .setMessageResponseListener(this)
                            .setIcon(getResources().getResourceEntryName(DrawableResources.ic_notification))
                            .setShowForegroundNotifications(false)
                            .setEnableStartSession(true)
                            .requestNotificationPermission(true)
                            .create(this);
        }
    }

    /**
     * Shows the session fragment, then accepts only TAG_DISCOVERED and TECH_DISCOVERED intents. A
     * missing or different action clears pendingTagIntent and returns false, which onResume uses
     * to fall back to what's new; every other path returns true, even when the read fails.
     */
    protected boolean handleNfcIntent(Intent intent) {
        DialogUtils.showFragment(sessionHolder, this, true);
        Logger.tag("SessionAct").debug("TagRead");
        if (intent.getAction() == null) {
            pendingTagIntent = null;
            return false;
        }

        if (!intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)
                && !intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            Logger.tag(TAG).info("Not the card we're looking for");
            pendingTagIntent = null;
            return false;
        }

        Logger.tag(TAG).info("Reading new card");
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String[] techList = tag.getTechList();
        LeapApplication app = (LeapApplication) getApplicationContext();
        try {
            // Only the first two tech entries are checked for IsoDep; any exception in this block,
            // including one from a list with fewer than two entries, is caught below and leaves
            // pendingTagIntent unchanged.
            if (techList[0].equals("android.nfc.tech.IsoDep")
                    || techList[1].equals("android.nfc.tech.IsoDep")) {
                app.reset();
                app.leapClient.setTag(tag);
                app.leapClient.readCard();
                pendingTagIntent = null;
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Each tag is followed by sendTags, since the connector is built with tag batching enabled.
     */
    public void sendTaggedEvent(String eventName, String eventTagName) {
        if (pushConnector != null) {
            pushConnector.hitTag(eventName, eventTagName);
            pushConnector.sendTags();
        }
    }

    /**
     * Unlike the two tag methods, an event is not followed by a send call.
     */
    public void sendEvent(String eventName) {
        if (pushConnector != null) {
            pushConnector.hitEvent(eventName);
        }
    }

    public void sendTag(String eventName) {
        if (pushConnector != null) {

            pushConnector.hitTag(eventName);
            pushConnector.sendTags();


        }
    }

    /**
     * The fragment is kept in whatsNewHelper, which stops onResume from showing it a second time
     * while set.
     */
    public void showWhatsNew(WhatsNewList model) {
        whatsNewHelper = WhatsNewFragment.newInstance(model);
        DialogUtils.showFragment(whatsNewHelper, this, false);
    }

    /**
     * Called by the push connector for each message response: 'push' goes to a dialog, 'inapp' is
     * only logged, and other types are ignored.
     */
    @Override
    public void messageResponseReceived(
            final Message message, final HashMap data, final WeakReference context) {
        Logger.tag("XPUSH").debug("we can show something");
        switch (message.type) {
            case "push":
                Logger.tag("XPUSH").debug("handle push");
                showPushMessage(message, data, context);
                break;
            case "inapp":
                Logger.tag("XPUSH").debug("handle in app");
                showInAppMessage(message, data, context);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while a connector exists; it is null after onDestroy.
        if (this.pushConnector != null) {
            this.pushConnector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPushConnector();
        sendTag(this.getString(StringResources.application_opened));
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Startup gate: with NFC off the user goes to NfcDisabledActivity, and the INTERNET extra
        // tells whether a network exists; for example NFC off with Wi-Fi up sends NFC=false,
        // INTERNET=true. With only the network missing the user goes to InternetDisabledActivity.
        // Each redirect finishes this activity, and only when both are available is dispatch
        // prepared and the launch intent kept, so a tag that started the app is read in onResume.
        if (!isNfcEnabled() && conMgr.getActiveNetworkInfo() == null) {
            Intent intent = new Intent(this, NfcDisabledActivity.class);
            intent.putExtra("NFC", false);
            intent.putExtra("INTERNET", false);
            startActivity(intent);
            finish();
        } else if (!isNfcEnabled()) {
            Intent intent = new Intent(this, NfcDisabledActivity.class);
            intent.putExtra("NFC", false);
            intent.putExtra("INTERNET", true);
            startActivity(intent);
            finish();
        } else {
            if (conMgr.getActiveNetworkInfo() == null) {
                Intent intent = new Intent(this, InternetDisabledActivity.class);
                intent.putExtra("NFC", true);
                intent.putExtra("INTERNET", false);
                startActivity(intent);
                finish();
            } else {
                setupNfcForeground();
                pendingTagIntent = getIntent();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared before the connector is destroyed, so any later callback sees null
        // and skips it.
        final PushConnector pc = this.pushConnector;
        this.pushConnector = null;
        if (pc != null) {
            pc.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only tech-discovered intents are taken; any other new intent returns without calling
        // super or touching pendingTagIntent.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            return;
        }
        super.onNewIntent(intent);
        Logger.tag("Intent").info(intent.getExtras().toString());

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tag is read in the onResume that follows onNewIntent.
        pendingTagIntent = intent;

        // Replace the current intent so an old tag intent is not processed again on resume
        setIntent(new Intent());
    }

    @Override
    public void onPause() {
        // The connector is paused first, and foreground dispatch is turned off, because Android
        // allows it only while the activity is in the foreground.
        final PushConnector pc = this.pushConnector;
        if (pc != null) {
            pc.onPause(this);
        }
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // Handles request code 34 only. If the permission is denied and the system will no longer
        // show a rationale for READ_PHONE_STATE, a dialog offers to open the app's settings; a
        // denial that can still be explained does nothing.
        if (34 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.tag(this.getLocalClassName()).info("Permission granted successfully");
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    // Permission denied for good: offer to open the app settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    AlertDialog dialog = builder.create();
                    dialog.setTitle(getString(StringResources.go_to_settings_permission_title));
                    dialog.setMessage(getString(StringResources.go_to_settings_permission_desc));

                    dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            "GO TO SETTINGS",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens this package's details screen, and NEW_TASK starts it
                                    // in its own task.
                                    Intent settingsIntent =
                                            new Intent(
                                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                                    settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(settingsIntent);
                                }
                            });
                    dialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            "close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // pendingIntent is null if setupNfcForeground has not run yet, so it is built here
            // before dispatch is enabled.
            if (pendingIntent == null) {
                this.setupNfcForeground();
            }
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int lastVersion = preferences.getInt("LAST_APP_VERSION", -1);
            int currentVersion =
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // The current version is stored before the comparison, so lastVersion equals it on the
            // next resume and what's new appears only once. Example: stored 41, installed 42,
            // model 42, no fragment yet: what's new is shown and a pending tag is left for a later
            // resume.
            preferences.edit().putInt("LAST_APP_VERSION", currentVersion).commit();

            WhatsNewList model = WhatsNewParser.loadWhatsNew(this);
            int version = model.getVersionCode();

            // show what's new only on the first start of the version the model describes
            if (version == currentVersion
                    && lastVersion < currentVersion
                    && this.whatsNewHelper == null) {
                this.showWhatsNew(model);
            } else if (pendingTagIntent != null) {
                preferences.edit().putInt("LAST_APP_VERSION", currentVersion).commit();

                if (!handleNfcIntent(pendingTagIntent)
                        && version == currentVersion
                        && lastVersion < currentVersion) {
                    showWhatsNew(model);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // When parsing or the version lookup fails, neither what's new nor a pending tag is
            // handled on this resume.
            Logger.tag(TAG).info("Could not parse whatnewsmodel, assume normal start");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.tag(TAG).info("Could not determine current version of the app, assume normal start");
        }

        // The connector resumes after the NFC and what's-new work.
        final PushConnector pc = this.pushConnector;
        if (pc != null) {
            pc.onResume(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final PushConnector pc = this.pushConnector;
        if (pc != null) {
            pc.onStart(this);
        }
    }

    @Override
    public void onStop() {
        // onStart forwards after super and onStop before it, matching the order used in onResume
        // and onPause.
        final PushConnector pc = this.pushConnector;
        if (pc != null) {
            pc.onStop(this);
        }
        super.onStop();
    }
}
