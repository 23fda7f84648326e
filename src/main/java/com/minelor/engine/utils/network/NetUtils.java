/*
 * Hashing and decryption helpers for network bodies: a hex MD5 digest, and AES decryption with the
 * fixed default key that reverses the AES/ECB/PKCS5Padding encryption of JSON bodies.
 */
package com.minelor.engine.utils.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetUtils {
    /**
     * The key the game's servers encrypt JSON bodies with (AES-128, ECB, PKCS#5 padding).
     */
    public static final String AES_DEFAULT_KEY = "minelor.gamekey!";

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String md5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask stops a negative byte from sign-extending and %02x pads to two digits,
                // so -1 gives ff, 10 gives 0a, and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws if the data length is not a multiple of 16 or the padding is wrong after decryption,
     * for example when it is given a body that was never encrypted.
     */
    public static String aesDefaultDecrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
