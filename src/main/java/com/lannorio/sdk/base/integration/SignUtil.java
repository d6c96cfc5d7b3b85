/*
 * Turns text into a request signature of 32 hex characters, two for each of the 16 MD5 digest
 * bytes.
 */
package com.lannorio.sdk.base.integration;

import java.security.MessageDigest;

/** Signs request data: the lower-case hex MD5 of the UTF-8 text. */
public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte unsigned, so -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
