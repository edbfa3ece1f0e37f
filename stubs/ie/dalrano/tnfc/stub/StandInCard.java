/*
 * Stand-in for a transit card (a device): answers the native card commands that the card session
 * and the back-end send, wrapped as ISO 7816 APDUs (90 INS 00 00 Lc data 00), from the data it
 * holds. Its application (id 0xAF1122) has file 0 (the serial, 4 bytes big-endian), file 1 (the
 * purse, a value file in cents) and file 2 (five pass slots of 4 bytes: product id, 0 for an
 * empty slot, then the issue day as days since 1970, 3 bytes big-endian). Authentication is
 * a plain exchange of the two random numbers (the real card encrypts them). Writes and credits
 * wait for CommitTransaction.
 */
package ie.dalrano.tnfc.stub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class StandInCard {

    public static final byte[] AID = {0x22, 0x11, (byte) 0xAF};
    public static final int SLOTS = 5;
    public static final int SLOT_SIZE = 4;

    private final byte[] uid;
    private final int serial;
    private int balance;
    private final byte[] passes = new byte[SLOTS * SLOT_SIZE];

    private boolean selected;
    private boolean authenticated;
    private byte[] challenge;
    private final Deque<byte[]> pendingFrames = new ArrayDeque<>();
    private int stagedCredit;
    private byte[] stagedPasses;
    /** The card answers this many more commands and is then taken away (negative: never). */
    private int commandsLeft = -1;
    private final SecureRandom random = new SecureRandom();

    public StandInCard(int serial, int balance) {
        this.serial = serial;
        this.balance = balance;
        this.uid = ByteBuffer.allocate(7).put((byte) 0x04).putInt(serial).array();
    }

    public byte[] getUid() {
        return uid.clone();
    }

    public synchronized int getBalance() {
        return balance;
    }

    /** The card is taken away from the reader after this many more commands. */
    public synchronized void removeAfter(int commands) {
        commandsLeft = commands;
    }

    /** Answers one APDU; throws as a reader does when the card has gone. */
    public synchronized byte[] transceive(byte[] apdu) throws IOException {
        if (commandsLeft == 0) {
            throw new IOException("Tag was lost.");
        }
        if (commandsLeft > 0) {
            commandsLeft--;
        }
        if (apdu.length < 5 || apdu[0] != (byte) 0x90) {
            // keep-alive or other ISO commands: accepted, nothing to say
            return new byte[]{(byte) 0x90, 0x00};
        }
        int lc = apdu[4] & 0xff;
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        return command(apdu[1], data);
    }

    private byte[] command(byte ins, byte[] data) {
        if (ins != (byte) 0xAF) {
            pendingFrames.clear();
            challenge = null;
        }
        switch (ins) {
            case 0x5A: // SelectApplication
                selected = Arrays.equals(data, AID);
                authenticated = false;
                return status(selected ? 0x00 : 0xA0);
            case 0x60: // GetVersion: three frames
                pendingFrames.add(new byte[]{0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05});
                pendingFrames.add(concat(uid, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x20}));
                return reply(new byte[]{0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05}, 0xAF);
            case (byte) 0xAF: // additional frame, or the second step of authentication
                if (!pendingFrames.isEmpty()) {
                    return next(pendingFrames.poll());
                }
                return authenticate2(data);
            case 0x6F: // GetFileIDs
                return selected ? reply(new byte[]{0x00, 0x01, 0x02}, 0x00) : status(0x9D);
            case 0x45: // GetKeySettings
                return selected ? reply(new byte[]{0x0F, 0x01}, 0x00) : status(0x9D);
            case 0x0A:
            case 0x1A:
            case (byte) 0xAA: // Authenticate: the card's random number
                if (!selected) {
                    return status(0x9D);
                }
                challenge = new byte[8];
                random.nextBytes(challenge);
                authenticated = false;
                return reply(challenge, 0xAF);
            case 0x6C: // GetValue
                if (!authenticated) return status(0xAE);
                return reply(ByteBuffer.allocate(4).putInt(Integer.reverseBytes(balance)).array(), 0x00);
            case (byte) 0xBD: // ReadData: file, offset (3), length (3); length 0 reads to the end
                if (!authenticated) return status(0xAE);
                byte[] file = data[0] == 0 ? ByteBuffer.allocate(4).putInt(serial).array() : data[0] == 2 ? passes : null;
                if (file == null) return status(0xF0);
                int offset = int3(data, 1);
                int length = int3(data, 4);
                return reply(Arrays.copyOfRange(file, offset, length == 0 ? file.length : offset + length), 0x00);
            case 0x3D: // WriteData to the pass file
                if (!authenticated) return status(0xAE);
                if (data[0] != 2) return status(0xF0);
                stagedPasses = stagedPasses == null ? passes.clone() : stagedPasses;
                System.arraycopy(data, 7, stagedPasses, int3(data, 1), int3(data, 4));
                return status(0x00);
            case 0x0C: // Credit the purse
                if (!authenticated) return status(0xAE);
                if (data[0] != 1) return status(0xF0);
                stagedCredit += Integer.reverseBytes(ByteBuffer.wrap(data, 1, 4).getInt());
                return status(0x00);
            case (byte) 0xC7: // CommitTransaction
                if (!authenticated) return status(0xAE);
                balance += stagedCredit;
                stagedCredit = 0;
                if (stagedPasses != null) {
                    System.arraycopy(stagedPasses, 0, passes, 0, passes.length);
                    stagedPasses = null;
                }
                return status(0x00);
            default:
                return status(0x1C);
        }
    }

    private byte[] next(byte[] frame) {
        return reply(frame, pendingFrames.isEmpty() ? 0x00 : 0xAF);
    }

    // the second step: the reader's random number and the card's, rotated left by one byte
    private byte[] authenticate2(byte[] data) {
        if (challenge == null || data.length != 16) {
            return status(0xCA);
        }
        byte[] expected = rotate(challenge);
        challenge = null;
        if (!Arrays.equals(Arrays.copyOfRange(data, 8, 16), expected)) {
            return status(0xAE);
        }
        authenticated = true;
        return reply(rotate(Arrays.copyOfRange(data, 0, 8)), 0x00);
    }

    public static byte[] rotate(byte[] b) {
        byte[] r = new byte[b.length];
        System.arraycopy(b, 1, r, 0, b.length - 1);
        r[b.length - 1] = b[0];
        return r;
    }

    private static int int3(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16;
    }

    private static byte[] status(int sw2) {
        return new byte[]{(byte) 0x91, (byte) sw2};
    }

    private static byte[] reply(byte[] data, int sw2) {
        return concat(data, status(sw2));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
