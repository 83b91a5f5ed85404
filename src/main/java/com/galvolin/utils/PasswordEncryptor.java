package com.galvolin.utils;

/**
 * The digest the server keeps for passwords, and the device ids built from hardware values.
 */
public class PasswordEncryptor {

    public static String encrypt(String text) {
        // A null text digests the same as an empty one.
        return EncryptUtil.encryptString(text == null ? "" : text);
    }
}
