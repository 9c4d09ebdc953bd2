package com.elvevio.threeds2.sdk.util.crypto;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.util.X509CertUtils;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.ConfigParameters;
import com.elvevio.threeds2.sdk.error.SDKRuntimeException;
import com.elvevio.threeds2.sdk.pojo.CReq;
import com.elvevio.threeds2.sdk.util.ByteCodec;
import com.elvevio.threeds2.sdk.util.JsonHelper;
import com.elvevio.threeds2.sdk.util.TransactionLogger;
import com.elvevio.threeds2.sdk.util.location.HexEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.keys.AesKey;
import org.jose4j.lang.JoseException;
import org.json.JSONException;
import org.json.JSONObject;

public class CryptoUtil {

	private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Set once by the static block. If the lookup fails it stays null and hashToString returns
	 * null. MessageDigest keeps state between calls, so this shared instance is not for concurrent
	 * use.
	 */
	private static MessageDigest sha256Digest = null;

	private static final String TAG = "sdkvendor.3dssdk.CryptoUtil";
	/**
	 * Every parsePublicKey call overwrites this field. The value returned is this same object.
	 */
	private static PublicKey merchantPublicKey;


	static {
		try {
			sha256Digest = MessageDigest.getInstance("sha256");
		} catch (Exception e) {
			Log.e(TAG, "Error: " + e, e);
		}
	}


	/**
	 * Parses an RSA or EC public key from a string of the form "&lt;encoded key&gt;.&lt;key type&gt;".
	 *
	 * @param context             - A Context object.
	 * @param configParameters    - ConfigParameters object.
	 * @param publicKeyTypeString String.
	 * @return publicKey
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey parsePublicKey(Context context, ConfigParameters configParameters, String publicKeyTypeString) throws KeyStoreException,CertificateException, NoSuchAlgorithmException, IOException, InvalidKeySpecException {

		try{
			// Input is "<encoded key>.<type>". With no dot, split[1] throws, and the catch
			// rethrows it. Any type other than "RSA" (case-insensitive) is parsed as EC.
			String[] split = publicKeyTypeString.split("\\.");
			String pubKeyString = split[0];
			String pubKeyType = split[1];

			if(pubKeyType != null && pubKeyType.equalsIgnoreCase("RSA"))
			{
				// context must be an Activity, or this cast throws ClassCastException.
				TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "pubKey_Under_RSA_Condition");

				// Convert public key to bytes
				byte[] keyBytes = ByteCodec.decode(pubKeyString.toCharArray());
				// Generate KeyFactory
				X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
				KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA");
				// generate public key
				merchantPublicKey = rsaKeyFactory.generatePublic(x509KeySpec);
				TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "merchantPublicKey_getAlgorithm_Under_RSA_Condition : "+ merchantPublicKey.getAlgorithm());
			}

			else{
				TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "pubKey_Under_EC_Condition");
				byte[] keyBytes = ByteCodec.decode(pubKeyString.toCharArray());
				X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
				KeyFactory kf = KeyFactory.getInstance("EC");
				merchantPublicKey = kf.generatePublic(spec);
				TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "merchantPublicKey_getAlgorithm_Under_EC_Condition : "+ merchantPublicKey.getAlgorithm());
			}
		}catch (Exception e)
		{
			throw e;
		}
		return merchantPublicKey;

	}


	/**
	 * Returns the encoded SHA-256 hash of the payload, or null if hashing fails.
	 */
	public static String hashToString(String payload) {
		try {
			// UTF-8 is fixed so the hash does not depend on the platform charset.
			byte[] plainBytes =
				payload.getBytes("utf-8");
			byte[] hashBytes =
				sha256Digest.digest(plainBytes);
			// Any failure returns null, including a null payload or a missing digest.
			return new String(ByteCodec.encode(hashBytes));
		} catch (Exception e) {
			Log.e(TAG, "Error: " + e, e);
		}
		return null;
	}


