/*
 * Converts between bytes and lower-case hex text, and wraps SFSDecoder's array form in braces so
 * it reads as a JSON object.
 */
package com.norvolio.utils;

import com.norvolio.network.smartfox.SFSDecoder;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.nio.charset.Charset;

public class EncodeUtil {
    /**
     * Two lower-case hex digits a byte, the form SFSEncoder.createSFSObject reads back.
     */
    public static String ToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xf drops the sign bits that >> copies in for negative bytes, e.g. -1 (0xff)
            // gives 15 twice, written "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The bytes the hex digits stand for, read as UTF-8 text. An odd trailing digit is ignored.
     */
    public static String FromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Integer.parseInt throws NumberFormatException on any pair that is not two hex
            // digits.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * An array nested in an SFSObject, as SFSDecoder's position-keyed pairs in braces.
     */
    public static String ToJsonString(SFSArray arr) {
        return "{" + SFSDecoder.ToJsonString(arr) + "}";
    }
}
