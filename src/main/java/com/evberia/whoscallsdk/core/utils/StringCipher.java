package com.evberia.whoscallsdk.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's string cipher (its preferences, the list backup lines, the sign-in payload): AES-128
 * in CBC mode with PKCS#5 padding, keyed by the first 16 bytes of the SHA-256 of the key string;
 * the text is the Base64 (no line breaks) of a random 16-byte IV followed by the cipher text.
 */
public class StringCipher {

    /** Returns null when the value cannot be encrypted. */
    public static String encrypt(String key, String value) {
        // Null in gives null out; any cipher failure also gives null.
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh random IV every time, so equal values encrypt to different texts.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
            // IV in bytes 0-15, then the cipher text. A 5-byte value pads to 16, giving 32 bytes
            // and 44 Base64 characters.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null when the text was not made by encrypt with this key. */
    public static String decrypt(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Needs the IV plus at least one cipher block; 16 bytes or fewer cannot be valid.
            if (in.length <= 16) {
                return null;
            }
            // The first 16 bytes are the IV; only the rest is decrypted.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // A null key and an empty key give the same AES key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
