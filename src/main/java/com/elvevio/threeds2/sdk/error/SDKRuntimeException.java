package com.elvevio.threeds2.sdk.error;

/**
 * An error inside the SDK, with the code reported to the caller.
 */
public class SDKRuntimeException extends RuntimeException {
    /**
     * Becomes the RuntimeErrorEvent code: "1" internal errors, "2" a bad ACS signature, "3" an
     * unreachable ACS.
     */
    private final String errorCode;

    public SDKRuntimeException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
