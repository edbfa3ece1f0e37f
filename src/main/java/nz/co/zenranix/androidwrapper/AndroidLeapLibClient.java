/*
 * Connects a tapped NFC card to an NfcLeapSession and relays everything that happens to the app
 * through local broadcasts. The constructor builds the session, registers this object as the
 * session's card channel and progress listener, sends app and device info on a background thread
 * and starts a polling thread. setTag opens the card, readCard raises cardReady under lock to let
 * the polling thread run one session, and releaseCard nulls isoDep and tag to return the loop to
 * idle. Payment, registration and lookup methods read the stored session id, show a dialog, do
 * network work on new threads and broadcast results; the shared dialog field holds whichever
 * dialog was shown last.
 */
package nz.co.zenranix.androidwrapper;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.logging.Logger;

import http.HttpClientFactory;

import common.CardEvent;
import common.SecureWebView;

import app.events.NfcChannel;

import tnfc.model.ParticipantListResponse;
import tnfc.model.PurchaseResult;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tnfc.client.DeleteCardResult;
import tnfc.client.NfcLeapSession;

import app.messaging.Codec;
import app.messaging.SessionStoreImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.util.EncodingUtils;

/**
 * The session calls back into report and transform at the end of the class, so card traffic and
 * progress lists flow through this object.
 */
public class AndroidLeapLibClient implements Codec, NfcChannel {

    /**
     * Probe sent through transform by waitForCardReady when no readiness notice arrives within 100
     * ms; a null reply is treated as a lost card.
     */
    private static final byte[] GET_RESPONSE_COMMAND = {0, -64, 0, 0, 0};
    private final Application application;
    /**
     * One client is shared by the session and by every ticket, capping, register and delete
     * request; the constructor sets its timeout to 30000 ms.
     */
    private final HttpClient httpClient = HttpClientFactory.create(false);

    /**
     * Non-null means a card is connected; the polling loop picks its branch on this field alone,
     * and releaseCard resets it to null.
     */
    private IsoDep isoDep;
    /**
     * Kept apart from isoDep so the presence monitor can open its own connection from it; nulling
     * it stops the pinging.
     */
    private Tag tag;
    public final NfcLeapSession api;
    private Thread pollThread = null;
    /**
     * Guards cardReady and is the monitor the polling thread waits on and readCard notifies.
     */
    private Object lock = new Object();
    /**
     * Set by readCard and reset by waitForCardReady as it is read, so each readCard call lets at
     * most one session run.
     */
    private boolean cardReady;
    private final String amountUrl;
    private final String amountAltUrl;
    /**
     * Overwritten by every dialog-showing method; result callbacks and the JS bridge dismiss
     * whatever is stored here at that moment.
     */
    public  AlertDialog dialog;
    private final String availableTicketsUrl;
    private final String deleteCardUrl;
    private final String registerUrl;
    private final String cappingUrl;
    private final String ticketTopUpUrl;
    private final String ticketTopUpAltUrl;

