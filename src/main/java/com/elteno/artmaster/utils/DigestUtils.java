/*
 * Hex-encodes an MD5 digest, one two-digit pair per byte.
 */
package com.elteno.artmaster.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * The MD5 of the data in lower-case hex, the version the loaders store for a file.
     */
    public static String md5Hex(byte[] data) {
        try {
            StringBuilder output = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking gives 0 to 255, so byte 0x0a becomes "0a" and a 16-byte digest becomes a
                // 32-character string.
                output.append(String.format("%02x", b & 0xff));
            }
            return output.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
