/*
 * Asks the Bluetooth LE scanner to deliver scan results to this receiver through a PendingIntent,
 * so no callback object has to stay alive. Each initJobs call starts a scan filtered on Apple
 * manufacturer data. The system then broadcasts batches of results when a beacon is first matched
 * or lost. onReceive parses each iBeacon frame into a BeaconData and reports it through
 * ConnectionManager.
 */
package ie.nordavex.extremepush.beacons;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ie.nordavex.extremepush.network.ConnectionManager;
import ie.nordavex.extremepush.util.LogEventsUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Scans for iBeacons in the background (API 26+, the system delivers scan results to this
 * receiver) and reports each beacon found ("iBeaconHit") and lost ("iBeaconExit").
 */
public class BeaconLocationReceiver extends BroadcastReceiver {

    private static final String TAG = "BeaconLocationReceiver";
    /** Apple's company id and the iBeacon frame prefix in its manufacturer data. */
    private static final int APPLE = 0x004C;
    private static final byte[] IBEACON_PREFIX = {0x02, 0x15};
    /**
     * A lazily created shared instance used for calling initJobs; onReceive uses no instance
     * state.
     */
    private static BeaconLocationReceiver instance;

    public static synchronized BeaconLocationReceiver getInstance() {
        if (instance == null) {
            instance = new BeaconLocationReceiver();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.O)
    public void initJobs(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // With no adapter, or no LE scanner while Bluetooth is off, nothing is scheduled.
        if (scanner == null) {
            LogEventsUtils.sendLogTextMessage(TAG, "Bluetooth LE scanning not available");
            return;
        }
        // The system matches APPLE's manufacturer data, with IBEACON_PREFIX as both data and mask;
        // onReceive still checks the frame length itself.
        ScanFilter filter = new ScanFilter.Builder().setManufacturerData(APPLE, IBEACON_PREFIX, IBEACON_PREFIX).build();
        ScanSettings settings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH | ScanSettings.CALLBACK_TYPE_MATCH_LOST)
                .build();
        // The intent must be mutable because the system adds the scan results and callback type as
        // extras; FLAG_UPDATE_CURRENT reuses the same request-code-2 intent on repeat calls.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, new Intent(context, BeaconLocationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // startScan throws SecurityException when the scan permission is missing; it is only
        // logged, and no scan runs.
        try {
            scanner.startScan(Collections.singletonList(filter), settings, pendingIntent);
        } catch (SecurityException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onReceive(Context context, Intent intent) {
        ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (results == null) {
            return;
        }
        // A missing callback type reads as 0, which counts as a hit; only MATCH_LOST reports an
        // exit.
        String type = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 0) == ScanSettings.CALLBACK_TYPE_MATCH_LOST ? "iBeaconExit" : "iBeaconHit";
        for (ScanResult result : results) {
            // iBeacon frame: 0x02 0x15, 16-byte proximity UUID, 2-byte major, 2-byte minor, tx power
            byte[] frame = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData(APPLE);
            // Manufacturer data excludes the company id, so index 0 is the first prefix byte; 22
            // bytes reach the end of minor, and tx power is not needed.
            if (frame == null || frame.length < 22) {
                continue;
            }
            StringBuilder uuid = new StringBuilder();
            // Bytes 2 to 17 become 32 hex digits; dashes after bytes 5, 7, 9 and 11 give the
            // 8-4-4-4-12 form.
            for (int i = 2; i < 18; i++) {
                uuid.append(String.format("%02x", frame[i]));
                if (i == 5 || i == 7 || i == 9 || i == 11) uuid.append('-');
            }
            // Values are big-endian: bytes 0x01 0x02 give 258. Masking with 0xff keeps a byte like
            // 0x80 from turning negative before the shift.
            BeaconData beacon = new BeaconData(uuid.toString(), ((frame[18] & 0xff) << 8) | (frame[19] & 0xff), ((frame[20] & 0xff) << 8) | (frame[21] & 0xff));
            ConnectionManager.getInstance().hitBeacon(context, beacon, type);
        }
    }
}
