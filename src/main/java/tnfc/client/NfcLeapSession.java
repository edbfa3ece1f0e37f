/*
 * Runs one card-reading session in which a remote server steers the exchange: the server sends
 * APDU trios, this class relays them over the Codec card channel and returns the replies in the
 * next Message. runSession selects the applet and runs a bootstrap sequence. It then polls the
 * volatile lastMessage field, which background Runnable tasks fill with each server reply, until a
 * DONE or ERROR state arrives. Every frame passes through wrapCommand and unwrapResponse, so a
 * stored reply starts with its status byte. Progress, server NVPs and timings go to the NfcChannel
 * listener; separate helpers post form requests for caps, participants, email registration and
 * card deletion.
 */
package tnfc.client;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.zenranix.tnfcsesi.TNFCClientException;
import nz.co.zenranix.tnfcshared.Message;
import nz.co.zenranix.tnfcshared.Message.ApduTrio;
import nz.co.zenranix.tnfcshared.Message.Nvp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.cardreader.CardService;
import app.cardreader.HttpCardService;
import app.errors.ErrorCode;
import app.nvp.NameValuePair;
import app.events.NfcChannel;
import app.events.ProgressKey;
import encoding.ByteFormatter;
import app.logging.Logger;
import app.messaging.ApduSession;
import app.messaging.Codec;
import app.messaging.Apdu;
import app.messaging.SessionStore;
import app.messaging.SessionStoreImpl;
import app.model.CapSettings;
import app.model.ParticipantInfo;
import app.state.ProgressState;
import app.state.SessionState;
import tnfc.model.ParticipantListResponse;
import tnfc.model.PurchaseResult;
import app.session.SessionStatus;
import bytes.ByteArrays;
import tnfc.util.HttpPostFactory;

/**
 * Class to implement a session with a Leap card.
 */
public class NfcLeapSession implements ApduSession {

  // Select the application of the default applet id (0xAF1122, least significant byte first), list
  // its files, and read its key settings.
  private static final Apdu selectAid = new Apdu(new byte[]{0x5A, 0x22, 0x11, (byte) 0xAF});

  /**
   * Single-byte commands placed in the bootstrap list; finalApdu is added only when extended is
   * true. Each is expanded into a full frame by wrapCommand when sent.
   */
  private static final Apdu endApdu = new Apdu(new byte[]{0x6F});
  private static final Apdu finalApdu = new Apdu(new byte[]{0x45});
  /**
   * Counters for card traffic: transmit adds one to apduCount and its elapsed time to apduNanos
   * for every frame, including continuation frames.
   */
  private int apduCount = 0;
  private long apduNanos = 0;
  /**
   * sendToServer adds one to messageCount on each server round trip and adds the elapsed time to
   * serverNanos unless skipTiming was set for that call.
   */
  private int messageCount = 0;
  private long serverNanos = 0;
  /**
   * Null marker for "no session id yet"; buildMessage compares sessionId with it by reference and
   * leaves the id out of the message while they are equal.
   */
  private static final String emptySessionId = null;
  private String sessionId = emptySessionId;
  private NfcChannel progressListener;
  private CardService httpTransport;
  private SessionStatus sessionStatus;

  /**
   * Latest server reply, written by runSession and by the background send tasks and polled by the
   * runSession loop. runSession sets it to null before starting a task, so the loop waits for that
   * task's reply. Volatile so the polling thread sees writes made on the task threads.
   */
  private volatile Message lastMessage;
  /**
   * Set by runSession when a server message has state ASYNC_ACTIONS; a waiting ApduSendTask sends
   * its responses once it reads true, then resets it.
   */
  private volatile Boolean asyncFlag = Boolean.FALSE;

  /**
   * Timing name-value pairs collected during one runSession, also appended to by send tasks on
   * their own threads; reset at the start of each runSession and reported once the DONE state is
   * reached.
   */
  private List timingEntries = new ArrayList();

  private Codec cardChannel;
  private long startNanos;

  /**
   * Nanoseconds since the last startTimer call; stopTimerMs converts this to milliseconds.
   */
  private long nanoDiff() {
    return System.nanoTime() - startNanos;
  }

  private long imei;
  private String context;

  public SessionStore sidStorage;
  private String sessionLabel = null;
  /**
   * When true, buildInitApdus inserts finalApdu between endApdu and the authenticate command.
   */
  final boolean extended;


  /**
   * Private so instances come from createSession, which also attaches the HTTP transport; a fresh
   * SessionStoreImpl is the session id store until setSidStorage replaces it.
   */
  private NfcLeapSession(boolean extended) {
    this.extended = extended;
    sidStorage = new SessionStoreImpl();
  }

  /**
   * The ClassByteApdu wraps the same authenticateApdu object that is appended last, so its reply
   * rewrites the first byte of that command before it is sent; the list order is therefore
   * required. Without extended the list has three entries, with it four.
   */
  private List<Apdu> buildInitApdus() {
    // bootstrap seq prior to authenticate
    List<Apdu> trios = new ArrayList<Apdu>();
    Apdu authenticateApdu = new Apdu(new byte[]{0x0a, 0x0d});
    trios.add(new ClassByteApdu(authenticateApdu));
    trios.add(endApdu);

    if (extended) {
      trios.add(finalApdu);
    }
    trios.add(authenticateApdu);
    return trios;
  }

