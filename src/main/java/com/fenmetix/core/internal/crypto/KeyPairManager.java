/*
 * Signs byte arrays with one Signature engine built from a private key, exposes the public key,
 * loads EC key pairs from Base64 text streams, and self-checks by signing and verifying random
 * bytes.
 */
package com.fenmetix.core.internal.crypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Random;

public class KeyPairManager implements BackendKeyManager {

	private final PublicKey publicKey;
	private final Signature signEngine;
	private final String algorithm;


	public KeyPairManager(KeyPair keyPair, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
		this.algorithm = algorithm;
		this.signEngine = Signature.getInstance(algorithm);
		this.signEngine.initSign(keyPair.getPrivate());
		this.publicKey = keyPair.getPublic();
	}

	/**
	 * No private key is set here, so the engine is never initialised for signing: createSignature
	 * throws SignatureException and isHealthy returns false.
	 */
	public KeyPairManager(PublicKey publicKey, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
		this.algorithm = algorithm;
		this.signEngine = Signature.getInstance(algorithm);
		this.publicKey = publicKey;
	}

	@Override
	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public byte[] createSignature(byte[] toSignArray) throws SignatureException {
		// sign() returns the engine to its post-initSign state, so each call signs only the bytes
		// passed to it.
		this.signEngine.update(toSignArray);

		return this.signEngine.sign();
	}

	public static KeyPair loadEcKeyPair(InputStream publicKeyStream, InputStream privateKeyStream)
			throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
		//load publicKey
		BufferedReader publicReader = new BufferedReader(new InputStreamReader(publicKeyStream));
		// Only the first line is read, with the basic Base64 decoder, so the key must be
		// single-line Base64 of X.509 encoded bytes, without PEM header lines.
		byte[] publicKeyArray = Base64.getDecoder().decode(publicReader.readLine());
		publicReader.close();
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyArray);
		KeyFactory keyFactory = KeyFactory.getInstance("EC");
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

		//load privateKey
		BufferedReader privateReader = new BufferedReader(new InputStreamReader(privateKeyStream));
		byte[] privateKeyArray = Base64.getDecoder().decode(privateReader.readLine());
		privateReader.close();
		// The private key is expected in PKCS#8 encoding; whether it pairs with the public key
		// shows only when isHealthy verifies a signature.
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyArray);
		PrivateKey privateKey = KeyFactory.getInstance("EC").generatePrivate(pkcs8KeySpec);

		return new KeyPair(publicKey, privateKey);
	}

	@Override
	public boolean isHealthy() {
		try {
			// sign random data and verify it against the public key
			byte[] randomByteArray = new byte[100];
			new Random().nextBytes(randomByteArray);
			byte[] signatureArray = createSignature(randomByteArray);
			// Verification uses SHA256withECDSA with the stored public key; any exception along
			// the way, such as from an engine without a private key, yields false.
			Signature verifyEngine = Signature.getInstance("SHA256withECDSA");
			verifyEngine.initVerify(getPublicKey());
			verifyEngine.update(randomByteArray);

			return verifyEngine.verify(signatureArray);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

}
