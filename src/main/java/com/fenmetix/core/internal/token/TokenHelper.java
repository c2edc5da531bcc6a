package com.fenmetix.core.internal.token;

import com.fenmetix.core.internal.crypto.KeyManager;
import com.fenmetix.core.sdk.common.model.DeviceResource;
import com.fenmetix.core.sdk.common.model.EntitlementFlag;
import com.fenmetix.core.sdk.common.model.EntitlementResource;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for token access.
 * 
 */
public class TokenHelper {
	private KeyManager keyMgr;

	public TokenHelper(KeyManager tokenKeyManager) {
		this.keyMgr = tokenKeyManager;
	}

	/**
	 * The bounds are compared with currentTimeMillis, so they are epoch milliseconds, and both
	 * ends are inclusive. An expired or not yet valid token returns false before any signature
	 * work.
	 */
	public boolean verifyToken(SignedToken theToken) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

		long now = System.currentTimeMillis();
		if (now > theToken.getNotValidAfter() || now < theToken.getNotValidBefore()) {
			return false;
		}

		// The signed bytes are the encoded token without its trailing signature TLV, which matches
		// what signToken signs.
		byte[] tokenPayload = TokenTlvConverter.getTokenPayload(theToken);
		Signature sig = Signature.getInstance(keyMgr.getAlgorithm());
		sig.initVerify(keyMgr.getPublicKey());
		sig.update(tokenPayload);

		return sig.verify(theToken.getSignature());
	}

	/**
	 * Call this after every payload field is set, since any later change makes verifyToken fail.
	 */
	public void signToken(SignedToken token) throws Exception {
		byte[] signature = keyMgr.createSignature(TokenTlvConverter.getTokenPayload(token));
		token.setSignature(signature);
	}

	/**
	 * Converts a token to a restricted access form that should be safe to transmit to clients.
	 */
	public EntitlementResource detokenizeEntitlement(EntitlementToken token) {
		if (token == null) {
			return null;
		} else {
			EntitlementResource entitlementResource = new EntitlementResource();
			entitlementResource.setApplicationDataRaw(token.getApplicationData());
			entitlementResource.setApplicationId(token.getApplicationId());
			entitlementResource.setServiceId(token.getServiceId());
			entitlementResource.setNotValidBefore(token.getNotValidBefore());
			entitlementResource.setNotValidAfter(token.getNotValidAfter());
			entitlementResource.setFlags(propertiesFieldToFlags(token.getProperties()));

			return entitlementResource;
		}
	}

	/**
	 * Converts a token to a restricted access form that should be safe to transmit to clients.
	 */
	public DeviceResource detokenizeAuthToken(AuthToken token) {
		if (token == null) {
			return null;
		} else {
			DeviceResource deviceResource = new DeviceResource();
			deviceResource.setApplicationDataRaw(token.getApplicationData());
			return deviceResource;
		}
	}

	/**
	 * Converts the properties field in an {@link EntitlementToken} into a set of EntitlementFlags
	 * 
	 */
	public static Set<EntitlementFlag> propertiesFieldToFlags(short properties) {
		// A negative properties value sign-extends in BigInteger, so every bit index above 15 then
		// tests as set. For example, 0x0005 yields the flags with bit index 0 and 2.
		Set<EntitlementFlag> set = new HashSet<EntitlementFlag>();

		BigInteger value = BigInteger.valueOf(properties);

		for (EntitlementFlag flag : EntitlementFlag.values()) {
			if (value.testBit(flag.getBitIndex())) {
				set.add(flag);
			}
		}

		return set;
	}

	/**
	 * Converts a set of flags into the properties field that would result in such a set.
	 * 
	 */
	public static short propertiesFlagsToField(Set<EntitlementFlag> set) {

		// Only the low 16 bits survive shortValue, so flags with a bit index of 16 or more are
		// dropped. An empty set gives 0.
		BigInteger value = BigInteger.ZERO;

		for (EntitlementFlag flag : set) {
			value = value.setBit(flag.getBitIndex());
		}

		return value.shortValue();
	}
}