  /**
   * Wraps the command, sends it over the card channel and unwraps the reply, so the returned
   * response begins with the status byte. The result is a new Apdu copying the outgoing bytes,
   * expected response, extra, action type and tag, so a setIncoming override on the outgoing Apdu
   * is not triggered here. An unrecognised or null reply makes unwrapResponse throw IOException.
   */
  private Apdu transmit(Apdu outgoing) throws IOException {
    long start = System.nanoTime();

    byte[] resp = unwrapResponse(cardChannel.transform(wrapCommand(outgoing.getOutgoing())));
    Apdu incoming = new Apdu(outgoing.getOutgoing());
    incoming.setExpectedResponse(outgoing.getExpectedResponse());
    incoming.setExtra(outgoing.getExtra());

    incoming.setIncoming(resp);
    incoming.setActionType(outgoing.getActionType());
    incoming.setTag(outgoing.getTag());

    if (incoming.getIncoming() == null) {
      throw new IOException("No response received to APDU (" + ByteFormatter.toHexRange(outgoing.getOutgoing(), 0, outgoing.getOutgoing().length));
    }
    // Timing and count are recorded only after a reply was received; an exchange that throws adds
    // nothing.
    Logger.debug(">>" + ByteFormatter.toHex(outgoing.getOutgoing()) + " <<" + ByteFormatter.toHex(resp));
    apduNanos += (System.nanoTime() - start);
    apduCount++;
    return incoming;
  }

  /**
   * Adds a CONTEXT pair only when a context string is present; otherwise the message carries no
   * CONTEXT key.
   */
  private void addContextNvp(Message m) {
    if (this.context != null) {
      Nvp c = new Nvp();
      c.setKey("CONTEXT");
      c.setValue(this.context);
      m.addNvp(c);
    }
  }

  /**
   * Builds a frame of class byte 0x90, the command byte, two zero parameter bytes and a length
   * byte counting the remaining command bytes, then those bytes and one trailing zero. Example:
   * the one-byte command AF becomes 90 AF 00 00 00 (five bytes), and the four-byte select command
   * 5A 22 11 AF becomes 90 5A 00 00 03 22 11 AF 00 (nine bytes). An empty command array makes
   * command[0] throw.
   */
  private byte[] wrapCommand(byte[] command) {
    byte[] fullCommand = null;

    if (command.length == 1) {
      fullCommand = new byte[command.length + 4];
    }
    if (fullCommand == null) {
      fullCommand = new byte[command.length + 5];
    }
    fullCommand[0] = (byte) 0x90;
    fullCommand[1] = command[0];
    fullCommand[2] = 0;
    fullCommand[3] = 0;
    fullCommand[4] = (byte) (command.length - 1);
    if (command.length > 1) {
      System.arraycopy(command, 1, fullCommand, 5, command.length - 1);
    }
    return fullCommand;
  }

  /**
   * The imei field is sent as its decimal string form.
   */
  private void addImeiNvp(Message m) {
    Nvp nvp = new Message.Nvp();
    nvp.setKey("IMEI");
    nvp.setValue(Long.toString(this.imei));
    m.addNvp(nvp);
  }

  /**
   * Performs one blocking round trip through the CardService, bracketed by progress reports. A
   * null reply is only logged and returned as null, leaving the decision to callers. skipTiming
   * applies to a single call because it is cleared afterwards. The final report passes an empty
   * list to the listener.
   */
  private Message sendToServer(Message l) {
    reportProgress(ProgressState.COMMUNICATING_WITH_REMOTE_SERVER);

    long start = System.nanoTime();

    Logger.debug("Sending message to server: %s", l.toString());
    Message resp = httpTransport.readCard(l);
    if (resp == null) {
      Logger.error("Response is null.");
    }
    messageCount++;
    if (!skipTiming) {
      serverNanos += (System.nanoTime() - start);
    }
    skipTiming = false;
    reportProgress(ProgressState.DONE_COMMUNICATING_WITH_REMOTE_SERVER);

    List<NameValuePair> l2 = new ArrayList<>();
    this.progressListener.report(l2);

    return resp;
  }

  /**
   * A TagLostException, matched by class name, becomes EXPECTED_AID_NOT_FOUND and any other
   * IOException becomes UNSUPPORTED_CARD; a bad status from checkSelectResponse propagates as its
   * own TNFCClientException.
   */
  private void selectLeapApplet() throws TNFCClientException {
// a select command to specify the leap applet.
    try {
      Apdu resp = transmit(selectAid);
      // the response to selecting the aid must start with 0x00.
      checkSelectResponse(resp);
    } catch (IOException ioe) {
      Logger.logException(ioe, "Error while selecting Leap Application");

      if (ioe.getClass().getName().equals("android.nfc.TagLostException")) {
        throw new TNFCClientException(ErrorCode.EXPECTED_AID_NOT_FOUND);
      } else {
        throw new TNFCClientException(ErrorCode.UNSUPPORTED_CARD);
      }
    }
  }

  private void startTimer() {
    this.startNanos = System.nanoTime();
  }


