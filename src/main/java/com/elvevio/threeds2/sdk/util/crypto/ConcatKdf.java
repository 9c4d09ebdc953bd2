package com.elvevio.threeds2.sdk.util.crypto;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.util.Base64URL;

import javax.crypto.SecretKey;

/**
 * Concat KDF (NIST SP 800-56A) as JWE uses it; the work is done by nimbus-jose-jwt.
 */
public class ConcatKdf {
	private final ConcatKDF kdf;

	/**
	 * @param hashAlgorithm - JCA name of the digest, in any case, e.g. "SHA-256".
	 */
	public ConcatKdf(String hashAlgorithm) {
		kdf = new ConcatKDF(hashAlgorithm);
	}

	/**
	 * keyLengthBits is the output length in bits, e.g. 256 for a 32-byte key; the info arguments
	 * should already be encoded with the helpers below.
	 */
	public SecretKey deriveKey(SecretKey sharedSecret, int keyLengthBits, byte[] algId, byte[] partyUInfo, byte[] partyVInfo, byte[] suppPubInfo, byte[] suppPrivInfo) throws JOSEException {
		return kdf.deriveKey(sharedSecret, keyLengthBits, algId, partyUInfo, partyVInfo, suppPubInfo, suppPrivInfo);
	}

	/** Length-prefixed UTF-8 bytes; null gives an empty value. */
	public static byte[] encodeString(String data) {
		return ConcatKDF.encodeStringData(data);
	}

	/** Length-prefixed decoded bytes; null gives an empty value. */
	public static byte[] encodeBase64Url(Base64URL data) {
		return ConcatKDF.encodeDataWithLength(data);
	}

	/**
	 * Four bytes, big-endian: 256 gives 00 00 01 00.
	 */
	public static byte[] encodeInt(int data) {
		return ConcatKDF.encodeIntData(data);
	}

	/**
	 * An empty array, for info fields that carry nothing.
	 */
	public static byte[] encodeNoData() {
		return ConcatKDF.encodeNoData();
	}
}
