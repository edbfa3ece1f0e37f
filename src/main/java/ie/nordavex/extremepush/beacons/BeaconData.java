/*
 * Holds one beacon's identity immutably; major and minor hold unsigned 16-bit values, 0 to 65535,
 * each built from two bytes.
 */
package ie.nordavex.extremepush.beacons;

/**
 * An iBeacon seen nearby: its proximity UUID, major and minor.
 */
public class BeaconData {
    public final String uuid;
    public final int major;
    public final int minor;

    public BeaconData(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }
}
