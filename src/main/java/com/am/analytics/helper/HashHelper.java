/*
 * Digests the UTF-8 bytes of a string with MD5 or SHA-1 and writes each digest byte as two hex
 * digits.
 */
package com.am.analytics.helper;

import com.am.analytics.ANLogging;

import java.security.MessageDigest;

/**
 * Hashes as lowercase hex. A null argument gives "", since Settings.Secure.ANDROID_ID can be null.
 */
public class HashHelper {

    public static String MD5(String s) {
        return hash("MD5", s);
    }

    public static String SHA1(String s) {
        return hash("SHA-1", s);
    }

    private static String hash(String algorithm, String s) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            try {
                byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
                for (byte b : digest) {
                    // %02x keeps the leading zero, so a byte 0x0a gives "0a", a full MD5 is 32
                    // characters and a SHA-1 is 40.
                    sb.append(String.format("%02x", b));
                }
            } catch (Exception e) {
                // A failure is logged, not thrown, and no hex has been appended by then, so the
                // caller gets an empty string.
                ANLogging.err(e);
            }
        }
        return sb.toString();
    }
}