    public AndroidLeapLibClient(String serviceUrl, String amountUrl, String ticketTopUpUrl, String ticketTopUpAltUrl, String amountAltUrl, String availableTicketsUrl, String deleteCardUrl, String registerUrl, String cappingUrl, Application application, boolean extended) {

        HttpClientFactory.setTimeout(httpClient, 30000);
        // The session gets serviceUrl and amountUrl plus the extended flag; the other URLs are
        // kept only for the calls made from this class.
        api = (NfcLeapSession) NfcLeapSession.createSession(httpClient, serviceUrl, amountUrl, extended);
        api.setCardChannel(this);
        api.setProgressListener(this);
        api.setSidStorage(new SessionStoreImpl());
        this.application = application;
        this.amountUrl = amountUrl;
        this.amountAltUrl = amountAltUrl;
        this.availableTicketsUrl = availableTicketsUrl;
        this.deleteCardUrl = deleteCardUrl;
        this.registerUrl = registerUrl;
        this.cappingUrl = cappingUrl;
        this.ticketTopUpUrl = ticketTopUpUrl;
        this.ticketTopUpAltUrl = ticketTopUpAltUrl;
        // app and device info sent to the server
        final HashMap<String, String> info = new HashMap<String, String>();
        // If package lookup fails, nothing is put, the device fields are skipped too and an empty
        // map is still sent.
        try {
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            info.put("AppName", pInfo.versionName);
            info.put("AppVersion", Integer.toString(pInfo.versionCode));
            info.put("DeviceManufacturer", Build.MANUFACTURER);
            info.put("DeviceModel", Build.MODEL);
            info.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs on its own thread so the constructor does not wait on it; any failure is only
        // logged and never reaches the caller.
        Runnable pr = new Runnable() {
            @Override
            public void run() {
                try {
                    api.setSessionInfo(info);
                } catch (Exception e) {
                    Logger.e(e.toString());
                }
            }
        };
        final Thread t = new Thread(pr);
        t.start();
        // Polling begins at once, so a tag passed to setTag later is picked up without any further
        // call.
        startCardPolling();

    }

    private void sendState(CardEvent cardEvent) {
        sendStateWithExtras(cardEvent, null);
    }

    /**
     * The action and the extra key are the same string, and the extra value is the CardEvent's
     * toString, which receivers match on.
     */
    private void sendStateWithExtras(CardEvent cardEvent, Bundle extras) {
        Logger.d(cardEvent.toString());
        Intent intent = new Intent("LEAP_LIB_BROADCAST_KEY_APP_STATE");
        intent.putExtra("LEAP_LIB_BROADCAST_KEY_APP_STATE", cardEvent.toString());
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }


    /**
     * Tolerates null because processCard may fail before the monitor thread exists.
     */
    private void interruptThread(Thread thread) {
        try {
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e) {
            // fail quietly if thread is already terminated or something
        }
    }

    /**
     * Always broadcasts CARD_REMOVED_ERROR, including after a normal finished session, and clears
     * cardReady so a pending read request is dropped. Close errors are logged, and finally nulls
     * both fields either way, which sends the polling loop back to idle.
     */
    private void releaseCard() {
        sendState(CardEvent.CARD_REMOVED_ERROR);
        cardReady = false;
        try {
            if (isoDep != null) {
                isoDep.close();
            }
        } catch (IOException e) {
            Logger.e(e.toString());
        } catch (SecurityException e) {
            Logger.e(e.toString());
        } finally {
            isoDep = null;
            // clearing the tag stops the presence monitor from pinging it, see startPresenceMonitor
            tag = null;
        }
    }

    /** Lets go of the card, so the next tap starts afresh. */
    public void refresh() {
        releaseCard();
    }

    /**
     * Starts the single background thread that owns the card session lifecycle; its loop has no
     * exit condition.
     */
    private void startCardPolling() {

        Runnable pr = new Runnable() {

            // Order matters: the started event goes out, then the presence monitor starts, then
            // runSession blocks while talking to the card through transform. The boolean result
            // rides in the extras under the CARD_READ_FINISHED_RESULT name. Any exception releases
            // the card and asks the user to try again; the monitor is interrupted in every case.
            private void processCard() {
                Thread thread = null;
                try {
                    sendState(CardEvent.CARD_READ_STARTED);
                    thread = startPresenceMonitor();


                    final boolean result = api.runSession();
                    Bundle extras = new Bundle();
                    extras.putBoolean(CardEvent.CARD_READ_FINISHED_RESULT.toString(), result);
                    sendStateWithExtras(CardEvent.CARD_READ_FINISHED, extras);
                    // finish card communication
                    if (api.isActive()) {
                        releaseCard();
                    }
                } catch (Exception e) {
                    releaseCard();
                    sendState(CardEvent.PLEASE_TRY_AGAIN);
                    Logger.e(e.toString());
                } finally {
                    interruptThread(thread);
                }
            }

            // Returns true only if cardReady was set before the call or within the 100 ms wait,
            // and always resets the flag. On false it probes the card; a null reply or any
            // exception releases the card so the loop goes idle. A successful probe still returns
            // false, so the loop simply tries again: with no readCard for 300 ms there are about
            // three probes.
            private boolean waitForCardReady() {
                boolean b = false;
                try {
                    synchronized (lock) {
                        // wait max 100ms for a notification of the card being ready
                        b = cardReady;
                        if (!b) {
                            lock.wait(100);
                            b = cardReady;
                        }
                        cardReady = false;
                    }
                    if (!b) {
                        // card hasn't been woken up in 100ms, attempt to wakeup by sending the getResponse command
                        if (transform(GET_RESPONSE_COMMAND) == null) {
                            // card lost connection
                            throw new Exception();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.toString());
                    releaseCard();
                }
                return b;
            }

            // With a card present the loop spins in steps of up to 100 ms until readCard arrives
            // or the card is lost; with none it sleeps on lock.
            public void run() {
                while (true) {
                    if (isoDep != null) {
                        boolean b = waitForCardReady();
                        if (!b) { //assume retry
                            continue;
                        }
                        processCard();
                        // finished with card, start waiting for next one
                    } else { //no card present, wait for one
                        // Waits with no timeout; only readCard notifies, and it does so only while
                        // isoDep is non-null.
                        synchronized (lock) {
                            if (!cardReady) {
                                try {
                                    // An interrupt is swallowed and the loop just goes round
                                    // again.
                                    lock.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                            // If woken while no card is connected, the flag is cleared so an old
                            // request cannot start a session later.
                            if(isoDep==null)
                                cardReady = false;
                        }
                    }
                }
            }
        };

        pollThread = new Thread(pr);
        pollThread.start();
        sendState(CardEvent.CARD_READ_THREAD_STARTED);

    }

    /**
     * Returns the thread so processCard can interrupt it once the session ends.
     */
    private Thread startPresenceMonitor() {


        Runnable pr = new Runnable() {
            private void pingCard() throws IOException {
                // Reads the shared tag each round; after releaseCard nulls it the loop keeps
                // sleeping but stops connecting.
                if (tag != null) {
                    // A separate IsoDep from the same tag is opened and closed purely as a
                    // presence check; failures are swallowed by run.
                    IsoDep i =
                            IsoDep.get(tag);
                    i.connect();
                    i.close();

                }
            }

            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                while (!thread.isInterrupted()) {
                    try {
                        Thread.sleep(100);

                        pingCard();
                    } catch (InterruptedException e) {
                        // the session is over: keep the interrupt, so the loop ends
                        thread.interrupt();
                    } catch (Exception e) {
                        // ignored, the card may have been removed
                    }
                }
            }
        };

        Thread thread = new Thread(pr);
        thread.start();
        return thread;
    }


    /**
     * Called on the worker thread from deleteStoredCard; the result is broadcast only if the
     * progress dialog is still showing, because a cancel has already broadcast its own outcome.
     */
    public void onDeleteCardResult(DeleteCardResult result) {

        if (dialog.isShowing()) {
            dialog.dismiss();
            broadcastTopUpResult(result.success, result.errorCode, result.errorDescription);
        }
    }

    /**
     * Requests one session run from the polling thread; with no connected card it broadcasts
     * CARD_REMOVED_ERROR instead.
     */
    public void readCard() {
        if (isoDep != null) {
            synchronized (lock) {
                cardReady = true;
                lock.notifyAll();
            }
        }else{
            sendState(CardEvent.CARD_REMOVED_ERROR);
        }
    }

    /**
     * The session id is read on the caller's thread, so an IOException there broadcasts a "500"
     * error with an empty list; otherwise the fetch runs on a new thread and its result is
     * broadcast.
     */
    public void fetchAvailableTickets() {

        try {
            final String sessionId = api.sidStorage.getSessionId();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    final ParticipantListResponse plr = api.fetchParticipantList(httpClient, availableTicketsUrl, sessionId);
                    broadcastAvailableTickets(plr.success, plr.statusCode, plr.participants);
                }
            };
            Thread t = new Thread(r);
            t.start();
        } catch (IOException e) {
            broadcastTicketsError(false, "500", e.getMessage(), new ArrayList());
        }
    }

    /**
     * Same pattern as fetchAvailableTickets; a failure to read the session id broadcasts an empty
     * list rather than an error.
     */
    public void fetchCappingInfo() {

        try {
            final String sessionId = api.sidStorage.getSessionId();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    final ArrayList r = api.fetchCappingInfo(httpClient, cappingUrl, sessionId);
                    broadcastCappingInfo(r);
                }
            };
            Thread t = new Thread(r);
            t.start();
        } catch (IOException e) {
            broadcastCappingInfo(new ArrayList());
        }
    }

    /**
     * Connecting does not raise cardReady, so the polling loop starts probing the card and waits
     * for readCard. If connect fails, releaseCard broadcasts CARD_REMOVED_ERROR and then
     * PLEASE_TRY_AGAIN follows.
     */
    public void setTag(Tag tag) {
        this.tag = tag;
        isoDep = IsoDep.get(tag);
        try {
            isoDep.connect();
            sendState(CardEvent.CARD_PRESENT);
        } catch (Exception e) {
            releaseCard();
            sendState(CardEvent.PLEASE_TRY_AGAIN);
        }
    }

    /**
     * Posts without a passcode to ticketTopUpUrl, the same URL purchaseAndSaveCard uses.
     */
    public AlertDialog purchaseWithoutSaving(int ticketId, Context context) {
        return showWebTopUpDialog(ticketId, null, ticketTopUpUrl, context);

    }

    /**
     * Builds a form body, for example ticketId 42 with no passcode gives
     * "sessionId=<id>&ticketId=42", POSTs it into a web view inside an AlertDialog and returns
     * that dialog. If the session id cannot be read, it broadcasts error code "1" and returns
     * null.
     */
    public AlertDialog showWebTopUpDialog(int ticketId, String passcode, String url, final Context context) {
        final String ticketIdComplete = Integer.toString(ticketId);
            try {
                final String sessionId = api.sidStorage.getSessionId();
                String postData = "sessionId=" + sessionId + "&ticketId=" + ticketIdComplete;
                if (passcode != null) {
                    postData += "&passcode=" + passcode;
                }

                // Indeterminate spinner, shown again on every page start and dismissed on page
                // finish or when the web dialog closes.
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Loading...", true);


                WebView wv = new SecureWebView(context);

                wv.clearCache(true);

                // Caching, file access, database and form saving are switched off, and the cache
                // is cleared again after each page.
                wv.getSettings().setAppCacheEnabled(false);
                wv.getSettings().setAllowFileAccess(false);
                wv.getSettings().setDatabaseEnabled(false);
                wv.getSettings().setSaveFormData(false);
                wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                wv.getSettings().setJavaScriptEnabled(true);
                wv.setWebViewClient(
                        new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                progressDialog.dismiss();
                                view.clearCache(true);
                                // A finished URL containing the error marker is treated as a
                                // failed payment: "500" is broadcast and the dialog is closed.
                                if (url.contains("https://error")) {
                                    broadcastTopUpResult(false, "500", "Payzone error - Something went wrong.");
                                    AndroidLeapLibClient.this.dialog.dismiss();
                                } else {
                                    Logger.d(url);
                                    // Otherwise the page's HTML is handed to JsBridge.showHTML,
                                    // which only logs it.
                                    view.loadUrl("javascript:window.JSInterface.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                                }
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                progressDialog.show();
                            }
                        }
                );
                // The page reaches this class through JSInterface; its submit call carries the
                // final payment result.
                JsBridge jsBridge = new JsBridge(context);
                wv.addJavascriptInterface(jsBridge, "JSInterface");
                wv.getSettings().setSupportZoom(false);
                // The body is sent as UTF-8 bytes in a POST to the chosen URL.
                wv.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));


                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setView(wv);
                wv.setFocusable(true);
                // Replaces any previous dialog in the shared field, which the page-finished
                // handler and JsBridge.submit then close.
                dialog = alertBuilder.show();

                final WebView finalWv = wv;
                // Back or outside-touch cancels broadcast code "600" and destroy the web view; a
                // dismiss through submit or the error path does neither.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // send cancel event
                        broadcastTopUpResult(false, "600", "User cancelled top up");
                        // destroy the web view
                        finalWv.destroy();
                    }
                });

                // Runs on every way of closing, so the spinner cannot outlive the web dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // make sure the loading dialog doesn't stay open after the web dialog is dismissed
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                return dialog;
            } catch (IOException e) {
                Logger.e(e.toString());
                broadcastTopUpResult(false, "1", e.getMessage());
            }

        return null;
    }

    /**
     * Identical to purchaseWithoutSaving except that a passcode is added to the body.
     */
    public AlertDialog purchaseAndSaveCard(int ticketId, String passcode, Context context) {
        return showWebTopUpDialog(ticketId, passcode, ticketTopUpUrl, context);
    }

    /**
     * Differs from purchaseAndSaveCard only in posting to ticketTopUpAltUrl.
     */
    public AlertDialog purchaseWithStoredCard(int ticketId, String passcode, Context context) {
        return showWebTopUpDialog(ticketId, passcode, ticketTopUpAltUrl, context);
    }

    /**
     * The amount is in cents and sent unchanged: 500 becomes "&amount=500".
     */
    public AlertDialog topUpWithCard(int cents, Context context) {
        return showAmountWebDialog(cents, null, amountUrl, context);
    }

    /**
     * Same flow as showWebTopUpDialog, but the body carries the amount instead of a ticket id; an
     * IOException broadcasts code "1" and returns null.
     */
    public AlertDialog showAmountWebDialog(int cents, String passcode, String url, Context context) {
        try {
            final String sessionId = api.sidStorage.getSessionId();

            String postData = "sessionId=" + sessionId + "&amount=" + cents;
            if (passcode != null) {
                postData += "&passcode=" + passcode;
            }

            final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Loading...", true);


            WebView wv = new SecureWebView(context);

            wv.clearCache(true);

            wv.getSettings().setAppCacheEnabled(false);
            wv.getSettings().setAllowFileAccess(false);
            wv.getSettings().setDatabaseEnabled(false);
            wv.getSettings().setSaveFormData(false);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(
                    new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progressDialog.dismiss();
                            view.clearCache(true);
                            if (url.contains("https://error")) {
                                broadcastTopUpResult(false, "500", "Payzone error - Something went wrong.");
                                AndroidLeapLibClient.this.dialog.dismiss();
                            } else {
                                Logger.d(url);
                                view.loadUrl("javascript:window.JSInterface.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            progressDialog.show();
                        }
                    }
            );
            JsBridge jsBridge = new JsBridge(context);
            wv.addJavascriptInterface(jsBridge, "JSInterface");
            wv.getSettings().setSupportZoom(false);
            wv.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));


            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setView(wv);
            wv.setFocusable(true);
            dialog = alertBuilder.show();

            final WebView finalWv = wv;
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // send cancel event
                    broadcastTopUpResult(false, "600", "User cancelled top up");
                    // destroy the web view
                    finalWv.destroy();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // make sure the loading dialog doesn't stay open after the web dialog is dismissed
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            return dialog;
        } catch (IOException e) {
            Logger.e(e.toString());
            broadcastTopUpResult(false, "1", e.getMessage());
            return null;
        }
    }

    public AlertDialog topUpWithNewCard(int amount, String passcode, Context context) {
        return showAmountWebDialog(amount, passcode, amountUrl, context);
    }

    /**
     * Posts to amountAltUrl, while topUpWithNewCard and topUpWithCard use amountUrl.
     */
    public AlertDialog topUpWithStoredCard(int amount, String passcode, Context context) {
        return showAmountWebDialog(amount, passcode, amountAltUrl, context);
    }

    /**
     * Shows a cancellable spinner in the shared dialog field and registers on a worker thread. A
     * cancel broadcasts 600 at once, and onPurchaseResult then drops the late result because the
     * dialog is no longer showing.
     */
    public void registerCard(final String email, final String cardNumber, final int status, final String loadingMessage, Context context) {
        try {
            final String sessionId = api.sidStorage.getSessionId();

            dialog = ProgressDialog.show(context, "", loadingMessage, true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                    broadcastPurchaseError(600, "User cancelled registeration");
                }
            });

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    final PurchaseResult result = api.registerEmail(httpClient, registerUrl, sessionId, email, cardNumber, status);

                    onPurchaseResult(result);
                }
            };
            Thread t = new Thread(r);
            t.start();
        } catch (IOException e) {
            // Failing to read the session id reports 500 through the purchase channel and shows no
            // dialog.
            broadcastPurchaseError(500, e.getMessage());
        }

    }

    @Override
    public void report(List nvps) {
        Intent i = new Intent("LEAP_LIB_BROADCAST_KEY_NVP");
        i.putExtra("LEAP_LIB_BROADCAST_KEY_NVP", new ArrayList(nvps));
        LocalBroadcastManager.getInstance(application).sendBroadcast(i);
    }

    @Override
    public byte[] transform(byte[] payload) throws IOException {
        return isoDep.transceive(payload);
    }

    // broadcasts the capping info list
    public void broadcastCappingInfo(ArrayList results) {
        if (application != null) {
            Intent i = new Intent("LEAP_LIB_BROADCAST_CAPPING_INFO");
            i.putExtra("KEY_AVAILABLE_CAPPING_RESULT_LIST", results);
            LocalBroadcastManager.getInstance(application).sendBroadcast(i);
        }
    }

    /**
     * The error code goes out as an int here but as a String in broadcastTicketsError under the
     * same key and action, so receivers must accept both types.
     */
    public void broadcastAvailableTickets(boolean result, int errorCode, ArrayList list) {
        if (application != null) {
            Intent i = new Intent("LEAP_LIB_BROADCAST_AVAILABLE_TICKETS");
            i.putExtra("KEY_AVAILABLE_TICKETS_RESULT", result);
            i.putExtra("KEY_AVAILABLE_TICKETS_RESULT_LIST", list);
            i.putExtra("KEY_AVAILABLE_TICKETS_ERROR_CODE", errorCode);
            LocalBroadcastManager.getInstance(application).sendBroadcast(i);
        }
    }

    public void broadcastTicketsError(boolean result, String errorCode, String errorDescription, ArrayList list) {
        if (application != null) {
            Intent i = new Intent("LEAP_LIB_BROADCAST_AVAILABLE_TICKETS");
            i.putExtra("KEY_AVAILABLE_TICKETS_RESULT", result);
            i.putExtra("KEY_AVAILABLE_TICKETS_RESULT_LIST", list);
            i.putExtra("KEY_AVAILABLE_TICKETS_ERROR_CODE", errorCode);
            i.putExtra("KEY_AVAILABLE_TICKETS_ERROR_DESCRIPTION", errorDescription);
            LocalBroadcastManager.getInstance(application).sendBroadcast(i);
        }
    }


    /**
     * Uses the email action and carries both registration results and cancellations; there is no
     * success flag, only code and description.
     */
    public void broadcastPurchaseError(int errorCode, String errorDescription) {
        if (application != null) {
            Intent i = new Intent("LEAP_LIB_BROADCAST_KEY_EMAIL");
            i.putExtra("KEY_PURCHASE_ERROR_CODE", errorCode);
            i.putExtra("KEY_PURCHASE_ERROR_DESCRIPTION", errorDescription);
            LocalBroadcastManager.getInstance(application).sendBroadcast(i);
        }
    }

    /**
     * Shares the purchase error keys but uses its own action and adds a boolean result.
     */
    public void broadcastTopUpResult(boolean result, String errorCode, String errorDescription) {
        if (application != null) {
            Intent i = new Intent("LEAP_LIB_BROADCAST_KEY_TOPUP");
            i.putExtra("KEY_TOPUP_RESULT", result);
            i.putExtra("KEY_PURCHASE_ERROR_CODE", errorCode);
            i.putExtra("KEY_PURCHASE_ERROR_DESCRIPTION", errorDescription);
            LocalBroadcastManager.getInstance(application).sendBroadcast(i);
        }
    }

    /**
     * Same spinner-and-worker pattern as registerCard; a cancel broadcasts "600" through the
     * top-up channel, and a late result is then dropped by onDeleteCardResult.
     */
    public void deleteStoredCard(final Context context) {
        try {
            final String sessionId = api.sidStorage.getSessionId();

            dialog = ProgressDialog.show(context, "", "Deleting payment card...", true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                    broadcastTopUpResult(false, "600", "Unable to delete payment card. Please try again.");
                }
            });

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    DeleteCardResult result = api.deleteStoredCard(httpClient, deleteCardUrl, sessionId);
                    onDeleteCardResult(result);
                }
            };
            Thread t = new Thread(r);
            t.start();
        } catch (IOException e) {
            broadcastTopUpResult(false, "500", e.getMessage());
        }
    }

    /**
     * Called on the registration worker thread; the code and description are broadcast through the
     * purchase channel whether or not they signal success, and only while the dialog is still
     * showing.
     */
    public void onPurchaseResult(PurchaseResult result) {

        if (dialog.isShowing()) {
            dialog.dismiss();
            broadcastPurchaseError(result.code, result.description);
        }


    }

    /**
     * Methods marked with JavascriptInterface are callable from the page loaded in the top-up web
     * views.
     */
    private class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            Logger.d(html);
        }

        /**
         * The page passes all values as strings; Boolean.valueOf yields true only for "true",
         * ignoring case. A failed dismiss is logged and the result is still broadcast. If a card
         * is connected, readCard then triggers another session run on it.
         */
        @JavascriptInterface
        public void submit(String success, String errorCode, String errorDescription) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e(e.toString());
            }
            broadcastTopUpResult(Boolean.valueOf(success), errorCode, errorDescription);
            if (isoDep != null) {
                readCard();
            }
        }
    }

}
