package app.format;

/**
 * Hex text of bytes, for the card session's logs.
 */
public final class ByteFormatter {

    private ByteFormatter() {
    }

    public static String toHex(byte[] bytes) {
        return bytes == null ? "null" : toHexRange(bytes, 0, bytes.length);
    }

    public static String toHexRange(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
