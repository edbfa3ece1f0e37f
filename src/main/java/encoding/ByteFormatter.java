package encoding;

public final class ByteFormatter {

    private ByteFormatter() {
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
