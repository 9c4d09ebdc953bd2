// Stand-in for the card issuer's 3-D Secure 2 ACS (Access Control Server): see the class comment.
package com.elvevio.threeds2.acs;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.crypto.impl.ECDH;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jose.util.Base64URL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;

/**
 * Stands in for the card issuer's 3-D Secure 2 ACS (Access Control Server), which the 3DS SDK
 * (com.elvevio.threeds2.sdk.Transaction.doChallenge) talks to; a local HTTP server on 127.0.0.1.
 *
 * API, for the payment gateway stand-in and for tests:
 * - AcsServer.start(): binds a free port; close() stops it.
 * - openChallenge(sdkEphemPubKey, sdkTransID, sdkReferenceNumber): opens a challenge for the SDK
 *   key (a JWK, as AuthenticationRequestParameters.getSDKEphemeralPublicKey gives it) and returns
 *   its acsTransID, acsRefNumber and acsSignedContent: an ES256 JWS whose x5c chain is
 *   [ACS signing certificate, DS root], the DS root being the certificate the SDK keeps in its DS
 *   keystore for every DS; the payload is {"acsURL", "acsEphemPubKey", "sdkEphemPubKey"}.
 * - otp(acsTransID): the code it made for that transaction, as the cardholder's text message shows.
 * - transStatus(acsTransID): "Y" or "N" once the challenge has ended, else null.
 *
 * Each challenge request (a JWE under the ECDH + Concat KDF key agreed with the SDK, kid = acsTransID)
 * is answered by a CRes in a JWE under the same key: challengeCompletionInd "N" while it asks for
 * the code (a new one on resendChallenge), else "Y" with transStatus "Y" for the right code and "N"
 * for a wrong one or a cancel. Requests it cannot read get HTTP 400 with an Erro message.
 * The ACS signing key and chain are in acs.p12 beside this file (the DS root's key is nowhere).
 */
public class AcsServer implements AutoCloseable {
    /** Identifies this ACS to the directory servers. */
    public static final String ACS_REF_NUMBER = "3DS_LOA_ACS_TEST_020200_00001";

    private final HttpServer server;
    private final PrivateKey signingKey;
    private final List<Base64> chain = new ArrayList<>();
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static class Challenge {
        public final String acsTransID = UUID.randomUUID().toString();
        public String acsSignedContent;
        public final String acsRefNumber = ACS_REF_NUMBER;
        final String sdkTransID;
        final SecretKey key;
        volatile String otp;
        volatile String transStatus;

        Challenge(String sdkTransID, SecretKey key) {
            this.sdkTransID = sdkTransID;
            this.key = key;
        }
    }

    private AcsServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "acs-stand-in".toCharArray();
        try (InputStream in = new FileInputStream(new File("stubs/com/elvevio/threeds2/acs/acs.p12"))) {
            keyStore.load(in, password);
        }
        signingKey = (PrivateKey) keyStore.getKey("acs", password);
        for (Certificate certificate : keyStore.getCertificateChain("acs")) chain.add(Base64.encode(certificate.getEncoded()));
        // This listens on plain HTTP on loopback, whereas a real ACS takes challenge requests over
        // TLS.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/challenge", this::onChallengeRequest);
        server.start();
    }

    public static AcsServer start() throws Exception {
        return new AcsServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/challenge";
    }

    public Challenge openChallenge(String sdkEphemPubKey, String sdkTransID, String sdkReferenceNumber) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair acsKeyPair = generator.generateKeyPair();
        ECKey sdkKey = ECKey.parse(sdkEphemPubKey);
        // the key both sides derive: ECDH, then Concat KDF with the SDK reference number as PartyVInfo
        SecretKey shared = ECDH.deriveSharedSecret(sdkKey.toECPublicKey(), (ECPrivateKey) acsKeyPair.getPrivate(), null);
        SecretKey key = new ConcatKDF("SHA-256").deriveKey(shared, 256, ConcatKDF.encodeStringData(null),
            ConcatKDF.encodeDataWithLength((Base64URL) null), ConcatKDF.encodeDataWithLength(Base64URL.encode(sdkReferenceNumber)),
            ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData());
        Challenge challenge = new Challenge(sdkTransID, key);
        JSONObject content = new JSONObject()
            .put("acsURL", getUrl())
            .put("acsEphemPubKey", new JSONObject(new ECKey.Builder(Curve.P_256, (ECPublicKey) acsKeyPair.getPublic()).build().toJSONString()))
            .put("sdkEphemPubKey", new JSONObject(sdkEphemPubKey));
        JWSObject jws = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.ES256).x509CertChain(chain).build(), new Payload(content.toString()));
        jws.sign(new ECDSASigner((ECPrivateKey) signingKey));
        challenge.acsSignedContent = jws.serialize();
        challenge.otp = newOtp();
        challenges.put(challenge.acsTransID, challenge);
        return challenge;
    }

    /**
     * This hands out the code, which a real ACS sends only to the cardholder; an unknown
     * acsTransID throws NullPointerException here.
     */
    public String otp(String acsTransID) {
        return challenges.get(acsTransID).otp;
    }

    public String transStatus(String acsTransID) {
        return challenges.get(acsTransID).transStatus;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String newOtp() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private void onChallengeRequest(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JWEObject jwe = JWEObject.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Challenge challenge = challenges.get(jwe.getHeader().getKeyID());
            jwe.decrypt(new DirectDecrypter(challenge.key));
            JSONObject cReq = new JSONObject(jwe.getPayload().toString());
            JSONObject cRes = new JSONObject().put("messageType", "CRes")
                .put("messageVersion", cReq.optString("messageVersion"))
                .put("threeDSServerTransID", cReq.optString("threeDSServerTransID"))
                .put("acsTransID", challenge.acsTransID)
                .put("sdkTransID", challenge.sdkTransID)
                .put("acsCounterAtoS", cReq.optString("sdkCounterStoA"));
            if (cReq.has("challengeCancel")) {
                challenge.transStatus = "N";
            } else if (cReq.has("challengeDataEntry")) {
                challenge.transStatus = challenge.otp.equals(cReq.getString("challengeDataEntry")) ? "Y" : "N";
            } else if (cReq.has("resendChallenge")) {
                challenge.otp = newOtp();
            }
            if (challenge.transStatus == null) {
                cRes.put("challengeCompletionInd", "N").put("acsUiType", "01")
                    .put("challengeInfoText", "Enter the code sent to your phone");
            } else {
                cRes.put("challengeCompletionInd", "Y").put("transStatus", challenge.transStatus);
            }
            JWEObject response = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .keyID(challenge.acsTransID).build(), new Payload(cRes.toString()));
            response.encrypt(new DirectEncrypter(challenge.key));
            answer = response.serialize();
        } catch (Exception e) {
            status = 400;
            // Every failure, an unknown acsTransID or an unreadable body alike, gets errorCode 302
            // here, whereas a real ACS gives codes by cause.
            answer = "{\"messageType\":\"Erro\",\"errorCode\":\"302\",\"errorDescription\":\"Data could not be decrypted\",\"errorDetail\":\""
                + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", status == 200 ? "application/jose; charset=UTF-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
