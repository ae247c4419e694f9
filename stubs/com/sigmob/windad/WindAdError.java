// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad;

/** Why an ad could not be loaded or played. */
public enum WindAdError {
    /** The request carries no placement id. */
    ERROR_EMPTY_PLACEMENT_ID(1, "placement id is empty");

    private final int errorCode;
    private final String message;

    WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
