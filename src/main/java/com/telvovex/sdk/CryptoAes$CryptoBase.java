package com.telvovex.sdk;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class CryptoAes$CryptoBase {
    Cipher cipher;

    CryptoAes$CryptoBase(String algorithm) {
        try {
            cipher = Cipher.getInstance(algorithm);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException any) {
            cipher = null;
        }
    }

    void init(int mode, byte[] key, byte[] iv) {
        if (cipher == null || key == null || iv == null) {
            return;
        }
        try {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException any) {
        }
    }
}
