/*
 * Static int fields that name two raw resources by their resource IDs.
 */
package app.resources;

/**
 * Raw resource IDs, type byte 0x0F. 2131689473 is 0x7F0F0001.
 */
@SuppressWarnings("unused")
public abstract class RawResources {

    public static int collect_credit = 2131689473;
    public static int scan_card = 2131689475;

}
