/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The key string's UTF-8 bytes serve both as the DES key and as the initialization
 * vector. Both sides therefore need the same key string of exactly 8 bytes, since a DES CBC IV is
 * 8 bytes.
 */
package com.project.oula.http;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESutil {

    /**
     * Encrypts a fixed input with the fixed key and discards the result.
     */
    public static void test() {

        try {
            EncryptAsDoNet("3", "CHANGEME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts a fixed ciphertext and discards the result; exceptions are printed.
     */
    public static void test2() {

        try {
            DecryptDoNet("G6I8yMgZ96s=", "CHANGEME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yields null rather than "" on failure, since EncryptAsDoNet catches its own exceptions and
     * returns null.
     */
    public static String encodeString(String edata) {
        String endata = "";
        try {
            endata = EncryptAsDoNet(edata, "CHANGEME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endata;
    }

    public static String DecryptDoNet(String message, String encryptKey) throws Exception {
        byte[] bytesrc = Base64.decode(message);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec takes the first 8 key bytes and throws InvalidKeyException when fewer are
        // given.
        DESKeySpec desKeySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);
        cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec(encryptKey.getBytes("UTF-8")));
        byte[] retByte = cipher.doFinal(bytesrc);
        return new String(retByte);
    }

    public static String EncryptAsDoNet(String strMing, String encryptKey) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKeySpec);
            cipher.init(Cipher.ENCRYPT_MODE, securekey, new IvParameterSpec(encryptKey.getBytes("UTF-8")));
            // PKCS5 padding rounds up to a multiple of 8 bytes: a 1-byte input gives 8 bytes,
            // which is 12 Base64 characters.
            byte[] byteMi = cipher.doFinal(strMing.getBytes());
            return Base64.encode(byteMi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
