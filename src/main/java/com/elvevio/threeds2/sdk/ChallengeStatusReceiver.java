package com.elvevio.threeds2.sdk;

import com.elvevio.threeds2.sdk.event.CompletionEvent;
import com.elvevio.threeds2.sdk.event.ProtocolErrorEvent;
import com.elvevio.threeds2.sdk.event.RuntimeErrorEvent;

/**
 * Receives the end of a challenge started by Transaction.doChallenge; exactly one of these
 * methods is called, on the main thread.
 */
public interface ChallengeStatusReceiver {
    /**
     * Called when the last CRes says the challenge is complete and the sheet was not cancelled.
     */
    void completed(CompletionEvent completionEvent);

    void cancelled(CompletionEvent completionEvent);

    void protocolError(ProtocolErrorEvent protocolErrorEvent);

    void runtimeError(RuntimeErrorEvent runtimeErrorEvent);

    /**
     * Called once the minutes given to doChallenge have run out, with no event.
     */
    void timedout();
}
