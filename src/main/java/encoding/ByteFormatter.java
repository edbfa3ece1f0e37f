/*
 * Converts between byte arrays and upper-case hex text: toHex and toHexRange format and hexToBytes
 * parses. Apdu's dumps use toHexRange.
 */
package encoding;

public final class ByteFormatter {

    private ByteFormatter() {
    }

    public static String toHex(byte[] bytes) {
        // A null array gives the text "null" instead of throwing.
        return bytes == null ? "null" : toHexRange(bytes, 0, bytes.length);
    }

    /** Two upper-case hex digits per byte of the range, so {0x10, 0xFF} gives "10FF". */
    public static String toHexRange(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // %X on a negative Byte prints its unsigned value, so -1 gives "FF" and not a sign.
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Two hex digits per byte, so "10FF" gives {0x10, 0xFF}. A character that is not a hex digit
     * throws NumberFormatException; an odd last digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
