/*
 * Delegates string encryption and decryption to an external StringCipher, and decrypts whole files
 * with AES in CBC mode with PKCS5 padding. decryptFile reads the encrypted file into memory in one
 * buffer, derives the AES key from the key string, decrypts, and writes the plaintext to destFile.
 * Any exception along the way is printed and reported as false.
 */
package com.pelmetro.callfilter.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    public static String encrypt(final String value, final String key) {
        return com.evberia.whoscallsdk.core.utils.StringCipher.encrypt(value, key);
    }

    public static String decrypt(final String value, final String key) {
        return com.evberia.whoscallsdk.core.utils.StringCipher.decrypt(value, key);
    }

    public static boolean decryptFile(final File encryptedFile, final File destFile, final String key) {
        // The file length is cast to int, so the whole file must fit in a single array.
        final int length = (int) encryptedFile.length();
        final byte[] input = new byte[length];

        BufferedInputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(encryptedFile));
            in.read(input, 0, length);

            // The AES key is the 16-byte MD5 digest of the key string's bytes in the platform
            // default charset, which makes this AES-128.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] messageDigest = digest.digest();

            SecretKeySpec keySpec = new SecretKeySpec(messageDigest, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The IV array is sized to the cipher's block size, which is 16 bytes for AES.
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
            // doFinal strips the padding and throws on a wrong key or damaged data; the exception
            // lands in the catch, which returns false.
            byte[] output = cipher.doFinal(input);

            BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(destFile.getAbsolutePath()));
            bo.write(output);
            bo.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
