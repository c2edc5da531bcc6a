/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding, using a key and a
 * 16-byte IV held in fields. Each call builds a fresh Cipher from the current key and IV, so
 * results depend on which of setKey and setIv ran last. Any checked cipher failure is printed and
 * the call returns an empty array instead of throwing.
 */
package com.telvovex.sdk;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AESCryptographyDroid {

    private byte[] key;
    /**
     * Starts as 16 zero bytes, and setKey zeroes it again, so a custom IV only takes effect if
     * setIv is called after setKey.
     */
    private byte[] iv;

    AESCryptographyDroid() {
        iv = new byte[16];
    }

    public byte[] decrypt(byte[] data) {
        byte[] decrypted = new byte[0];
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // With NoPadding the input length must be a multiple of 16 bytes: 32 bytes works,
            // while 20 bytes makes doFinal throw IllegalBlockSizeException and leaves the empty
            // array from the first line as the result.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            decrypted = cipher.doFinal(data);
        } catch (
                NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return decrypted;
    }


    public byte[] encrypt(byte[] data) {
        byte[] encrypted = new byte[0];
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            encrypted = cipher.doFinal(data);
        } catch (
                NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public void setKey(byte[] key) {
        // Clears the current IV array in place rather than replacing it, so an array earlier
        // passed to setIv is itself overwritten with zeros.
        for(int i = 0; i < iv.length; i++) {
            iv[i] = 0;
        }
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
