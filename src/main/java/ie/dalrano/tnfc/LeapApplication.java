/*
 * Holds app-wide card-read state and turns broadcasts from the card library client into that
 * state. Name-value pairs arrive in batches through nvpReceiver, and handleNvps applies each batch
 * to the live CardInfo. Once finalizeRecords reports the card complete, it requests available
 * tickets and capping info; the capping receiver later sends READ_FINISHED. Other screens read the
 * public fields and listen for local broadcasts such as CARD_READ_PROGRESS, CARD_READ_ERROR and
 * NVPS_PROCESSED. reset must run before a new read, because the batch counter and the readComplete
 * flag are cleared only there.
 */
package ie.dalrano.tnfc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import ie.dalrano.tnfc.Models.ErrorModel;

import java.util.ArrayList;

import app.card.model.AnalyticsScreen;
import app.card.model.CardInfo;
import app.card.model.Pass;
import app.card.model.PurseCapCalculator;
import app.card.model.TicketCatalog;

import app.cardflow.CardLabels;
import app.cardflow.ConfigFetcher;
import app.cardflow.Strings;

import app.resources.StringResources;

import common.CardEvent;

import app.nvp.NameValuePair;

import nz.co.zenranix.androidwrapper.AndroidLeapLibClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.Unit;
import timber.log.Timber;

public class LeapApplication extends Application {
    /**
     * Static, so the flag is shared across the process; a TICKET_ISSUE action clears it.
     */
    public static boolean ticketRequired = false;
    private static Context appContext;
    public AndroidLeapLibClient leapClient;
    public String privacyStatement;
    /**
     * Percentage from 0 upward, set from the batch counter in handleNvps and set back to 0 when
     * the read finishes.
     */
    public int readProgress;
    public TicketCatalog availableTickets = new TicketCatalog();
    public PurseCapCalculator cappingInfo = new PurseCapCalculator();
    public MutableLiveData<CardInfo> cardData = new MutableLiveData<>(new CardInfo());
    public ArrayList<String> messages = new ArrayList<>();
    public String termsAndConditions;
    public ErrorModel errorModel;
    public boolean transactionStarted = false;
    /**
     * Counts the batches handled since the last reset; 0 means the next batch starts a fresh
     * CardInfo.
     */
    private int nvpCount;
    /**
     * Guards the ticket and capping fetch so that it runs at most once between resets.
     */
    private Boolean readComplete = false;
    private Trace cardReadTrace;

    public static Context getAppContext() {
        return LeapApplication.appContext;
    }

