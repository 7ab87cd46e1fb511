package com.evsavo.eshw.util.codeblock;

/**
 * Hex string helpers.
 */
public class HexUtil {

    /**
     * Two hex digits per byte, either case, for example "0A1B" gives {0x0A, 0x1B}. Returns null
     * for a null or empty string.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        // An odd length drops the last digit: "0A1" gives {0x0A}.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127, so "FF" gives -1. A non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
