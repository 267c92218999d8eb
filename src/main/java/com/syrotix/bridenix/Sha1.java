package com.syrotix.bridenix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signature of the web-service calls: the SHA-1 of the text, as 40 lowercase hex digits.
 */
public class Sha1 {

    public static String encryptPassword(String text) {
        try {
            // UTF-8 is fixed so the signature does not depend on the device's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "%02x" keeps each byte's leading zero and prints negative bytes as their
                // unsigned value: 0x0a gives "0a" and -1 gives "ff", so 20 bytes always make 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
