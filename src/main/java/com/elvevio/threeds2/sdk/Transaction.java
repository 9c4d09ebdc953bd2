/*
 * Runs one 3DS transaction: first the authentication request parameters, then the challenge with
 * the ACS. doChallenge verifies the ACS's signed content against the DS certificate, derives a
 * session key from the ACS's ephemeral key and this transaction's private key, and posts encrypted
 * CReqs to the ACS URL through OkHttp. Replies and failures are posted back to mainHandler, so the
 * challenge state is changed on the main thread. The OTP sheet's callbacks send further CReqs, and
 * each CReq takes the next counter value. Every ending goes through finish(), whose finished flag
 * lets the receiver hear at most once. ThreeDS2Service.initialize must run before
 * getAuthenticationRequestParameters, and doChallenge must run before any CReq is sent.
 */
package com.elvevio.threeds2.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elvevio.threeds2.sdk.cfg.ChallengeParameters;
import com.elvevio.threeds2.sdk.error.SDKRuntimeException;
import com.elvevio.threeds2.sdk.event.CompletionEvent;
import com.elvevio.threeds2.sdk.event.ProtocolErrorEvent;
import com.elvevio.threeds2.sdk.event.RuntimeErrorEvent;
import com.elvevio.threeds2.sdk.impl.ElvevioUiHelper;
import com.elvevio.threeds2.sdk.pojo.CReq;
import com.elvevio.threeds2.sdk.ui.ElvevioOTPBottomSheet;
import com.elvevio.threeds2.sdk.util.crypto.CryptoUtil;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;

import org.json.JSONObject;

import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.UUID;

import javax.crypto.SecretKey;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One 3DS transaction: its authentication request parameters, then, when the ACS asks for it, the
 * challenge.
 */
public class Transaction {
    private static final MediaType JOSE = MediaType.get("application/jose; charset=UTF-8");

    private final ThreeDS2Service service;
    private final String directoryServerID;
    private final String messageVersion;
    private final X509Certificate dsCertificate;
    private final KeyPair ephemeralKeyPair;
    /**
     * Random for each transaction, and the same value goes into the request parameters, every CReq
     * and every event.
     */
    private final String sdkTransactionID = UUID.randomUUID().toString();
    /**
     * Runs the timeout and receives the OkHttp results, so the fields below are not changed from
     * OkHttp's threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    private Activity activity;
    private ChallengeParameters challengeParameters;
    private ChallengeStatusReceiver receiver;
    private String acsUrl;
    private SecretKey sessionKey;
    /**
     * The next sdkCounterStoA: 0 for the first CReq, then 1, 2 and so on, which CReq formats as
     * "000", "001" and so on.
     */
    private int counter;
    /**
     * The last text typed into the sheet, set by setOTPValue; the auto-read and done-key submits
     * send it, and it is null if nothing was typed.
     */
    private String otp;
    private ElvevioOTPBottomSheet sheet;
    /**
     * Set when the sheet is cancelled, so that the ACS's final answer is reported as cancelled
     * instead of completed.
     */
    private boolean cancelling;
    private boolean finished;

    Transaction(ThreeDS2Service service, String directoryServerID, String messageVersion, X509Certificate dsCertificate, KeyPair ephemeralKeyPair) {
        this.service = service;
        this.directoryServerID = directoryServerID;
        this.messageVersion = messageVersion;
        this.dsCertificate = dsCertificate;
        this.ephemeralKeyPair = ephemeralKeyPair;
    }

    /**
     * @throws SDKRuntimeException when the device data cannot be encrypted
     */
    public AuthenticationRequestParameters getAuthenticationRequestParameters() {
        try {
            // C005 is the locale given to initialize; service.context and configParameters below
            // also come from initialize.
            JSONObject deviceInfo = new JSONObject().put("C001", "Android")
                .put("C002", Build.MANUFACTURER + "||" + Build.MODEL)
                .put("C003", "Android " + Build.VERSION.RELEASE)
                .put("C004", Build.VERSION.SDK_INT)
                .put("C005", service.locale);
            // The device data takes the form {"DV":"1.0","DD":{…}} before encryption.
            String deviceData = new JSONObject().put("DV", "1.0").put("DD", deviceInfo).toString();
            String encrypted = CryptoUtil.encryptWithPublicKey(service.context, service.configParameters, deviceData, dsCertificate.getPublicKey(), directoryServerID);
            // The cast holds because the key pair comes from CryptoUtil.generateEcKeyPair.
            String publicKey = new ECKey.Builder(Curve.P_256, (ECPublicKey) ephemeralKeyPair.getPublic()).build().toJSONString();
            return new AuthenticationRequestParameters(encrypted, sdkTransactionID, service.sdkAppID, ThreeDS2Service.SDK_REFERENCE_NUMBER, publicKey);
        } catch (Exception e) {
            // JSON, cast and crypto failures all become code "1".
            throw new SDKRuntimeException("Device data could not be encrypted", "1", e);
        }
    }

