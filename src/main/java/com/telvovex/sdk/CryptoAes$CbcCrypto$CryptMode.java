package com.telvovex.sdk;

public enum CryptoAes$CbcCrypto$CryptMode {
        ENCRYPT, DECRYPT
}
