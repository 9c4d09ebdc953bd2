/*
 * Robolectric tests of CryptoUtil. They cover parsing public keys from encoded text with an
 * algorithm suffix, hashing, JWE encryption to a directory server's EC or RSA key, symmetric
 * encryption of challenge messages, and checking signed content against bundled root certificates.
 * Results are opened with Nimbus JOSE decrypters rather than with CryptoUtil itself, and signed
 * content comes from a short-lived local AcsServer. Bouncy Castle is registered once for the class
 * before any test runs.
 */
package com.elvevio.threeds2.sdk.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvevio.threeds2.acs.AcsServer;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.ConfigParameters;
import com.elvevio.threeds2.sdk.error.SDKRuntimeException;
import com.elvevio.threeds2.sdk.pojo.CReq;
import com.elvevio.threeds2.sdk.util.ByteCodec;
import com.google.gson.JsonParseException;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jwt.EncryptedJWT;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jose4j.lang.JoseException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Collections;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    /**
     * A shared configuration for the CryptoUtil calls that take ConfigParameters.
     */
    private static final ConfigParameters CONFIG = new ConfigParameters("txn-1");
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void bouncyCastle() {
        // Android has the BKS keystore type built in
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void parsesKeysAndHashes() throws Exception {
        PublicKey rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        PublicKey ec = CryptoUtil.generateEcKeyPair().getPublic();
        // A key is written as its ByteCodec-encoded X.509 bytes followed by "." and the algorithm
        // name. An RSA key parses back to an equal key, while the EC key is checked only by its
        // algorithm. The context passed is null.
        assertEquals(rsa, CryptoUtil.parsePublicKey(null, CONFIG, new String(ByteCodec.encode(rsa.getEncoded())) + ".RSA"));
        assertEquals("EC", CryptoUtil.parsePublicKey(null, CONFIG, new String(ByteCodec.encode(ec.getEncoded())) + ".EC").getAlgorithm());
        // hashToString returns its digest as 64 uppercase hex characters, which is 32 bytes.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", CryptoUtil.hashToString("abc"));
    }

    @Test
    public void encryptsForPublicKeysAndChallenges() throws Exception {
        String claims = "{\"DV\":\"1.0\"}";
        KeyPair ds = CryptoUtil.generateEcKeyPair();
        // The JWE header carries the sender's ephemeral key. Running deriveJweKey with that key,
        // the DS private key and the same id must reproduce the content key, so DirectDecrypter
        // can open it.
        JWEObject ecJwe = JWEObject.parse(CryptoUtil.encryptJweEc(claims, ds.getPublic(), "A000000004"));
        ECPublicKey sender = ecJwe.getHeader().getEphemeralPublicKey().toECKey().toECPublicKey();
        ecJwe.decrypt(new DirectDecrypter(CryptoUtil.deriveJweKey(sender, (ECPrivateKey) ds.getPrivate(), "A000000004")));
        assertEquals(claims, ecJwe.getPayload().toString());

        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
        rsaGenerator.initialize(2048);
        KeyPair rsa = rsaGenerator.generateKeyPair();
        EncryptedJWT rsaJwe = EncryptedJWT.parse(CryptoUtil.encryptJweRsa(claims, rsa.getPublic(), "A000000004"));
        rsaJwe.decrypt(new RSADecrypter(rsa.getPrivate()));
        assertEquals("1.0", rsaJwe.getJWTClaimsSet().getStringClaim("DV"));
        // The key ID is the same fixed text on every run even though the RSA key is new each time,
        // so it does not come from that key.
        assertEquals("7c4debe3f4af7f9d1569a2ffea4343c2566826ee", rsaJwe.getHeader().getKeyID());

        // The key comes from an unrelated pair; encrypting and decrypting only need to share the
        // same SecretKey.
        SecretKey key = CryptoUtil.deriveJweKey((ECPublicKey) CryptoUtil.generateEcKeyPair().getPublic(), (ECPrivateKey) ds.getPrivate(), "ref");
        // Encrypting a CReq and decrypting it with decryptChallengeResponse under the same key
        // gives back its JSON, with sdkCounterStoA written as the three-digit string "000".
        String jwe = CryptoUtil.encryptChallengeRequest(new CReq("2.2.0", "3ds-1", "acs-1", "sdk-1", 0), key, null, CONFIG);
        JSONObject cReq = new JSONObject(CryptoUtil.decryptChallengeResponse(jwe, key, null, CONFIG));
        assertEquals("acs-1", cReq.getString("acsTransID"));
        assertEquals("000", cReq.getString("sdkCounterStoA"));
        String[] parts = jwe.split("\\.");
        // Swaps the first character of the fourth part, the ciphertext, between A and B. The text
        // still decodes as base64url but differs from the original.
        parts[3] = (parts[3].charAt(0) == 'A' ? "B" : "A") + parts[3].substring(1);
        // The changed ciphertext comes out of decryptChallengeResponse as a JsonParseException.
        assertThrows(JsonParseException.class, () -> CryptoUtil.decryptChallengeResponse(String.join(".", parts), key, null, CONFIG));
    }

    @Test
    public void verifiesSignedContentAgainstDsRoot() throws Exception {
        // The DS root is a bundled certificate looked up by directory server id; an id with no
        // certificate gives null.
        X509Certificate dsRoot = (X509Certificate) CryptoUtil.loadDsCertificate(context, "A000000004");
        assertNull(CryptoUtil.loadDsCertificate(context, "A999999999"));
        String signedContent;
        // The ACS is closed as soon as its signed content is captured, since verifying it needs no
        // server.
        try (AcsServer acs = AcsServer.start()) {
            String sdkKey = new ECKey.Builder(Curve.P_256, (ECPublicKey) CryptoUtil.generateEcKeyPair().getPublic()).build().toJSONString();
            signedContent = acs.openChallenge(sdkKey, "sdk-1", "ref").acsSignedContent;
        }
        // Content signed under the DS root verifies and yields a payload with acsURL. The licence
        // root or a null certificate gives null, and text that is not a JWS at all throws
        // SDKRuntimeException.
        assertTrue(new JSONObject(CryptoUtil.verifyJwsPayload(signedContent, dsRoot)).has("acsURL"));
        assertNull(CryptoUtil.verifyJwsPayload(signedContent, licenceRoot()));
        assertNull(CryptoUtil.verifyJwsPayload(signedContent, null));
        assertThrows(SDKRuntimeException.class, () -> CryptoUtil.verifyJwsPayload("no jws", dsRoot));
    }

    @Test
    public void refusesLicenceSignedByAnotherKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        // The header names the licence root in its x5c chain, but the signature comes from a
        // freshly generated EC key that has nothing to do with that certificate.
        JWSObject licence = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.ES256)
            .x509CertChain(Collections.singletonList(Base64.encode(licenceRoot().getEncoded()))).build(),
            new Payload("{\"issuer\":\"www.sdkvendor.example\"}"));
        licence.sign(new ECDSASigner((ECPrivateKey) generator.generateKeyPair().getPrivate()));
        // the signature does not verify under the licence root: getPayload throws
        assertThrows(JoseException.class, () -> CryptoUtil.verifyLicense(context, licence.serialize()));
    }

    /**
     * Reads the staging licence certificate from raw resources. It serves both as the wrong root
     * for ACS content and as the chain named in the licence built above.
     */
    private X509Certificate licenceRoot() throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(context.getResources().openRawResource(R.raw.elvevio_staging_sdk_license));
    }
}
