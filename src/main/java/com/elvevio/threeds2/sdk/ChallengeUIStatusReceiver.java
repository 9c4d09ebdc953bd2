package com.elvevio.threeds2.sdk;

import com.elvevio.threeds2.sdk.event.ACSPageEvents;
import com.elvevio.threeds2.sdk.event.CompletionEvent;
import com.elvevio.threeds2.sdk.event.ProtocolErrorEvent;
import com.elvevio.threeds2.sdk.event.RuntimeErrorEvent;
import com.elvevio.threeds2.sdk.event.UIData;

/**
 * Callback to be implemented by the 3DS Requestor application to handle events from
 * the SDK during and upon completion of the challenge flow.
 */
public interface ChallengeUIStatusReceiver extends ChallengeStatusReceiver {

    /**
     * Upon completion of the challenge, this method will be used to
     * provide the transaction status and the results of the challenge.
     * @param completionEvent {@link CompletionEvent} Completion Event details with Transaction ID and Status.
     */
    void completed(CompletionEvent completionEvent);

    /**
     * Upon cancellation of the challenge, this method will get called
     * to allow for further cancellation processing.
     * @param completionEvent {@link CompletionEvent} Completion Event details with Transaction ID and Status.
     */
    void cancelled( CompletionEvent completionEvent);

    /**
     * Upon a protocol error during the challenge, this method will get called
     * to allow for programmatic to surface the error and take additional action required.
     * @param protocolErrorEvent {@link ProtocolErrorEvent} Protocol Error Event details with Error details and ErrorMessage.
     */
    void protocolError( ProtocolErrorEvent protocolErrorEvent);

    /**
     * Upon a runtime error during the challenge, this method will get called with information about the runtime error.
     * @param runtimeErrorEvent {@link RuntimeErrorEvent} Runtime Error Event details with Error details and ErrorCode.
     */
    void runtimeError( RuntimeErrorEvent runtimeErrorEvent);

    /**
     * Upon timeout of the challenge, this method will get called
     * to allow for further timeout processing.
     */
    void timedout();

    /**
     * @param acsPageEvents {@link ACSPageEvents} ACS Event details with Transaction ID and ActionType.
     */
    void acsPageActionTaken( ACSPageEvents acsPageEvents);

    /**
     * Receives the data needed to render the challenge UI.
     * @param uiData {@link UIData} UI event details
     */
    void uiResponseData( UIData uiData);
}
