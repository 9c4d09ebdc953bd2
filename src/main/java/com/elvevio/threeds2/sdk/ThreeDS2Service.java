package com.elvevio.threeds2.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvevio.threeds2.sdk.cfg.ConfigParameters;
import com.elvevio.threeds2.sdk.cfg.UiCustomization;
import com.elvevio.threeds2.sdk.error.SDKRuntimeException;
import com.elvevio.threeds2.sdk.util.crypto.CryptoUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * Entry point of the 3DS SDK: initialised once, then creates a transaction for each payment.
 */
public class ThreeDS2Service {
    /** Identifies this SDK to the directory servers and ACSs; the challenge keys are derived with it. */
    public static final String SDK_REFERENCE_NUMBER = "3DS_LOA_SDK_ELVE_020200_00001";

    /**
     * Package-private so Transaction reads them directly; initialize must run before
     * createTransaction.
     */
    Context context;
    ConfigParameters configParameters;
    String locale;
    UiCustomization uiCustomization;
    String sdkAppID;

    /**
     * Keeps the settings for the transactions to come. The context must be an Activity, as the
     * crypto helpers log through it; locale (e.g. "en-IN") goes into the device data.
     */
    public void initialize(Context context, ConfigParameters configParameters, String locale, UiCustomization uiCustomization) {
        // The DS keystore is a BKS one: Android reads it, a plain JVM only with Bouncy Castle.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) Security.addProvider(new BouncyCastleProvider());
        this.context = context;
        this.configParameters = configParameters;
        this.locale = locale;
        this.uiCustomization = uiCustomization;
        // One app id per installation
        SharedPreferences preferences = context.getSharedPreferences("elvevio_3ds2_sdk", Context.MODE_PRIVATE);
        // The stored id outlives app restarts; a new one is made only when none is stored yet.
        sdkAppID = preferences.getString("sdk_app_id", null);
        if (sdkAppID == null) {
            sdkAppID = UUID.randomUUID().toString();
            preferences.edit().putString("sdk_app_id", sdkAppID).apply();
        }
    }

    /**
     * @param directoryServerID - the DS's RID, e.g. "A000000004": the DS keystore has its
     *                          certificate as "ds_a000000004".
     * @param messageVersion    - the protocol version, e.g. "2.2.0".
     * @throws SDKRuntimeException when the DS is unknown or the keys cannot be made
     */
    public Transaction createTransaction(String directoryServerID, String messageVersion) {
        X509Certificate dsCertificate;
        try {
            // A read failure throws, while a missing entry gives null below; both report code "1"
            // but with different messages.
            dsCertificate = (X509Certificate) CryptoUtil.loadDsCertificate(context, directoryServerID);
        } catch (Exception e) {
            throw new SDKRuntimeException("DS keystore could not be read", "1", e);
        }
        if (dsCertificate == null) throw new SDKRuntimeException("Unknown directory server " + directoryServerID, "1", null);
        try {
            // A new ephemeral EC key pair per transaction: its public half goes out with the
            // authentication request parameters, its private half agrees the challenge key.
            return new Transaction(this, directoryServerID, messageVersion, dsCertificate, CryptoUtil.generateEcKeyPair());
        } catch (Exception e) {
            throw new SDKRuntimeException("Ephemeral key could not be made", "1", e);
        }
    }
}