	/**
	 * Returns the Certificate that matches with the given ds type
	 *
	 * @param context - A Context object.
	 * @param dsType  - A string abbreviation of the DS type.
	 * @return matching Certificate object. Returns null if the ds is not valid and no certificate can be loaded.
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static Certificate loadDsCertificate(Context context, String dsType) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
		Certificate cert = null;

		KeyStore keyStore = null;
		InputStream is = null;
		try {

			keyStore = KeyStore.getInstance("BKS");
			is = context.getResources().openRawResource(R.raw.ds_public_key_bks);

			keyStore.load(is, "password".toCharArray());

			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String currAlias = aliases.nextElement();
			}
			// Certificates are stored under "ds_" plus the lowercase DS type, for example "Ab"
			// becomes "ds_ab". The result is null when no entry exists, and a null dsType throws.
			cert = keyStore.getCertificate("ds_" + dsType.toLowerCase());
		} finally {
			// The stream is closed even when the keystore load throws.
			if(is != null) { is.close(); }
		}

		if(cert==null) { return null; }

		return cert;
	}

	/**
	 * Validates the jws
	 *
	 * @param jws      - A String of jws.
	 * @param dsRootCA - The DS root X509Certificate; without it nothing verifies.
	 * @return jwsPayloadString, or null if the chain or the signature does not verify
	 */
	public static String verifyJwsPayload(String jws, X509Certificate dsRootCA) {
		String jwsPayloadString = null;

		try {
			if (dsRootCA == null) Log.w(TAG, "dsRoot was null!");

			JWSObject jwsObj = null;
			try {
				jwsObj = JWSObject.parse(jws);
			} catch (ParseException e) {
				Log.e(TAG, "ParseException Error: " + e, e);
				throw new SDKRuntimeException("JWS parsing failed" + e, "2", e);
			}

			JWSHeader jwsHeader = jwsObj.getHeader();

			List<Base64> base64Array = jwsHeader.getX509CertChain();
			// Without a root certificate, nothing is verified and null is returned.
			if (dsRootCA != null) {
				boolean chainValid;
				try {
					chainValid = validateCertChain(dsRootCA, base64Array);
				} catch (Exception e) {
					Log.e(TAG, "validateCertChain Error: " + e, e);
					throw e;
				}
				if (!chainValid) {
					Log.w(TAG, "Certificate chain does not match DSRoot");
					return null;
				}
			} else return null;
			// The signature is checked with the first certificate in x5c, the one the chain check
			// linked to the root.
			X509Certificate cert = X509CertUtils.parse(base64Array.get(0).decode());

			JsonWebSignature jws2 = new JsonWebSignature();
			jws2.setAlgorithmHeaderValue(jwsObj.getHeader().getAlgorithm().getName());
			// Only PS256 and ES256 are accepted. Any other algorithm throws and surfaces as
			// SDKRuntimeException.
			jws2.setAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, "PS256", "ES256"));
			jws2.setCompactSerialization(jws);
			jws2.setKey(cert.getPublicKey());

