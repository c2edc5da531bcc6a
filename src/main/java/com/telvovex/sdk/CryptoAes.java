/*
 * AES with the platform's javax.crypto cipher: CbcCrypto encrypts or decrypts whole 16-byte blocks
 * in CBC mode, and Mac computes a CMAC tag over a byte range from two derived subkeys. CryptoBase
 * creates and initialises the single cipher each object uses. Checked provider exceptions become a
 * null cipher, an uninitialised cipher or a null result.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.utility.IntUtils;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers: CBC without padding (CbcCrypto) and CMAC (Mac).
 */
final class CryptoAes {

    private CryptoAes() {}

    static abstract class CryptoBase {
        Cipher cipher;

        CryptoBase(String algorithm) {
            try {
                // A missing transformation leaves cipher null, which update and Mac.process check
                // for.
                cipher = Cipher.getInstance(algorithm);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException any) {
                cipher = null;
            }
        }

        void init(int mode, byte[] key, byte[] iv) {
            // Null inputs, or a key or IV the provider rejects, leave the cipher uninitialised.
            if (cipher == null || key == null || iv == null) {
                return;
            }
            try {
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            } catch (InvalidKeyException | InvalidAlgorithmParameterException any) {
            }
        }
    }

    static class CbcCrypto extends CryptoBase {

        byte[] doFinal(byte[] bytes) {
            int length = bytes.length;
            byte[] buffer = null;
            try {
                // With NoPadding the length must be a multiple of 16; otherwise the exception is
                // caught and null is returned.
                buffer = cipher.doFinal(bytes, 0, length);
            } catch (IllegalBlockSizeException | BadPaddingException any) {
            }
            return buffer;
        }

        byte[] update(byte[] bytes) {
            int length = bytes.length;
            return (cipher == null) ? null : cipher.update(bytes, 0, length);
        }

        CbcCrypto(CryptMode isEncrypt, byte[] key, byte[] iv) {
            super("AES/CBC/NoPadding");
            init(isEncrypt == CryptMode.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, iv);
        }

        enum CryptMode {
            ENCRYPT, DECRYPT
        }
    }

    static class Mac extends CryptoBase {

        private byte[] subkey1;
        private byte[] subkey2;
        private int macLength = 16;

        Mac(byte[] key) {
            super("AES/CBC/NoPadding");
            // A zero IV makes the first CBC block plain AES, as CMAC needs. init must come before
            // generateSubkeys, which encrypts with the cipher.
            init(Cipher.ENCRYPT_MODE, key, new byte[16]);
            generateSubkeys();
        }

        private boolean generateSubkeys() {
            byte[] zero16 = new byte[16];
            byte[] l = null;
            try {
                // L is AES of a zero block. doFinal also resets the cipher to its IV, so process
                // later starts a fresh chain.
                l = cipher.doFinal(zero16);
            } catch (IllegalBlockSizeException | BadPaddingException any) {
                return false;
            }
            int shift = 0;
            subkey1 = new byte[16];
            // Shifts L left by one bit as a single 128-bit number, starting at the last byte, with
            // each byte taking the top bit of the byte after it. For example, a last byte of 0x81
            // becomes 0x02 and carries 1 into the byte before it.
            for (int i = 16; i-- > 0;) {
                subkey1[i] = (byte)(shift | (l[i] << 1));
                shift = (l[i] & 0x80) != 0 ? 1 : 0;
            }
            // When the bit shifted out of byte 0 was set, 0x87 is XORed into the last byte.
            // subkey2 repeats both steps on subkey1.
            if ((l[0] & 0x80) != 0) {
                subkey1[15] ^= 0x87;
            }
            shift = 0;
            subkey2 = new byte[16];
            for (int i = 16; i-- > 0;) {
                subkey2[i] = (byte)(shift | (subkey1[i] << 1));
                shift = (subkey1[i] & 0x80) != 0 ? 1 : 0;
            }
            if ((subkey1[0] & 0x80) != 0) {
                subkey2[15] ^= 0x87;
            }
            return true;
        }

        void setMacLength(int length) {
            macLength = length;
        }

        byte[] process(int isEncrypt, byte[] bytes, int start, int length) {
            if (cipher == null) {
                return null;
            }
            byte[] input;
            if (isEncrypt == 0) {
                // Tag calculation
                input = Base64.a(2, IntUtils.subArray(bytes, start, length));
                // A partial last block takes subkey2 and a whole one takes subkey1. The 16-byte
                // nonce of handleSetConfigResponse uses subkey1.
                if (length % 16 != 0) {
                    // xor last block with subkey2
                    for (int src = 0, dst = input.length - 16; src < 16; ++src, ++dst)
                        input[dst] ^= subkey2[src];
                } else {
                    // xor last block with subkey1
                    for (int src = 0, dst = input.length - 16; src < 16; ++src, ++dst)
                        input[dst] ^= subkey1[src];            }
            } else {
                input = Base64.a(1, IntUtils.subArray(bytes, start, length));
            }
            try {
                // The tag is the last macLength bytes of the output, which is the final block when
                // macLength is 16.
                byte[] encoded = cipher.update(input);
                if (encoded != null) {
                    return IntUtils.subArray(encoded, encoded.length - macLength, macLength);
                }
            } catch (Exception any) {
            }
            return null;
        }
    }
}