  /**
   * Integer division truncates, so 2,999,999 ns gives 2 ms. Resets startNanos to zero, so each
   * measurement needs its own startTimer call.
   */
  private long stopTimerMs() {
    long diff = nanoDiff();
    long ms = diff / 1000000;
    startNanos = 0;
    return ms;
  }


  /**
   * Sends the single-byte continuation command repeatedly and keeps every reply, looping while the
   * reply's first byte equals 0xAF; unwrapResponse puts the status byte in that position. The last
   * reply, with another status, ends the loop and is still included, so the list is never empty.
   */
  private List<Apdu> readAllResponses() throws IOException {
    List<Apdu> responses = new ArrayList<>();
    Apdu resp;
    do {
      byte[] apduCommand = new byte[]{(byte) 0xAF};
      Apdu generated = new Apdu(apduCommand);
      resp = transmit(generated);
      responses.add(resp);
      if (resp.getIncoming() == null) {
        throw new IOException("No response from card for apdu (" + ByteFormatter.toHexRange(generated.getOutgoing(), 0, generated.getOutgoing().length) + ")");
      }
    } while (resp.getIncoming()[0] == (byte) 0xaf);
    return responses;
  }

  /**
   * Runs the list without per-index progress messages.
   */
  private List<Apdu> transceive(List<Apdu> outgoing, boolean includeReadAll) throws IOException {
    return transceiveApdus(outgoing, null, includeReadAll);
  }

  /**
   * Milliseconds spent on server round trips in this session, summed by runSession and by send
   * tasks on other threads; reset at the start of runSession.
   */
  private int clientMs = 0;
  /**
   * When true, the next sendToServer call is left out of serverNanos; sendToServer clears it each
   * time.
   */
  boolean skipTiming = false;

  /**
   * Uses the fixed default applet number and no session state.
   */
  private Message buildDefaultMessage(List<Apdu> trios) {
    // default applet id
    return buildMessageForState(trios, 11473186, null);
  }

  private Message buildMessageForState(List<Apdu> trios, int applet, String expectedState) {
    return buildMessage(trios, applet, expectedState, null);
  }

  /**
   * A retryable first reply is completed by readAllResponses and mergeAll, which receives
   * includeReadAll. The request's extra, when present, is carried onto the returned response.
   */
  private Apdu exchangeApdu(Apdu apdu, boolean includeReadAll) throws IOException {
    Apdu resp = transmit(apdu);
    if (resp.isRetryable()) {
      List<Apdu> responses = readAllResponses();
      resp.mergeAll(responses, includeReadAll);
    }

    if (apdu.getExtra() != null) {
      resp.setExtra(apdu.getExtra());
    }
    Logger.debug(">" + ByteFormatter.toHex(apdu.getOutgoing()) + "  <" + ByteFormatter.toHex(resp.getIncoming()));
    return resp;
  }

  /**
   * factory method
   */
  public static ApduSession createSession(HttpClient client,
                                          String endpoint,
                                          String sessionLabel,
                                          boolean extended) {

    // The returned session still needs setCardChannel and setProgressListener before runSession,
    // since transmit and every progress report use those fields.
    HttpCardService transport = new HttpCardService(client, endpoint);
    NfcLeapSession nfcLeapSession = new NfcLeapSession(extended);
    nfcLeapSession.setHttpTransport(transport);
    nfcLeapSession.sessionLabel = sessionLabel;
    return nfcLeapSession;
  }

  /**
   * Build a progress nvp and send it back to the client.
   */
  private void reportProgress(ProgressState progressState) {
    // Sends the state's numeric code and description under the progress indicator keys.
    List<NameValuePair> l1 = new ArrayList<>();
    l1.add(NameValuePair.create(ProgressKey.PROGRESS_INDICATOR_CODE.toString(), Integer.toString(progressState.code)));
    l1.add(NameValuePair.create(ProgressKey.PROGRESS_INDICATOR_DESC.toString(), progressState.description));
    progressListener.report(l1);

  }

  /**
   * Like reportProgress but with free text; buildMessage uses it to show the session id and state.
   */
  private void reportProgressText(String code, String message) {
    List<NameValuePair> l1 = new ArrayList<>();
    l1.add(NameValuePair.create(ProgressKey.PROGRESS_INDICATOR_CODE.toString(), code));
    l1.add(NameValuePair.create(ProgressKey.PROGRESS_INDICATOR_DESC.toString(), message));
    progressListener.report(l1);
  }

  /**
   * Every outgoing message carries ASYNC_READS=true.
   */
  private void addAsyncReadsNvp(Message m) {
    Nvp nvp = new Message.Nvp();
    nvp.setKey("ASYNC_READS");
    nvp.setValue(String.valueOf(true));
    m.addNvp(nvp);
  }


  /**
   * After unwrapResponse the status byte is at index 0, so 0x00 there means the select succeeded;
   * a null reply or any other status is reported as an unsupported card.
   */
  private void checkSelectResponse(Apdu resp) throws TNFCClientException {
    byte[] incoming = resp.getIncoming();
    if (incoming == null || incoming[0] != (byte) 0x00) {
      throw new TNFCClientException(ErrorCode.UNSUPPORTED_CARD);
    }
  }