			// Validate the signature
			boolean verified = jws2.verifySignature();
			// A bad signature yields null rather than an exception.
			if (verified) {
				jwsPayloadString = jws2.getPayload();
			}
		} catch (Exception e) {
			// Every failure, including an already wrapped parse failure, is rethrown with code
			// "2".
			throw new SDKRuntimeException("jwsValidateSignature failed", "2", e);
		}

		return jwsPayloadString;
	}

	/**
	 * Returns a JWE Compact Serialization equivalent of payload that is encrypted
	 *
	 * @param payload     - A String of payload.
	 * @param publicKey   - A PublicKey object.
	 * @param algorithmId - A String ID of an algorithm.
	 * @return JWEObject.serialize()
	 * @throws Exception
	 */
	public static String encryptJweEc(String payload, PublicKey publicKey, String algorithmId) throws Exception {
		try {
			// This parse only checks that the payload is a JWT claims set. A malformed payload
			// throws before any key work, and the raw string is what gets encrypted.
			JWTClaimsSet jwtClaimsSet = JWTClaimsSet.parse(payload);
			// A fresh P-256 pair is made on every call. Its public half travels in the "epk"
			// header so the receiver can derive the same key.
			KeyPair ephemeralKeyPair = generateEcKeyPair();
			// publicKey must be an EC key on P-256, matching the ephemeral pair. An RSA key fails
			// the cast.
			SecretKey secretKey = deriveJweKey(
				(ECPublicKey) publicKey,
				(ECPrivateKey) ephemeralKeyPair.getPrivate(),
				algorithmId);
			JWK ephemeralPublicKey = new ECKey.Builder(Curve.P_256, (ECPublicKey) ephemeralKeyPair.getPublic()).build();
			// With "dir", the derived 256-bit key is the content key itself, split into 128 bits
			// for HMAC and 128 bits for AES.
			JWEHeader header = new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
				.ephemeralPublicKey(ECKey.parse(ephemeralPublicKey.toJSONString()))
				.build();
			Payload payloadObject = new Payload(payload);
			JWEObject jweObject = new JWEObject(header, payloadObject);
			jweObject.encrypt(new DirectEncrypter(secretKey));
			return jweObject.serialize();
		} catch (Exception e) {
			Log.e(TAG, "JWE Error: " + e, e);
			// Every failure surfaces as an unchecked RuntimeException.
			throw new RuntimeException("JWE encryption failed.", e);
		}
	}


	/**
	 * Verifies the Licence file against the bundled root certificate
	 *
	 * @param context - A Context object.
	 * @param jwsLic  - A String JWS object.
	 * @return boolean.
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws JOSEException
	 * @throws ParseException
	 * @throws JoseException
	 * @throws CertificateException
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws JSONException
	 */
	public static boolean verifyLicense(Context context, String jwsLic) throws NoSuchAlgorithmException, InvalidKeySpecException, JOSEException, ParseException, JoseException, CertificateException, InvalidKeyException, NoSuchProviderException, SignatureException, JSONException {
		InputStream inStream = null;
		boolean isValidLicense = false;

		// This raw resource holds the root X.509 certificate. Its key checks the license
		// signature, and it anchors the chain.
		inStream = context.getResources().openRawResource(R.raw.elvevio_staging_sdk_license);

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate rootCertificate = (X509Certificate) cf.generateCertificate(inStream);
		PublicKey publicKey = rootCertificate.getPublicKey();

		JWSObject jwsObj = JWSObject.parse(jwsLic);
		JWSHeader jwsHeader = jwsObj.getHeader();

		JsonWebSignature jws2 = new JsonWebSignature();
		jws2.setAlgorithmHeaderValue("PS256");
		jws2.setAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, "PS256", "ES256"));
		jws2.setCompactSerialization(jwsLic);
		jws2.setKey(publicKey);

		// Validate the signature
		boolean isValidSignature = jws2.verifySignature();

		String payload = jws2.getPayload();

		List<Base64> base64Array = jwsHeader.getX509CertChain();

		isValidLicense = validateCertChain(rootCertificate, base64Array);
		if (!isValidLicense) return false;

		// The signature result is acted on only after the chain check, and both must pass.
		if (!isValidSignature) return false;

		Date utcDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Extract date only from Calendar
		String dateStr = sdf.format(Calendar.getInstance().getTime());
		utcDate = sdf.parse(dateStr);

		JSONObject jsonObj = new JSONObject(payload);

		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The final result rests on the "issuer" claim alone. getString throws JSONException if
		// that claim is absent.
		if (jsonObj.getString("issuer").equals("www.sdkvendor.example")) {
			isValidLicense = true;
		} else {
			isValidLicense = false;
		}
		return isValidLicense;
	}


	/**
	 * Encrypts the payload according to the pub key generated ..
	 *
	 * @param context          - A Context object.
	 * @param configParameters - ConfigParameters object.
	 * @param payload          - A JSON payload.
	 * @param publicKey        - A PublicKey object.
	 * @param algorithmId      - A String ID of an algorithm.
	 * @return cipherText
	 */
	public static String encryptWithPublicKey(Context context,ConfigParameters configParameters, String payload, PublicKey publicKey, String algorithmId) throws Exception {
		String cipherText = null;
		publicKey.getAlgorithm();
		TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "publicKey_getAlgorithm : "+ publicKey.getAlgorithm());
		// Only keys reporting "EC" take the ECDH path. Every other key is cast to RSAPublicKey in
		// encryptJweRsa and fails there unless it is RSA.
		if("EC".equals(publicKey.getAlgorithm()))
		{
			TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "publicKey_getAlgorithm_Under_EC_Condition : "+ publicKey.getAlgorithm());
			cipherText = encryptJweEc(payload, publicKey, algorithmId);
		}
		else
		{
			TransactionLogger.log((Activity) context, configParameters.getTxnID(), "ECDH_check", "publicKey_getAlgorithm_Under_RSA_Condition : "+ publicKey.getAlgorithm());
			cipherText = encryptJweRsa(payload, publicKey, algorithmId);
		}

		return cipherText;
	}


	/**
	 * Encrypts the JWT claims with RSA-OAEP-256 and A128GCM.
	 *
	 * @param payload          - A JSON Object
	 * @param publicKey        - A PublicKey object.
	 * @param algorithmId      - A String ID of an algorithm.
	 * @return the compact JWE serialization
	 * @throws Exception
	 */
	public static String encryptJweRsa(String payload, PublicKey publicKey, String algorithmId) throws Exception {
		try {
			// The parsed claims set, not the raw string, is encrypted, so the JSON inside may be
			// formatted differently from the input.
			JWTClaimsSet jwtClaimsSet = JWTClaimsSet.parse(payload);

			JWEHeader.Builder headerBuilder = new JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128GCM);

			// A fixed key ID is set only for this algorithm ID. Every other ID sends no kid.
			if(algorithmId.equalsIgnoreCase("A000000004"))
			{
				headerBuilder.keyID("7c4debe3f4af7f9d1569a2ffea4343c2566826ee");
			}

			JWEHeader header = headerBuilder.build();
			EncryptedJWT jwt = new EncryptedJWT(header, jwtClaimsSet);
			jwt.encrypt(new RSAEncrypter((RSAPublicKey) publicKey));
			return jwt.serialize();
		} catch (Exception e) {
			try {
				Log.e(TAG, "JWE Error: " + e, e);
				throw new RuntimeException("JWE encryption failed.", e);
			} catch (Exception e1) {
				Log.e(TAG, "JWE Error: " + e1, e1);
				throw new RuntimeException("JWE encryption failed.", e1);
			}
		}
	}


	/**
	 * Derives a 256-bit key from the ECDH shared secret using Concat KDF over SHA-256.
	 */
	public static SecretKey deriveJweKey(ECPublicKey publicKey, ECPrivateKey privateKey, String algorithmId) {
		try {
			// ecdhAgree returns null on failure, and the KDF then throws into the catch below.
			SecretKey secretKey = EcdhKeyAgreement.ecdhAgree(publicKey, privateKey);

			ConcatKdf kdf = new ConcatKdf("SHA-256");
			// AlgorithmID and PartyUInfo are empty and PartyVInfo carries the base64url of
			// algorithmId. The receiver must use the same inputs, or the derived keys differ.
			byte[] algId = ConcatKdf.encodeString(null);
			byte[] partyUInfo = ConcatKdf.encodeBase64Url(null);
			byte[] partyVInfo = ConcatKdf.encodeBase64Url(Base64URL.encode(algorithmId));
			// SuppPubInfo is the key length in bits. It matches the 256 passed to deriveKey and
			// the 32-byte key that A128CBC-HS256 needs.
			byte[] suppPubInfo = ConcatKdf.encodeInt(256);
			byte[] suppPrivInfo = ConcatKdf.encodeNoData();

			secretKey =
				kdf.deriveKey(secretKey, 256, algId, partyUInfo, partyVInfo, suppPubInfo, suppPrivInfo);
			return secretKey;
		} catch (Exception e) {
			Log.e(TAG, "failed to decrypt", e);
			// The thrown exception has no message or cause. The details are only in the log.
			throw new RuntimeException();
		}
	}

	/**
	 * Encrypts the challenge request as a compact JWE using the shared secret key
	 *
	 * @param cReq      - A CReq object.
	 * @param secretKey - A SecretKey object.
	 * @param activity  - An activity object.
	 * @param configParameters - ConfigParameters object.
	 * @return the compact JWE serialization
	 * @throws Exception
	 */
	public static String encryptChallengeRequest(CReq cReq, SecretKey secretKey, Activity activity,  ConfigParameters configParameters) throws Exception {
		try {
			String cReqDetails = JsonHelper.makeGson().toJson(cReq);
			TransactionLogger.log(activity, configParameters.getTxnID(),
				"challenge_api_request",
				"CReqDetails: " + cReqDetails);

			// Encrypt the CReq directly with the shared secret key
			JsonWebEncryption jwe = new JsonWebEncryption();

			// With "dir", secretKey is the content key, so it must be 32 bytes for A128CBC-HS256.
			jwe.setKey(secretKey);
			// The kid header carries the ACS transaction ID.
			jwe.setKeyIdHeaderValue(cReq.getAcsTransID());
			jwe.setAlgorithmHeaderValue("dir");

			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			jwe.setEncryptionMethodHeaderParameter("A128CBC-HS256");
			// A 16-byte IV, the AES block size that A128CBC-HS256 requires.
			jwe.setIv(random.generateSeed(16));
			jwe.setPayload(cReqDetails);

			// Produce the encrypted compact serialization
			String serializedJwe = jwe.getCompactSerialization();
			hashToString(serializedJwe);

			return serializedJwe;
		} catch (Exception e) {
			Log.e(TAG, "JWE Error: " + e, e);
			throw new RuntimeException("JWE encryption failed.", e);
		}

	}

	/**
	 * Decrypts the challenge response and returns payload
	 *
	 * @param jweResponse      - A JWE object.
	 * @param secretKey        - A SecretKey object.
	 * @param activity         - An activity object.
	 * @param configParameters - ConfigParameters object.
	 * @return cResPayload
	 * @throws Exception
	 */
	public static String decryptChallengeResponse(String jweResponse, SecretKey secretKey, Activity activity, ConfigParameters configParameters) throws Exception {
		try {
			hashToString(jweResponse);

			JWEObject jweObject = JWEObject.parse(jweResponse);
			JsonWebEncryption jwe = new JsonWebEncryption();

			// The header is read with Nimbus only to choose the key. jose4j does the decryption.
			EncryptionMethod encryptionMethod = jweObject.getHeader().getEncryptionMethod();

			// A128GCM uses only the last 16 bytes of the shared key
			if (encryptionMethod == EncryptionMethod.A128GCM) {
				byte[] key_bytes = secretKey.getEncoded();
				int keyEndIdx = key_bytes.length;
				// For example, a 32-byte key gives bytes 16 to 31. A key shorter than 16 bytes
				// gives a negative start, and copyOfRange throws.
				int keyStartIdx = keyEndIdx - 16;
				byte[] update_key_bytes = Arrays.copyOfRange(key_bytes, keyStartIdx, keyEndIdx);

				AesKey aesKey = new AesKey(update_key_bytes);
				jwe.setKey(aesKey);
			} else {
				jwe.setKey(secretKey);
			}

			// Restrict the accepted algorithms
			jwe.setAlgorithmConstraints(new
				AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, "dir"));
			jwe.setContentEncryptionAlgorithmConstraints(new
				AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
				"A128CBC-HS256", "A128GCM"));
			// Set the encrypted JSON Web Encryption (JWE) object from the compact serialization
			jwe.setCompactSerialization(jweResponse);

			// Get the plaintext
			String cResPayload = jwe.getPlaintextString();
			TransactionLogger.log(activity, configParameters.getTxnID(),
				"challenge_api_response",
				"CResDetails: " + cResPayload);

			// check if the JWEObject created from the compact form,
			// similar to the one received in the response
			if (!jweResponse.equalsIgnoreCase(jwe.getCompactSerialization())) {
				throw new JsonParseException("JWE encryption failed.");
			}
			return cResPayload;

		} catch (Exception e) {
			Log.e(TAG, "JWE Error: " + e, e);
			// Every failure, crypto ones included, is reported as JsonParseException.
			throw new JsonParseException("JWE encryption failed.", e);

		}

	}


	/**
	 * Each call makes a new P-256 pair with its own Bouncy Castle provider instance, which is not
	 * registered globally.
	 */
	public static KeyPair generateEcKeyPair() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		BouncyCastleProvider bcProvider = new BouncyCastleProvider();
		ECGenParameterSpec ecParamSpec = new ECGenParameterSpec("P-256");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("ECDH", bcProvider);
		generator.initialize(ecParamSpec, new SecureRandom());
		return generator.generateKeyPair();
	}

	/**
	 * Returns an EC public key
	 */
	public static ECPublicKey parseEcPublicKey(String publicKeyJwkStr) throws ParseException, JOSEException {
		ECKey publicKeyJwk = ECKey.parse(publicKeyJwkStr);
		return publicKeyJwk.toECPublicKey();
	}

	/**
	 * Validates certificate chain bases on the x509Certificate and the base64Array
	 *
	 * @param x509Certificate - An X509Certificate object.
	 * @param base64Array     - A List of Base64 objects.
	 * @return isFound
	 */
	public static boolean validateCertChain(X509Certificate x509Certificate, List<Base64> base64Array) throws CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// Each entry is base64 DER, with the signer first and each issuer after it.
		List<X509Certificate> certificates = new ArrayList<X509Certificate>(base64Array.size());
		for (int c = 0; c < base64Array.size(); c++) {
			certificates.add(X509CertUtils.parse(base64Array.get(c).decode()));
		}

		for (int i = 0; i < certificates.size(); i++) {

			// Each certificate must verify under the next one's key. verify throws on a mismatch
			// rather than returning false, and the last entry is not verified against anything
			// here.
			if (i < certificates.size() - 1) {
				certificates.get(i).verify(certificates.get(i + 1).getPublicKey());
			}
		}

		// the chain matches when its last certificate has the same signature as x509Certificate
		boolean isFound = false;

		// Certificates are matched by comparing signature bytes as hex, so the chain passes when
		// its last entry carries the same signature as the given certificate. An empty list makes
		// get(-1) throw.
		String lastCertSignature = HexEncoder.encode(certificates.get(certificates.size() - 1).getSignature());
		String dsSignature = HexEncoder.encode(x509Certificate.getSignature());
		isFound = dsSignature.equals(lastCertSignature);

		return isFound;
	}


}
