/*
 * Turns bytes into an upper-case hex string, two characters per byte.
 */
package com.elvevio.threeds2.sdk.util.location;

import com.elvevio.threeds2.sdk.util.ByteCodec;

public class HexEncoder {
    public static String encode(byte[] bytes) {
        return new String(ByteCodec.encode(bytes));
    }
}