  /**
   * Accepts replies whose next-to-last byte is 0x90 or 0x91 and returns a copy one byte shorter,
   * with the last byte moved to the front ahead of the data. Example: D1 D2 91 AF becomes AF D1
   * D2, and 90 00 becomes 00. Anything else, including a reply shorter than two bytes or null,
   * throws IOException.
   */
  private byte[] unwrapResponse(byte[] incoming) throws IOException {
    if (incoming != null && incoming.length >= 2) {
      if (incoming[incoming.length -2] == (byte)0x90 ||
              incoming[incoming.length -2] == (byte)0x91) {
        byte[] dst = new byte[incoming.length - 1];
        dst[0] = incoming[incoming.length -1];
        if (incoming.length > 2) {
          System.arraycopy(incoming, 0, dst, 1, incoming.length - 2);
        }
        return dst;
      }
    }
    if (incoming != null) {
      throw new IOException("Don't know what to do with result of " + ByteFormatter.toHexRange(incoming, 0, incoming.length));
    } else {
      throw new IOException("Null APDU sent, probably a torn transaction");

    }
  }

  /**
   * Posts sessionId as the form body and, on HTTP 200, parses the reply as a JSON array with one
   * CapSettings per object. Any other status yields an empty list. Any exception, including a
   * missing JSON field, is logged and the list built so far is returned, so a failure midway gives
   * a partial list.
   */
  @Override
  public ArrayList fetchCappingInfo(HttpClient httpClient, String endpoint, String sessionId){

    ArrayList caps = new ArrayList<CapSettings>();

    HttpResponse resp = null;
    try {

      String body = "sessionId=" + sessionId;

      HttpPost httpPost = HttpPostFactory.create(endpoint);
      HttpEntity ent = new StringEntity(body);
      httpPost.setEntity(ent);
      resp = FirebasePerfHttpClient.execute(httpClient, httpPost);
      StatusLine statusLine = resp.getStatusLine();
      if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
        InputStream responseInputStream = resp.getEntity().getContent();
        BufferedReader r = new BufferedReader(new InputStreamReader(responseInputStream, StandardCharsets.UTF_8));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
          total.append(line + "\n");
        }
        String serverResp = total.toString();

        // success case
        JSONArray jsonCaps = new JSONArray(serverResp);

        for (int jo = 0; jo < jsonCaps.length(); jo++) {
          JSONObject capObject = jsonCaps.getJSONObject(jo);
          CapSettings cap = new CapSettings();
          cap.participantId = capObject.getInt("participantId");
          cap.participantName = capObject.getString("participantName");
          cap.profile = capObject.getInt("profile");
          cap.priority = capObject.getInt("priority");
          cap.dailyCap = capObject.getInt("dailyCap");
          cap.weeklyCap = capObject.getInt("weeklyCap");
          cap.capResetDaily = capObject.getLong("capResetDaily");
          cap.capResetWeekly = capObject.getLong("capResetWeekly");
          cap.capResetDailyDate = capObject.getString("capResetDailyDate");
          cap.capResetWeeklyDate = capObject.getString("capResetWeeklyDate");
          caps.add(cap);
        }
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
    return caps;
  }