    /**
     * NVPS_PROCESSED is sent only after handleNvps returns, so listeners see the state that batch
     * produced.
     */
    private BroadcastReceiver nvpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            handleNvps((ArrayList<NameValuePair>) intent.getSerializableExtra("LEAP_LIB_BROADCAST_KEY_NVP"), context);
            final Intent nvpSProccessingDone = new Intent("NVPS_PROCESSED");
            nvpSProccessingDone.putExtra("NVPS_PROCESSED", "NVPS_PROCESSED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(nvpSProccessingDone);
        }
    };

    private void showError(final ErrorModel error, final Context context) {
        // The error is stored before the broadcast so receivers can read errorModel when
        // CARD_READ_ERROR arrives.
        this.errorModel = error;
        final Intent cardReadError = new Intent("CARD_READ_ERROR");
        LocalBroadcastManager.getInstance(context).sendBroadcast(cardReadError);
    }


    private BroadcastReceiver availableTicketsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Timber.tag("pssb").d("Received broadcast");
            final ArrayList tickets = (ArrayList) intent.getSerializableExtra("KEY_AVAILABLE_TICKETS_RESULT_LIST");
            final boolean result = (Boolean) intent.getSerializableExtra("KEY_AVAILABLE_TICKETS_RESULT");
            // Loads into the current availableTickets object; reset replaces that object, so
            // results after a reset go into the new catalog.
            availableTickets.loadTickets(tickets);
            Timber.tag("pssb").d("KEY_AVAILABLE_TICKETS_RESULT: " + result);
        }
    };

    private BroadcastReceiver cappingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Timber.tag("capping").d("Received capping");
            final ArrayList caps = (ArrayList) intent.getSerializableExtra("KEY_AVAILABLE_CAPPING_RESULT_LIST");
            Timber.tag("capping").d("size = " + caps.size());
            cappingInfo.updateCaps(caps);
            // The READ_FINISHED broadcast comes from here, after the caps are updated, and also
            // sets readProgress back to 0.
            notifyReadFinished();
        }
    };

    private BroadcastReceiver cardStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String cardState = intent.getStringExtra("LEAP_LIB_BROADCAST_KEY_APP_STATE");
            if (cardState == null) {
                Timber.e("cardReadStatusReceiver - cardState is null");
                return;
            }
            // A Firebase Performance trace covers the read from the started event to the finished
            // event.
            if (cardState.equals(CardEvent.CARD_READ_STARTED.toString())) {
                Timber.d("cardReadStatusReceiver - starting trace");
                cardReadTrace = FirebasePerformance.startTrace(AnalyticsScreen.READ_CARD.getDescription());
            } else if (cardState.equals(CardEvent.CARD_READ_FINISHED.toString())) {
                // A finished event with no trace running is ignored.
                if (cardReadTrace == null) {
                    Timber.d("cardReadStatusReceiver - cardReadTrace is null, nothing to trace.");
                    return;
                }

                final boolean result = intent.getBooleanExtra(CardEvent.CARD_READ_FINISHED_RESULT.toString(), false);
                String attrName = AnalyticsScreen.READ_CARD_ATTR_SUCCESS.getDescription();
                String attrValue = (result ? AnalyticsScreen.READ_CARD_ATTR_VALUE_SUCCESS : AnalyticsScreen.READ_CARD_ATTR_VALUE_FAILURE).getDescription();
                cardReadTrace.putAttribute(attrName, attrValue);
                Timber.d("cardReadStatusReceiver - stopping trace, result: %b", result);
                cardReadTrace.stop();
                // Clearing the trace makes a repeated finished event a no-op.
                cardReadTrace = null;
            }
        }
    };

    /**
     * Returns Unit so it can act as the Kotlin callback passed to the config fetcher; each
     * endpoint is the prefix plus a path, so prefix "p/" gives "p/Capping".
     */
    private Unit createLeapClient(String apiPrefix) {
        leapClient = new AndroidLeapLibClient(apiPrefix, apiPrefix + "CreateTransaction",
                    apiPrefix + "CreateTicketTransaction", apiPrefix + "PasscodeTicketTransaction/V2",
                    apiPrefix + "PasscodeTransaction/V2", apiPrefix + "AvailableTickets",
                    apiPrefix + "DeleteAccount", apiPrefix + "Email", apiPrefix + "Capping", (Application) getApplicationContext(), false);

        return Unit.INSTANCE;
    }

    private void fetchConfig() {
        final String configPrefix = System.getProperty("tnfc.api.prefix", "https://api.transitcard.example/");
        // When the fetch calls back with a prefix, leapClient is replaced by a client built from
        // that prefix.
        ConfigFetcher.FetchConfig cfgFetcher = new ConfigFetcher.FetchConfig(
                configPrefix,
                this,
                key -> createLeapClient((String) key));
        (new ConfigFetcher()).fetch(cfgFetcher);
    }

    void notifyReadFinished() {
        final Intent captureFinished = new Intent("READ_FINISHED");
        captureFinished.putExtra("READ_FINISHED", "READ_FINISHED");
        // Uses the static appContext, which onCreate sets.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(captureFinished);
        readProgress = 0;
    }

    void removeTicket(final Integer productID) {
        if (cardData.getValue() == null)
            return;
        // Removes only the first pass with a matching id; the break ends the loop right after the
        // removal, before the iterator moves on.
        for (Pass pass : cardData.getValue().ticketRecords) {
            if (pass.ticketId == productID) {
                cardData.getValue().ticketRecords.remove(pass);
                break;
            }
        }
    }


    public void handleNvps(final ArrayList<NameValuePair> nvps, final Context context) {
        // The first batch after a reset starts from an empty CardInfo and zero progress.
        if (nvpCount == 0) {
            readProgress = 0;
            cardData.setValue(new CardInfo());
        }

        Timber.tag("nvpReceiver").d("loops" + nvpCount);
        ErrorModel readError = null;
        for (NameValuePair nvp : nvps) {
            Timber.tag("NVP").d("Loop:" + nvpCount + " Name:" + nvp.getName() + " Value: " + nvp.getValue());
            // Uses the batch counter, so every pair in a batch gets the same value: on the tenth
            // batch nvpCount is 9, giving (9 / 45.0) * 100 = 20.
            readProgress = (int) ((nvpCount / 45.0) * 100.0);
            // Any of ticket ids 1 to 5 whose TICKET_n name is absent from the products string is
            // dropped from the card's ticket records.
            if (nvp.getName().contains("PRODUCTS_MAP")) {
                String productString = nvp.getValue();
                if (!productString.contains("TICKET_1"))
                    removeTicket(1);
                if (!productString.contains("TICKET_2"))
                    removeTicket(2);
                if (!productString.contains("TICKET_3"))
                    removeTicket(3);
                if (!productString.contains("TICKET_4"))
                    removeTicket(4);
                if (!productString.contains("TICKET_5"))
                    removeTicket(5);

            } else if (nvp.getName().contains("ACTION_APPLIED")) {
                if (nvp.getName().contains("TOP_UP")) {
                    messages.add(getString(StringResources.leap_card_was_topped_up) + CardLabels.INSTANCE.formatAmount(nvp.getValue()) + ".");
                } else if (nvp.getName().contains("TICKET_ISSUE")) {
                    messages.add("A " + nvp.getValue() + getString(StringResources.ticket_was_loaded));
                    ticketRequired = false;
                }
            } else if (nvp.getName().contains("PURSE_CAP"))
                cappingInfo.processNvp(nvp);
            else if (nvp.getName().equals("TERMS_AND_CONDITIONS"))
                termsAndConditions = nvp.getValue();
            else if (nvp.getName().equals("PRIVACY_STATEMENT"))
                privacyStatement = nvp.getValue();

            // An error pair is recorded and skips applyNvp; an ERROR_CODE of "0" is not an error
            // and is applied like other pairs.
            if (nvp.getName().equals("ERROR_CODE") && !nvp.getValue().equals("0")) {
                // Integer.parseInt throws NumberFormatException on a non-numeric code, and nothing
                // here catches it.
                readError = new ErrorModel("", Integer.parseInt(nvp.getValue()), context);
                continue;
            } else if (nvp.getName().equals("ERROR_DESC")) {
                readError = new ErrorModel("", nvp.getValue(), context);
                continue;
            }

            // A failed parse or any other failure while applying becomes a read error instead of
            // stopping the loop; a later error in the batch replaces an earlier one.
            try {
                cardData.getValue().applyNvp(nvp);
            } catch (NumberFormatException exc) {
                readError = new ErrorModel("", "Invalid number provided", context);
            } catch (Exception exc) {
                readError = new ErrorModel("", "Invalid NVP provided", context);
            }
        }
        // Each batch sends either one error broadcast or one progress broadcast, never both.
        if (readError != null) {
            showError(readError, context);
        } else {
            final Intent progress = new Intent("CARD_READ_PROGRESS");
            LocalBroadcastManager.getInstance(context).sendBroadcast(progress);
        }

        nvpCount++;
        // finalizeRecords is evaluated on every batch once the nulls are ruled out, even after the
        // read has completed; only the first true result triggers the fetches.
        if ((cardData.getValue() != null) && (readComplete != null) && cardData.getValue().finalizeRecords() && (readComplete == false)) {
            readComplete = true;
            leapClient.fetchAvailableTickets();
            leapClient.fetchCappingInfo();
            transactionStarted = false;
        }
    }

    /**
     * Cancels and drops any dialog the client shows, then replaces each collection, so later
     * broadcasts fill fresh objects.
     */
    public void reset() {
        nvpCount = 0;
        if (leapClient.dialog != null) {
            if (leapClient.dialog.isShowing()) {
                leapClient.dialog.cancel();
            }
            leapClient.dialog = null;
        }
        cardData.setValue(new CardInfo());
        cappingInfo = new PurseCapCalculator();
        availableTickets = new TicketCatalog();
        readComplete = false;
        errorModel = null;
        messages = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The tree is planted first so logs written during the rest of startup reach Crashlytics.
        Timber.plant(new CrashlyticsTree());

        // Client with the default endpoints until the fetched config replaces it.
        // The system property tnfc.api.prefix points the app at another back-end (the stand-in).
        final String productionPrefix = System.getProperty("tnfc.api.prefix", "https://api.transitcard.example/");
        leapClient = new AndroidLeapLibClient(productionPrefix, productionPrefix + "CreateTransaction",
                    productionPrefix + "CreateTicketTransaction", productionPrefix + "PasscodeTicketTransaction/V2",
                    productionPrefix + "PasscodeTransaction/V2", productionPrefix + "AvailableTickets",
                    productionPrefix + "DeleteAccount", productionPrefix + "Email", productionPrefix + "Capping",
                    (Application) getApplicationContext(), false);
        // The client built above stays in use until the config callback replaces it.
        fetchConfig();

        IntentFilter availableTicketsIntentFilter = new IntentFilter("LEAP_LIB_BROADCAST_AVAILABLE_TICKETS");
        IntentFilter nvpIntentFilter = new IntentFilter("LEAP_LIB_BROADCAST_KEY_NVP");
        IntentFilter cappingIntentFilter = new IntentFilter("LEAP_LIB_BROADCAST_CAPPING_INFO");
        IntentFilter cardStateIntentFilter = new IntentFilter("LEAP_LIB_BROADCAST_KEY_APP_STATE");
        // registering
        LocalBroadcastManager.getInstance(this).registerReceiver(availableTicketsReceiver, availableTicketsIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(nvpReceiver, nvpIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(cappingReceiver, cappingIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(cardStatusReceiver, cardStateIntentFilter);

        // Set only after the receivers are registered; notifyReadFinished depends on it.
        LeapApplication.appContext = this;
        Strings.INSTANCE.init(this);
    }

    /**
     * Sends warnings, errors and other non-debug priorities to Crashlytics as recorded exceptions,
     * with the message stored in custom keys.
     */
    private static class CrashlyticsTree extends Timber.Tree {

        private static com.google.firebase.crashlytics.FirebaseCrashlytics createCrashlyticsLog(int priority, String tag, String message) {
            String priorityName;
            // Only WARN and ERROR get a name; any other priority that reaches here, such as
            // ASSERT, is stored as an empty string.
            switch (priority) {
                case Log.WARN:
                    priorityName = "WARN";
                    break;
                case Log.ERROR:
                    priorityName = "ERROR";
                    break;
                default:
                    priorityName = "";
                    break;
            }

            final com.google.firebase.crashlytics.FirebaseCrashlytics log = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
            log.setCustomKey("priority", priorityName);
            log.setCustomKey("message", message);

            if (tag != null) {
                log.setCustomKey("tag", tag);
            }

            return log;
        }

        @Override
        public void log(int priority, String tag, String message, Throwable throwable) {
            // Verbose, debug and info messages are dropped, so Crashlytics only receives higher
            // priorities.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            if (throwable == null) {
                // A log call without a throwable still records an exception, whose stack shows
                // where the log call was made.
                throwable = new Exception();
            }

            // The length check covers a message of only line breaks: "\n\n".split("\n") returns an
            // empty array, so the method name becomes "". For "Read failed\nmore", it becomes
            // "Read failed".
            StackTraceElement customTraceElem = new StackTraceElement("ie.dalrano.tnfc.:",
                    message.split("\n").length > 0 ? message.split("\n")[0] : "", "", 0
            );

            StackTraceElement[] currentTrace = throwable.getStackTrace();
            // The array is one longer so the custom frame can sit at the top with the real trace
            // after it.
            StackTraceElement[] newTrace = new StackTraceElement[currentTrace.length + 1];
            newTrace[0] = customTraceElem;
            System.arraycopy(currentTrace, 0, newTrace, 1, currentTrace.length);
            throwable.setStackTrace(newTrace);
            createCrashlyticsLog(priority, tag, message).recordException(throwable);
        }
    }
}
