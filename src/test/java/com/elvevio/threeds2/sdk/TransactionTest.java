/*
 * Robolectric tests that run whole 3-D Secure challenge flows of ThreeDS2Service against a local
 * AcsServer, which is started before each test and closed after it. Each flow creates a
 * transaction, has the ACS open a challenge for the transaction's ephemeral key, then calls
 * doChallenge and drives the OTP bottom sheet that shows up. The shared receiver writes each
 * outcome into result as a short text. newChallenge clears result first, so await can poll until
 * the next outcome arrives, and the main looper is idled by hand so callbacks posted to it can
 * run.
 */
package com.elvevio.threeds2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.elvevio.threeds2.acs.AcsServer;
import com.elvevio.threeds2.sdk.cfg.ChallengeParameters;
import com.elvevio.threeds2.sdk.cfg.ConfigParameters;
import com.elvevio.threeds2.sdk.cfg.UiCustomization;
import com.elvevio.threeds2.sdk.event.CompletionEvent;
import com.elvevio.threeds2.sdk.event.ProtocolErrorEvent;
import com.elvevio.threeds2.sdk.event.RuntimeErrorEvent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nimbusds.jose.util.Base64URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ThreeDS2Service service = new ThreeDS2Service();
    private AcsServer acs;
    private AcsServer.Challenge challenge;
    /**
     * The last outcome as text, such as "completed Y" or "runtimeError 2"; null while a flow is
     * still open.
     */
    private String result;

    private final ChallengeStatusReceiver receiver = new ChallengeStatusReceiver() {
        public void completed(CompletionEvent e) { result = "completed " + e.getTransactionStatus(); }
        public void cancelled(CompletionEvent e) { result = "cancelled"; }
        public void protocolError(ProtocolErrorEvent e) { result = "protocolError " + e.getErrorCode(); }
        public void runtimeError(RuntimeErrorEvent e) { result = "runtimeError " + e.getErrorCode(); }
        public void timedout() { result = "timedout"; }
    };

    @Before
    public void setUp() throws Exception {
        acs = AcsServer.start();
        service.initialize(activity, new ConfigParameters("txn-1"), "en-IN", new UiCustomization());
    }

    @After
    public void tearDown() {
        acs.close();
    }

    @Test
    public void challengeEndsAsTheCardholderAndTheAcsDecide() throws Exception {
        BottomSheetDialog sheet = startChallenge();
        String firstOtp = acs.otp(challenge.acsTransID);
        sheet.findViewById(R.id.elvevio_resend).performClick();
        // Resending is asynchronous, so the test polls until the ACS holds an OTP different from
        // the first one and only then submits the current one.
        await(() -> !acs.otp(challenge.acsTransID).equals(firstOtp));
        submit(sheet, acs.otp(challenge.acsTransID));
        await(() -> result != null);
        // A correct OTP completes with transaction status Y, and the sheet is closed afterwards.
        assertEquals("completed Y", result);
        assertFalse(sheet.isShowing());

        // A wrong OTP still ends in completed, with status N rather than an error callback.
        submit(startChallenge(), "wrong");
        await(() -> result != null);
        assertEquals("completed N", result);

        // Cancelling the sheet's dialog reports cancelled.
        startChallenge().cancel();
        await(() -> result != null);
        assertEquals("cancelled", result);

        startChallenge();
        // With no input, moving the main looper's clock on by five minutes runs the pending
        // time-out, so the timedout callback needs no await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("timedout", result);
    }

    @Test
    public void changedSignedContentIsRefused() throws Exception {
        // Decodes the payload of the ACS's compact JWS, points acsURL at an unusable local port,
        // and re-encodes only that part, so the original header and signature no longer match the
        // content.
        Transaction transaction = newChallenge();
        String[] jws = challenge.acsSignedContent.split("\\.");
        JSONObject content = new JSONObject(new Base64URL(jws[1]).decodeToString()).put("acsURL", "http://127.0.0.1:1/");
        ChallengeParameters parameters = parameters();
        parameters.setAcsSignedContent(jws[0] + "." + Base64URL.encode(content.toString()) + "." + jws[2]);
        transaction.doChallenge(activity, parameters, receiver, 5);
        // The assertion has no await before it, so the refusal is reported as runtime error 2
        // before doChallenge returns.
        assertEquals("runtimeError 2", result);
    }

    private Transaction newChallenge() throws Exception {
        result = null;
        // Each call makes a fresh transaction for directory server id A000000004 and protocol
        // version 2.2.0.
        Transaction transaction = service.createTransaction("A000000004", "2.2.0");
        AuthenticationRequestParameters request = transaction.getAuthenticationRequestParameters();
        // Device data must be a compact JWE, which has five dot-separated parts.
        assertEquals(5, request.getDeviceData().split("\\.").length);
        // The ACS gets the SDK's ephemeral public key, transaction id and reference number, and it
        // returns the values that parameters() copies into ChallengeParameters.
        challenge = acs.openChallenge(request.getSDKEphemeralPublicKey(), request.getSDKTransactionID(), request.getSDKReferenceNumber());
        return transaction;
    }

    private ChallengeParameters parameters() {
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.set3DSServerTransactionID("3ds-server-1");
        parameters.setAcsTransactionID(challenge.acsTransID);
        parameters.setAcsRefNumber(challenge.acsRefNumber);
        parameters.setAcsSignedContent(challenge.acsSignedContent);
        return parameters;
    }

    private BottomSheetDialog startChallenge() throws Exception {
        Transaction transaction = newChallenge();
        // Clears dialogs from earlier flows, so getLatestDialog can only return the sheet of this
        // challenge.
        ShadowDialog.reset();
        transaction.doChallenge(activity, parameters(), receiver, 5);
        await(() -> ShadowDialog.getLatestDialog() != null);
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private static void submit(BottomSheetDialog sheet, String otp) {
        ((EditText) sheet.findViewById(R.id.elvevio_otp)).setText(otp);
        sheet.findViewById(R.id.elvevio_submit).performClick();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about five seconds, and runs pending
        // main-looper tasks each round. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
