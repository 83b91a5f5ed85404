package com.galvolin.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encoding shared with the platform server: encryptString is the sign (MD5, lower-case
 * hex) and nativeAES the body cipher (AES/ECB/PKCS5Padding over the UTF-8 text).
 */
public class EncryptUtil {

    static final String CIPHER = "AES/ECB/PKCS5Padding";

    static final byte[] KEY = "GalvolinSdkAes16".getBytes(StandardCharsets.UTF_8);

    public static String encryptString(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte, so the MD5 sign is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Debug.w(e);
            return null;
        }
    }

    public static byte[] nativeAES(String text) {
        // null text throws here, outside the try in aes.
        return aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The server's side of nativeAES. */
    public static byte[] decryptAES(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Debug.w(e);
            // An empty array signals failure, so callers check the length, not null.
            return new byte[0];
        }
    }
}
