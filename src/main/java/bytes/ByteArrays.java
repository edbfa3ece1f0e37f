/*
 * Static helpers that copy, join, compare and read bits of byte arrays. Each one returns a new
 * array or value and leaves its inputs unchanged.
 */
package bytes;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Byte array helpers of the card session.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    public static byte[] slice(byte[] src, int offset, int length) {
        // Example: slice({1, 2, 3}, 1, 2) gives {2, 3}. A range that runs past the end is padded
        // with zeros.
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    public static byte[] concat(byte[][] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Reads bitLength bits from bitOffset, bit 0 being the top bit of the first byte. */
    public static long readBits(byte[] src, int bitOffset, int bitLength) {
        long value = 0;
        for (int i = bitOffset; i < bitOffset + bitLength; i++) {
            // Example: {0xA0} read with bitOffset 0 and bitLength 3 gives bits 1, 0, 1, so the
            // value is 5. Beyond 64 bits, only the last 64 remain.
            value = (value << 1) | ((src[i / 8] >> (7 - i % 8)) & 1);
        }
        return value;
    }

    public static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        // Throws when either range runs past its array.
        return Arrays.equals(a, aOffset, aOffset + length, b, bOffset, bOffset + length);
    }
}
