package com.elvevio.threeds2.sdk.util.crypto;

import com.nimbusds.jose.JOSEException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Elliptic Curve Diffie-Hellman key agreement and Concat KDF key derivation helpers.
 */
public class EcdhKeyAgreement
	{

	/**
	 * Derives a key with Concat KDF over SHA-256.
	 *
	 * @param sharedKey The secret shared key.
	 * @param keydatalen The size of the key to be produced, in bits.
	 * @param algId The {@code AlgID} (algorithm identifier) parameter.
	 * @param partyUInfo The {@code apu} (agreement PartyUInfo) parameter.
	 * @param partyVInfo The {@code apv} (agreement PartyVInfo) parameter.
	 * @param suppPubInfo The {@code SuppPubInfo} parameter.
	 * @param suppPrivInfo The {@code SuppPrivInfo} parameter.
	 *
	 * @return The derived key, or null if the derivation fails.
	 */
	public static SecretKey deriveKey(SecretKey sharedKey, int keydatalen, byte[] algId, byte[] partyUInfo, byte[] partyVInfo, byte[] suppPubInfo, byte[] suppPrivInfo) {
		SecretKey secretKey = null;
		ConcatKdf kdf = new ConcatKdf("sha-256");
		try {
			secretKey = kdf.deriveKey(sharedKey,keydatalen, algId, partyUInfo, partyVInfo, suppPubInfo, suppPrivInfo);
		} catch (JOSEException e) {
			e.printStackTrace();
			// Returns null instead of throwing, so callers must check the result.
			secretKey = null;
		}
		return secretKey;
	}

	/**
	 * Computes the ECDH shared secret; returns null if the agreement fails.
	 */
	public static SecretKey ecdhAgree(ECPublicKey publicKey, ECPrivateKey privateKey)
	{
		SecretKey secret = null;
		KeyAgreement keyAgreement = null;
		try {
			// algorithm -> ECDH
			keyAgreement =  KeyAgreement.getInstance("ECDH");
			keyAgreement.init(privateKey);
			// With lastPhase true, ECDH returns null here, so the secret comes from generateSecret
			// below.
			secret = (SecretKey)keyAgreement.doPhase(publicKey, true);
			if(secret == null)
			{
				System.out.println("Generating secret ...");
				byte[] secretBytes = keyAgreement.generateSecret();
				System.out.println("BytesLength :"+ secretBytes.length);
				// The raw shared secret, 32 bytes for P-256, is wrapped as the KDF input key.
				secret =  new SecretKeySpec(secretBytes, "AES");
			}

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns null when key init or the algorithm lookup fails. Other exceptions propagate.
		return secret;
	}

}