  /**
   * Runs a whole session on the calling thread and returns true only when a DONE state arrives.
   * Order matters: the stored session id is loaded first so the bootstrap message can carry it,
   * the applet is selected before other commands, and the server's id is saved before the loop. A
   * failed id read is only logged. Exceptions become error reports: NullPointerException as
   * EXPECTED_AID_NOT_FOUND, TNFCClientException with its own code, and any IOException, from the
   * card or from storage, as CLIENT_SID_STORAGE_FAILURE.
   */
  @Override
  public boolean runSession() {
    long nano1 = System.nanoTime();

    clientMs = 0;

    try {
      sessionId = this.sidStorage.getSessionId();
      Logger.debug("Initial SID is (" + sessionId + ")");
    } catch (IOException e) {
      Logger.logException(e, "Cannot read SID file.");
    }

    timingEntries = new ArrayList<>();
    try {

      selectLeapApplet();

      startTimer();
      // includeReadAll true lets ClassByteApdu receive its reply and rewrite the authenticate
      // command before that command is sent.
      List<Apdu> authResp = transceive(this.buildInitApdus(), true);
      long t = stopTimerMs();

      int latencyNfc = 0;
      latencyNfc += t;
      timingEntries.add(NameValuePair.create("BOOTSTRAP_NFC_MS", "" + t));

      Message m = buildDefaultMessage(authResp);

      startTimer();
      lastMessage = sendToServer(m);
      t = stopTimerMs();
      clientMs += t;
      timingEntries.add(NameValuePair.create("AUTHENTICATE_2_CLIENT_MS", "" + t));

      // A null server reply here throws NullPointerException, which the handler below reports as
      // EXPECTED_AID_NOT_FOUND.
      sessionId = lastMessage.getSessionId();
      sidStorage.setSessionId(sessionId);

      long latencyTotal = 0l;
      long latencyPresent = 0l;
      // Polls every 20 ms while lastMessage is null, which is the case while a background task
      // waits for the server.
      while (true) {
        // we send home any nvps on the way to the server, and broad cast them to the client.
        Message current = lastMessage;
        if (current == null) {
          // wait for the next server message.
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            Logger.logException(e);
          }
        } else {
          // All NVPs of the message are gathered under key 0, which is reported below;
          // transceiveApdus reports a list under key i + 1 after the APDU at index i.
          Map<Integer, List<NameValuePair>> responseMessages = new HashMap<>();
          for (Nvp nvp : current.getNvps()) {
            if (nvp.getKey().equals("DISPLAY")) {
              if (Boolean.parseBoolean(nvp.getValue())) {
                // Measured from the start of runSession; each DISPLAY=true pair adds its own
                // entry.
                latencyPresent = (System.nanoTime() - nano1) / 1000000;
                timingEntries.add(NameValuePair.create("TOTAL_DISPLAY_MS", String.valueOf(latencyPresent)));
              }
            }
            if (!responseMessages.containsKey((0))) {
              responseMessages.put((0), new ArrayList<>());
            }
            responseMessages.get((0)).add(NameValuePair.create(nvp.getKey(), nvp.getValue()));
          }

          List<NameValuePair> main = responseMessages.get(0);
          if (main == null) {
            main = new ArrayList<>();
          }

          // Lets a waiting ApduSendTask proceed; the current message is still handled below.
          if (current.getSessionState().equals("ASYNC_ACTIONS")) {
            asyncFlag = Boolean.TRUE;
          }

          // The DONE message's trios are still sent to the card, with their expected response
          // prefixes, but their replies are not returned to the server.
          if (current.getSessionState().equals(SessionState.DONE.toString())) {
            // report nvps and the timings, then finish.
            progressListener.report(main);
            List<Apdu> outgoing = new ArrayList<>();
            for (Message.ApduTrio trio : current.getApduTrios()) {
              Apdu apdu = new Apdu(trio.getRequest());
              apdu.setExpectedResponse(trio.getExpectedResponse());
              outgoing.add(apdu);
            }

            startTimer();
            transceiveApdus(outgoing, responseMessages, false);
            long ms = stopTimerMs();
            timingEntries.add(NameValuePair.create(current.getSessionState() + "_NFC_MS", "" + ms));

            latencyTotal = (System.nanoTime() - nano1) / 1000000;

            timingEntries.add(NameValuePair.create("TOTAL_TRANSACTION_MS", String.valueOf(latencyTotal)));
            timingEntries.add(NameValuePair.create("TOTAL_CLIENT_MS", String.valueOf(clientMs)));
            // The NFC total is the bootstrap time plus every intermediate exchange, both summed in
            // latencyNfc, plus the final DONE exchange.
            timingEntries.add(NameValuePair.create("TOTAL_NFC_MS", String.valueOf((int) (latencyNfc + ms))));
            progressListener.report(timingEntries);

            List<NameValuePair> end = new ArrayList<>();
            end.add(NameValuePair.create("READ_CLOMPLETE", String.valueOf(true)));
            progressListener.report(end);

            return true;
          } else if (current.getSessionState().equals(SessionState.ERROR.toString())) {
            progressListener.report(main);
            Logger.warn("Error state");
            return false;
          } else {
            // not done
            if (main.size() > 0) {
              progressListener.report(main);
            }

            List<Apdu> periodic = new ArrayList<>();
            List<Apdu> asyncOutgoing = new ArrayList<>();

            for (Message.ApduTrio trio : current.getApduTrios()) {
              Apdu item = new Apdu(trio.getRequest());
              if (trio.getExpectedResponse() != null && trio.getExpectedResponse().length > 0) {
                item.setExpectedResponse(trio.getExpectedResponse());
              }
              if (trio.getActionType() != null && trio.getActionType().length() > 0) {
                item.setActionType(trio.getActionType());
              }

              // apdus with a returnWithState are sent as async actions.
              if (trio.getReturnWithState() != null && !trio.getReturnWithState().equals("")) {
                asyncOutgoing.add(item);
              } else {
                periodic.add(item);
              }

            }
            // Cleared before the tasks start, so the loop waits for their reply instead of
            // handling this message again.
            lastMessage = null;

            // Periodic responses are sent to the server at once by a SessionThread, whose reply
            // becomes the next lastMessage.
            if (!periodic.isEmpty()) {
              startTimer();
              List<Apdu> responses = transceiveApdus(periodic, responseMessages, false);
              long ms = stopTimerMs();
              latencyNfc += ms;
              timingEntries.add(NameValuePair.create(current.getSessionState() + "_NFC_MS", "" + ms));

              SessionThread thread = new SessionThread(responses, current.getAID(), current.getSessionState());

              new Thread(thread).start();
            }

            // Async responses go to an ApduSendTask that holds them until a message with state
            // ASYNC_ACTIONS sets asyncFlag; they are then sent under the state ASYNC_ACTIONS.
            if (!asyncOutgoing.isEmpty()) {
              startTimer();
              List<Apdu> responses = transceiveApdus(asyncOutgoing, responseMessages, false);
              long ms = stopTimerMs();
              latencyNfc += ms;
              timingEntries.add(NameValuePair.create("ASYNC_ACTIONS_NFC_MS", "" + ms));

              if (!responses.isEmpty()) {
                ApduSendTask apduSendTask = new ApduSendTask(responses, current.getAID(), "ASYNC_ACTIONS");
                new Thread(apduSendTask).start();
              }
            }
          }
        }
      }
    } catch (NullPointerException e) {
      Logger.logException(e);
      this.progressListener.report(NameValuePair.error(ErrorCode.EXPECTED_AID_NOT_FOUND));
    } catch (TNFCClientException e) {
      Logger.logException(e);
      this.progressListener.report(NameValuePair.error(e.errorCode));
    } catch (IOException e) {
      Logger.logException(e);
      this.progressListener.report(NameValuePair.error(ErrorCode.CLIENT_SID_STORAGE_FAILURE));
    }
    return false;
  }

  /**
   * False until setSessionInfo has primed a SessionStatus.
   */
  public boolean isActive() {
    if (sessionStatus == null)
      return false;
    else
      return sessionStatus.active;
  }

  /**
   * Only the email is URL-encoded; the other fields are appended as given. A non-200 status
   * returns its code and reason phrase, a 200 reply is read as JSON holding code and description,
   * and any exception returns code 400 with the exception message.
   */
  @Override
  public PurchaseResult registerEmail(HttpClient httpClient, String endpoint, String sessionId, String email, String cardNumber, int status) {
    try {

      String body = "sessionId=" + sessionId +
              "&email=" + URLEncoder.encode(email, "UTF-8") + "&cardNumber=" + cardNumber +
              "&status=" + status;

      HttpPost httpPost = HttpPostFactory.create(endpoint);
      HttpEntity ent = new StringEntity(body);
      httpPost.setEntity(ent);

      HttpResponse resp = FirebasePerfHttpClient.execute(httpClient, httpPost);
      StatusLine statusLine = resp.getStatusLine();
      if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
        PurchaseResult pr = new PurchaseResult();
        pr.code = statusLine.getStatusCode();
        pr.description = statusLine.getReasonPhrase();

        return pr;
      } else {
        InputStream responseInputStream = resp.getEntity().getContent();
        BufferedReader r = new BufferedReader(new InputStreamReader(responseInputStream, StandardCharsets.UTF_8));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
          total.append(line + "\n");
        }
        String serverResp = total.toString();
        JSONObject jso = new org.json.JSONObject(serverResp);
        String desc = jso.getString("description");
        int code = jso.getInt("code");

        PurchaseResult pr = new PurchaseResult();
        pr.code = code;
        pr.description = desc;

        return pr;
      }
    } catch (Exception e) {

      PurchaseResult pr = new PurchaseResult();
      pr.code = 400;
      pr.description = e.getMessage();

      return pr;
    }
  }

  /**
   * Same request shape as registerEmail; on 200 the JSON fields result, description and code fill
   * the DeleteCardResult, with code read as a string. A non-200 status gives false with the reason
   * phrase and status code; an exception gives false with its message and "400".
   */
  @Override
  public DeleteCardResult deleteStoredCard(HttpClient httpClient, String endpoint, String sessionId) {
    try {

      String body = "sessionId=" + sessionId;

      HttpPost httpPost = HttpPostFactory.create(endpoint);
      HttpEntity ent = new StringEntity(body);
      httpPost.setEntity(ent);

      HttpResponse resp = FirebasePerfHttpClient.execute(httpClient, httpPost);
      StatusLine statusLine = resp.getStatusLine();
      if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
        DeleteCardResult pr = new DeleteCardResult(false,
                statusLine.getReasonPhrase(),
                "" + statusLine.getStatusCode());


        return pr;
      } else {
        InputStream responseInputStream = resp.getEntity().getContent();
        BufferedReader r = new BufferedReader(new InputStreamReader(responseInputStream, StandardCharsets.UTF_8));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
          total.append(line + "\n");
        }
        String serverResp = total.toString();
        JSONObject jso = new org.json.JSONObject(serverResp);
        boolean success = jso.getBoolean("result");
        String desc = jso.getString("description");
        String code = jso.getString("code");

        DeleteCardResult pr = new DeleteCardResult(success, desc, code);

        return pr;
      }
    } catch (Exception e) {

      DeleteCardResult pr = new DeleteCardResult(false,
              e.getMessage(),
              "400");


      return pr;
    }
  }

  /**
   * Sends the APDUs in order through exchangeApdu and returns the responses gathered so far. A
   * reply shorter than, or not starting with, the expected response is logged and stops the loop
   * without an exception, so later APDUs are not sent and the result is shorter than the input.
   * Any throwable reports a card error state and is rethrown; otherwise a done state is reported.
   */
  List<Apdu> transceiveApdus(List<Apdu> valid, Map<Integer, List<NameValuePair>> messages, boolean includeReadAll) throws IOException {
    reportProgress(ProgressState.COMMUNICATING_WITH_CARD);

    List<Apdu> result = new ArrayList<>();
    try {
      for (int i = 0, num = valid.size(); i < num; i++) {
        Apdu in = valid.get(i);
        Apdu resp = exchangeApdu(in, includeReadAll);
        result.add(resp);
        byte[] current = resp.getIncoming();
        // Storing the reply on the request object matters for ClassByteApdu, whose setIncoming
        // override rewrites the command that follows it.
        if (includeReadAll) {
          // send any response back to the server in the next go around.
          in.setIncoming(current);
        }

        // Read from the response, which transmit copied from the request.
        byte[] expected = resp.getExpectedResponse();

        if (expected != null && expected.length > 0) {
          if (expected.length > current.length) {
            Logger.error("The expected response prefix was longer than the actual response.");
            break;
          }

          // compare the actual response prefix to the expected response.
          if (!ByteArrays.regionMatches(current, 0, expected, 0, expected.length)) {
            Logger.error("Mismatch of (" + ByteFormatter.toHex(expected) + "),(" + ByteFormatter.toHex(current) + ")");
            break;
          }
        }

        // Optional per-step messages: the list under key i + 1 is reported after the APDU at index
        // i passes its check.
        if (messages != null && messages.containsKey((i + 1))) {
          List<NameValuePair> main = messages.get(i + 1);
          progressListener.report(main);
        }
      }
    } catch (Throwable e) {
      reportProgress(ProgressState.ERROR_COMMUNICATING_WITH_CARD);
      throw e;
    }
    reportProgress(ProgressState.DONE_COMMUNICATING_WITH_CARD);
    return result;
  }

  /**
   * Builds the outgoing message: AID, the session id once known, an optional state, one trio per
   * Apdu with only non-null fields copied, then IMEI, CONTEXT when set, ASYNC_READS and the
   * optional extra pair. The Apdu tag is carried as the trio's returnWithState. Setting the id and
   * the state also reports each as progress text.
   */
  public Message buildMessage(List<Apdu> trios, int applet, String sessionState, Nvp nvp) {
    Message m = new Message();
    m.setAID(applet);
    if (emptySessionId != sessionId) {
      m.setSessionId(sessionId);
      reportProgressText("", sessionId);
    }
    if (sessionState != null) {
      m.setSessionState(sessionState);
      reportProgressText("State: ", sessionState);
    }
    for (Apdu trio : trios) {
      ApduTrio outgoing = new ApduTrio();
      byte[] t1 = trio.getOutgoing();
      byte[] t2 = trio.getIncoming();
      byte[] t3 = trio.getExpectedResponse();
      String t4 = trio.getActionType();
      String t5 = trio.getTag();

      if (t1 != null) {
        outgoing.setRequest(t1);
      }
      if (t2 != null) {
        outgoing.setResponse(t2);
      }
      if (t3 != null) {
        outgoing.setExpectedResponse(t3);
      }
      if (t4 != null) {
        outgoing.setActionType(t4);
      }
      if (t5 != null) {
        outgoing.setReturnWithState(t5);
      }
      m.addApduTrio(outgoing);
    }
    addImeiNvp(m);
    addContextNvp(m);
    addAsyncReadsNvp(m);

    if (nvp != null) {
      Logger.debug("Adding addtional NVPs%s", nvp);
      m.addNvp(nvp);
    }

    return m;
  }


  public void setProgressListener(NfcChannel nfcMessageListener) {
    this.progressListener = nfcMessageListener;
  }

  /**
   * Requires httpTransport to be set, as createSession does.
   */
  public void setSessionInfo(Map params) {
    sessionStatus = httpTransport.prime(params);
  }

  public void setSidStorage(SessionStore sidStorage) {
    this.sidStorage = sidStorage;
  }

  public void setCardChannel(Codec cardChannel) {
    this.cardChannel = cardChannel;
  }

  public void setHttpTransport(CardService httpTransport) {
    this.httpTransport = httpTransport;
  }

  /**
   * Same request pattern as fetchCappingInfo; on HTTP 200 each JSON object becomes a
   * ParticipantInfo and the response is marked successful with that status code. A non-200 status
   * keeps its code with an empty list; any exception, including a missing field, gives status 400,
   * an empty list and success false, dropping entries parsed so far.
   */
  public ParticipantListResponse fetchParticipantList(HttpClient httpClient, String endpoint, String sessionId) {

    ParticipantListResponse pl;

    HttpResponse resp = null;
    try {

      String body = "sessionId=" + sessionId;

      HttpPost httpPost = HttpPostFactory.create(endpoint);
      HttpEntity ent = new StringEntity(body);
      httpPost.setEntity(ent);
      resp = FirebasePerfHttpClient.execute(httpClient, httpPost);
      StatusLine statusLine = resp.getStatusLine();
      if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
        pl = new ParticipantListResponse();
        pl.statusCode = statusLine.getStatusCode();
        pl.participants = new ArrayList<ParticipantInfo>();
        pl.success = false;
      } else {
        InputStream responseInputStream = resp.getEntity().getContent();
        BufferedReader r = new BufferedReader(new InputStreamReader(responseInputStream, StandardCharsets.UTF_8));
        StringBuilder total = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
          total.append(line + "\n");
        }
        String serverResp = total.toString();

        // success case
        JSONArray jsonPi = new JSONArray(serverResp);

        ArrayList<ParticipantInfo> participants = new ArrayList<>();
        for (int jo = 0; jo < jsonPi.length(); jo++) {
          JSONObject piObject = jsonPi.getJSONObject(jo);
          ParticipantInfo participantInfo = new ParticipantInfo();
          participantInfo.key = piObject.getString("");
          participantInfo.participantId = piObject.getInt("participantId");
          participantInfo.participantName = piObject.getString("participantName");
          participantInfo.participantPriority = piObject.getInt("participantPriority");
          participantInfo.description = piObject.getString("description");
          participantInfo.longName = piObject.getString("longName");
          participantInfo.shortName = piObject.getString("shortName");
          participantInfo.productClass = piObject.getInt("productClass");
          participantInfo.price = piObject.getInt("price");
          participantInfo.regionId = piObject.getInt("regionId");
          participantInfo.regionName = piObject.getString("regionName");
          participantInfo.personalisedRequired = piObject.getBoolean("personalisedRequired");
          participantInfo.allowedProfiles = piObject.getString("allowedProfiles");
          participantInfo.permittedWeekdays = piObject.getString("permittedWeekdays");
          participantInfo.durationPeriod = piObject.getInt("durationPeriod");
          participantInfo.durationPeriodUnit = piObject.getString("durationPeriodUnit");

          participants.add(participantInfo);
        }

        pl = new ParticipantListResponse();
        pl.statusCode = statusLine.getStatusCode();
        pl.participants = participants;
        pl.success = true;

      }
    } catch (Exception e) {
      pl = new ParticipantListResponse();
      pl.statusCode = 400;
      pl.participants = new ArrayList<ParticipantInfo>();
      pl.success = false;
    }
    return pl;
  }

  /**
   * Sends the single byte 0x60 and uses its reply to set the first byte of the wrapped command,
   * which is sent later in the same list.
   */
  class ClassByteApdu extends Apdu {
    final Apdu original;

    public ClassByteApdu(Apdu original) {
      super(new byte[]{0x60});
      this.original = original;
    }

    // the bits of this response pick the first byte of the original apdu.
    @Override
    public void setIncoming(byte[] incoming) {
      long read;
      // Takes the value ByteArrays.readBits returns for offset 14 and width 7; zero selects 0x1a,
      // anything else 0x0a. The override does not store the reply, and transmit returns a plain
      // Apdu, so it runs only through transceiveApdus with includeReadAll true.
      read = ByteArrays.readBits(incoming, 14, 7);
      byte firstBits = (byte) ((read == 0) ? 0x1a : 0x0a);
      this.original.getOutgoing()[0] = firstBits;
    }

  };

  /**
   * Unlike its parent's run, sends its responses at once without waiting for asyncFlag.
   */
  private class SessionThread extends ApduSendTask {

    @Override
    public void run() {
      this.sendAndRecord();
    }


    private SessionThread(List apdus, int aid, String state) {
      super(apdus, aid, state);
    }
  }


  /**
   * Background sender of card responses to the server; its reply, or a built error message, is
   * placed in lastMessage for the runSession loop.
   */
  private class ApduSendTask implements Runnable {
    List apdus;
    int aid;
    String state;

    private ApduSendTask(List apdus, int aid, String state) {
      this.apdus = apdus;
      this.aid = aid;
      this.state = state;
    }

    /**
     * Builds an ERROR-state message holding the SERVER_NOT_FOUND_ERROR pairs, so the runSession
     * loop reports them and returns false.
     */
    private void reportError() {
      try {
        List<NameValuePair> errors = NameValuePair.error(ErrorCode.SERVER_NOT_FOUND_ERROR);

        Message msg2 = new Message();
        msg2.setSessionState(SessionState.ERROR.toString());

        for (NameValuePair p : errors) {
          Message.Nvp nvp = new Message.Nvp(p.getName(), p.getValue());
          msg2.addNvp(nvp);
        }

        msg2.setAID(this.aid);

        lastMessage = msg2;
      } catch (Exception e) {
        Logger.logException(e);
      }

    }

    /**
     * Elapsed time is added to clientMs and recorded as the state name followed by _CLIENT_MS; a
     * null reply or any exception becomes an error message instead.
     */
    protected void sendAndRecord() {
      try {
        long startNanos = System.nanoTime();
        Message m2 = buildMessageForState(apdus, aid, this.state);
        lastMessage = sendToServer(m2);
        long t2 = (System.nanoTime() - startNanos) / 1000000;
        clientMs += t2;
        timingEntries.add(NameValuePair.create(state + "_CLIENT_MS", "" + t2));

        if (lastMessage == null) {
          // put the error on the queue.
          this.reportError();
        }
      } catch (Exception e) {
        Logger.logException(e);
        // put the error on the queue.
        this.reportError();
      }

    }


    /**
     * An empty list ends the task at once; otherwise it checks asyncFlag every 20 ms, sends once
     * the flag is true and then clears it.
     */
    @Override
    public void run() {


      while (true) {
        if (this.apdus.size() == 0) {
          break;
        }
        if (asyncFlag) {
          sendAndRecord();
          asyncFlag = Boolean.FALSE;
          break;
        } else {
          // wait until the server asks for async actions.
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            Logger.logException(e);
          }
        }
      }
    }
  }

}
