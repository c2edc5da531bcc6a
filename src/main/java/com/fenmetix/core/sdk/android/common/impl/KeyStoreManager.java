/*
 * Holds the device's EC signing key pair in the AndroidKeyStore under one fixed alias, and keeps
 * the client API key, the encoded device public key and the server public key through
 * SharedPrefsHelper. generatePair creates the pair and copies its public half to preferences, so
 * getPublicKey returns null until generatePair has run once. createSignature loads the private
 * half from the key store under the same alias and signs with SHA256withECDSA. Both public-key
 * getters decode stored X.509 bytes with an EC KeyFactory and return null when nothing is stored
 * or decoding fails.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.fenmetix.core.internal.crypto.DeviceKeyManager;
import com.fenmetix.core.internal.utils.LogLevel;
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * Keeps the device key pair in the AndroidKeyStore and the client API key,
 * the device public key and the server public key in the shared preferences.
 */
public class KeyStoreManager implements DeviceKeyManager{

    /**
     * generatePair and secureLoadPrivateKey both use this alias; if it changes, an existing key
     * becomes unreachable and createSignature finds no private key.
     */
    private static final String ALIAS = "ClientKeyPair";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * createSignature signs with this name and getAlgorithm reports it, so a verifier is told the
     * same algorithm that produced the signature.
     */
    private final String algorithm = "SHA256withECDSA";
    private final Logger LOG = LoggerFactory.getLogger(KeyStoreManager.class);
    /**
     * The preferences helper is obtained once in the constructor and holds every value this class
     * keeps outside the key store.
     */
    private SharedPrefsHelper sharedPrefsHelper;
    private Context context;

    public KeyStoreManager(Context context){
        sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        this.context = context;
    }

    //Creates a public and private key and stores it using the Android KeyStore
    PublicKey generatePair() {
        try {
            PublicKey kp;

            // start is used only by the pre-API-23 branch, which needs an explicit validity start
            // date.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The key's validity ends one year after generation.
            end.add(Calendar.YEAR, 1);
            // On API 23 and later, KeyGenParameterSpec creates a 256-bit signing key with a
            // SHA-256 digest. Older versions need KeyPairGeneratorSpec, which takes the context, a
            // subject, a serial number and explicit start and end dates.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE);

                kpg.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                        .setKeySize(256)
                        .setKeyValidityEnd(end.getTime())
                        .setCertificateSubject(new X500Principal("CN=" + "fenmetix_key" + ", " +
                                "O=" + "Android Authority"))
                        .build());
                // Only the public half is returned; the private half stays inside the
                // AndroidKeyStore.
                kp = kpg.generateKeyPair().getPublic();
            }
            else{
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE);

                kpg.initialize(new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(ALIAS)
                        .setSubject(new X500Principal("CN=" + "Sample Name" + ", " +
                                "O=" + "Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setKeyType("EC")
                        .build());
                kp = kpg.generateKeyPair().getPublic();
            }
            // getEncoded yields X.509 SubjectPublicKeyInfo bytes, which is the format getPublicKey
            // later decodes with X509EncodedKeySpec.
            sharedPrefsHelper.setPublicKey(kp.getEncoded());
            return kp;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | NoSuchProviderException e) {
            // Generation failures are rethrown unchecked, so callers of generatePair declare no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private PrivateKey secureLoadPrivateKey() throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        final KeyStore keyStore = getKeyStore();
        // The password is null because AndroidKeyStore entries have none. KeyStore.getKey returns
        // null when no entry exists under the alias.
        PrivateKey privateKey = (PrivateKey)keyStore.getKey(ALIAS, null);
        return privateKey;
    }

    private KeyStore getKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // A KeyStore must be loaded before any access or it throws KeyStoreException; the null
        // argument means there is no stream to read.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * A null key deletes the stored value instead of storing null.
     */
    void setClientApiKey(String apiKey) {
        if (apiKey == null) {
            deleteClientApiKey();
        } else {
            sharedPrefsHelper.setClientKey(apiKey);

        }
    }

    void deleteClientApiKey() {
        sharedPrefsHelper.removeClientKey();
    }

    /**
     * The clientKey is currently stored in SharedPrefs
     */
    public String getClientApiKey() {
        return sharedPrefsHelper.getClientKey();
    }

    void setServerPublicKey(byte[] bytes) {
        sharedPrefsHelper.setServerPublicKey(bytes);
    }

    /**
     * The public key of the server, or null if none is stored or it cannot be decoded
     */
    @Override
    public PublicKey getServerPublicKey() {
        try {
            byte[] bytes = sharedPrefsHelper.getServerPublicKey();
            if(bytes != null){
                // The stored bytes must be an X.509-encoded EC public key; other bytes raise
                // InvalidKeySpecException, which is logged, and null is returned.
                KeyFactory keyFactory = KeyFactory.getInstance("EC");
                X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
                return keyFactory.generatePublic(spec);
            }
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LOG.log(LogLevel.WARN, "Public key not available", e);
            return null;
        }
        return null;
    }

    @Override
    public PublicKey getPublicKey() {
        try {
            byte[] bytes = sharedPrefsHelper.getPublicKey();
            // This is null until generatePair has stored the encoded public key.
            if(bytes == null){
                return null;
            }
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
            return keyFactory.generatePublic(spec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LOG.log(LogLevel.WARN, "Public key not available", e);
            return null;
        }
    }

    @Override
    public byte[] createSignature(byte[] value) throws SignatureException, UnrecoverableEntryException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, InvalidKeyException {
        // A new Signature object is created on each call, so no signing state carries over between
        // calls.
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(secureLoadPrivateKey());
        signature.update(value);
        byte[] bytes = signature.sign();
        return bytes;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }
}
