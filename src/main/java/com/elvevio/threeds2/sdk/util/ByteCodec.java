package com.elvevio.threeds2.sdk.util;

/**
 * Hex codec: upper-case digits out, either case in.
 */
public class ByteCodec {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static char[] encode(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // & 0xF after the shift drops the sign bits: byte 0xAB is -85, -85 >> 4 is -6, whose
            // low nibble is 0xA.
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return hex;
    }

    /**
     * @throws IllegalArgumentException for an odd length or a character that is no hex digit
     */
    public static byte[] decode(char[] hex) {
        if (hex.length % 2 != 0) throw new IllegalArgumentException("Odd number of hex digits");
        byte[] bytes = new byte[hex.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a non-hex character and takes both cases: 'a' and 'A'
            // are 10.
            int high = Character.digit(hex[2 * i], 16);
            int low = Character.digit(hex[2 * i + 1], 16);
            if (high < 0 || low < 0) throw new IllegalArgumentException("Not a hex digit at " + 2 * i);
            // E.g. "7F" gives 0x7F, and "FF" gives 255, stored as byte -1.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
