package com.telvovex.sdk;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

class CryptoAes$CbcCrypto extends CryptoAes$CryptoBase {

    byte[] doFinal(byte[] bytes) {
        int length = bytes.length;
        byte[] buffer = null;
        try {
            buffer = cipher.doFinal(bytes, 0, length);
        } catch (IllegalBlockSizeException | BadPaddingException any) {
        }
        return buffer;
    }

    byte[] update(byte[] bytes) {
        int length = bytes.length;
        return (cipher == null) ? null : cipher.update(bytes, 0, length);
    }

    CryptoAes$CbcCrypto(CryptoAes$CbcCrypto$CryptMode isEncrypt, byte[] key, byte[] iv) {
        super("AES/CBC/NoPadding");
        init(isEncrypt == CryptoAes$CbcCrypto$CryptMode.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, iv);
    }
}