    /**
     * Checks the ACS's signed content against the DS certificate, agrees a key with the ACS and
     * exchanges challenge messages with it; while the ACS asks for a code the OTP sheet is shown.
     * The receiver hears once, on the main thread, how it ended.
     *
     * @param timeOut - minutes the cardholder has before the receiver hears timedout.
     */
    public void doChallenge(Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver receiver, int timeOut) {
        this.activity = activity;
        this.challengeParameters = challengeParameters;
        this.receiver = receiver;
        // Minutes become milliseconds in long arithmetic: 5 gives 300000. finish() clears this
        // callback when another ending comes first.
        mainHandler.postDelayed(() -> {
            if (finish()) receiver.timedout();
        }, timeOut * 60_000L);
        try {
            String payload = CryptoUtil.verifyJwsPayload(challengeParameters.getAcsSignedContent(), dsCertificate);
            // A null payload means the signature did not verify, which is reported with code "2".
            if (payload == null) throw new SDKRuntimeException("ACS signed content is not signed under the DS certificate", "2", null);
            JSONObject signedContent = new JSONObject(payload);
            // A missing acsURL or acsEphemPubKey throws JSONException, which fail reports with
            // code "1".
            acsUrl = signedContent.getString("acsURL");
            ECPublicKey acsPublicKey = CryptoUtil.parseEcPublicKey(signedContent.getJSONObject("acsEphemPubKey").toString());
            // The ACS must derive the same key with the same reference number, or it cannot read
            // the CReqs.
            sessionKey = CryptoUtil.deriveJweKey(acsPublicKey, (ECPrivateKey) ephemeralKeyPair.getPrivate(), ThreeDS2Service.SDK_REFERENCE_NUMBER);
            // The first CReq, with counter 0 and no challenge data.
            send(newCReq());
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * The sheet calls this; each submit or resend builds a new CReq and so uses a new counter
     * value.
     */
    private final BottomSheetCallBack otpCallBack = new BottomSheetCallBack() {
        @Override
        public void onSubmitClicked(String otp) {
            submit(otp);
        }

        @Override
        public void setOTPValue(String otp) {
            Transaction.this.otp = otp;
        }

        @Override
        public void onResendClicked() {
            CReq cReq = newCReq();
            // Resend carries no challengeDataEntry.
            cReq.resendChallenge = "Y";
            send(cReq);
        }

        @Override
        public void onOTPAutoRead() {
            submit(otp);
        }

        @Override
        public void onOTPSubmit() {
            submit(otp);
        }
    };

    private void submit(String otp) {
        CReq cReq = newCReq();
        cReq.challengeDataEntry = otp;
        send(cReq);
    }

    private CReq newCReq() {
        // The post-increment hands out the current value and then raises it: the calls give 0, 1,
        // 2.
        return new CReq(messageVersion, challengeParameters.get3DSServerTransactionID(), challengeParameters.getAcsTransactionID(), sdkTransactionID, counter++);
    }

    private void send(CReq cReq) {
        String body;
        try {
            body = CryptoUtil.encryptChallengeRequest(cReq, sessionKey, activity, service.configParameters);
        } catch (Exception e) {
            // No request is sent when encryption fails.
            fail(e);
            return;
        }
        Request request = new Request.Builder().url(acsUrl).post(RequestBody.create(body, JOSE)).build();
        // enqueue runs off the main thread, so both outcomes are posted back to mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> fail(new SDKRuntimeException("ACS could not be reached", "3", e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The code and body are read here, and only these plain values are posted.
                int code = response.code();
                String text = response.body().string();
                mainHandler.post(() -> onAcsResponse(code, text));
            }
        });
    }

    private void onAcsResponse(int code, String text) {
        // Replies that arrive after an ending are dropped.
        if (finished) return;
        try {
            // A non-200 reply is read as an error object. optString gives "" for a missing key,
            // and a body that is not JSON ends up in fail with code "1".
            if (code != 200) {
                // an error message (Erro) in plain JSON
                JSONObject error = new JSONObject(text);
                if (finish()) receiver.protocolError(new ProtocolErrorEvent(sdkTransactionID, error.optString("errorCode"), error.optString("errorDescription")));
                return;
            }
            JSONObject cRes = new JSONObject(CryptoUtil.decryptChallengeResponse(text, sessionKey, activity, service.configParameters));
            if ("Y".equals(cRes.optString("challengeCompletionInd"))) {
                // getString throws when transStatus is missing, so the caller hears runtimeError
                // instead.
                CompletionEvent event = new CompletionEvent(sdkTransactionID, cRes.getString("transStatus"));
                if (!finish()) return;
                // Example: the user swipes the sheet away, a CReq with challengeCancel "01" goes
                // out, and the ACS's final reply is then reported as cancelled.
                if (cancelling) receiver.cancelled(event);
                else receiver.completed(event);
            } else if (sheet == null) {
                sheet = ElvevioUiHelper.getBottomSheet(activity, service.uiCustomization, false, false, otpCallBack);
                sheet.getDialog().setOnCancelListener(dialog -> {
                    cancelling = true;
                    CReq cReq = newCReq();
                    cReq.challengeCancel = "01";
                    send(cReq);
                });
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        if (!finish()) return;
        // Non-SDK exceptions get code "1", and a null message becomes the string "null".
        String code = e instanceof SDKRuntimeException ? ((SDKRuntimeException) e).getErrorCode() : "1";
        receiver.runtimeError(new RuntimeErrorEvent(code, String.valueOf(e.getMessage())));
    }

    /**
     * Ends the challenge: false when it has already ended.
     */
    private boolean finish() {
        if (finished) return false;
        finished = true;
        // This also drops the pending timeout and any ACS reply still queued.
        mainHandler.removeCallbacksAndMessages(null);
        if (sheet != null) sheet.getDialog().dismiss();
        return true;
    }
}
