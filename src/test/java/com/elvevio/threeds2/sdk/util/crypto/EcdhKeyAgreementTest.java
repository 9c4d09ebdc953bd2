/*
 * Plain JUnit test of EcdhKeyAgreement, using two EC key pairs from CryptoUtil. It checks that
 * ecdhAgree reaches the same shared secret from either side, and that deriveKey turns each secret
 * into the same 32-byte key when it gets identical ConcatKdf inputs.
 */
package com.elvevio.threeds2.sdk.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import java.security.KeyPair;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import javax.crypto.SecretKey;

public class EcdhKeyAgreementTest {
    @BeforeClass
    public static void bouncyCastle() {
        // Android's providers take the ECDH keys generateEcKeyPair makes; on a JVM Bouncy Castle does
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void bothSidesAgreeAndDeriveTheSameKey() throws Exception {
        KeyPair a = CryptoUtil.generateEcKeyPair();
        KeyPair b = CryptoUtil.generateEcKeyPair();
        SecretKey secretA = EcdhKeyAgreement.ecdhAgree((ECPublicKey) b.getPublic(), (ECPrivateKey) a.getPrivate());
        SecretKey secretB = EcdhKeyAgreement.ecdhAgree((ECPublicKey) a.getPublic(), (ECPrivateKey) b.getPrivate());
        assertArrayEquals(secretA.getEncoded(), secretB.getEncoded());

        // Only partyVInfo carries data, the DS id. The 256 is passed both as the key size and as
        // an encoded int, and 256 bits / 8 gives the 32 bytes asserted below.
        byte[] partyVInfo = ConcatKdf.encodeString("A000000004");
        SecretKey keyA = EcdhKeyAgreement.deriveKey(secretA, 256, ConcatKdf.encodeNoData(), ConcatKdf.encodeNoData(), partyVInfo, ConcatKdf.encodeInt(256), ConcatKdf.encodeNoData());
        SecretKey keyB = EcdhKeyAgreement.deriveKey(secretB, 256, ConcatKdf.encodeNoData(), ConcatKdf.encodeNoData(), partyVInfo, ConcatKdf.encodeInt(256), ConcatKdf.encodeNoData());
        assertEquals(32, keyA.getEncoded().length);
        assertArrayEquals(keyA.getEncoded(), keyB.getEncoded());
    }
}
