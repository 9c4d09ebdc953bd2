package com.elvevio.threeds2.sdk.cfg;

/**
 * Look of the challenge screens; the OTP sheet has no settings yet.
 */
public class UiCustomization {
}
