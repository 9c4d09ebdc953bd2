package com.elvevio.threeds2.sdk.event;

/**
 * An action taken on an ACS page; only a type of ChallengeUIStatusReceiver so far.
 */
public class ACSPageEvents {
}
