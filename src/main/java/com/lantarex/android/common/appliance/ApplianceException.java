package com.lantarex.android.common.appliance;

/**
 * Represents an exception thrown while querying an appliance.
 */
public class ApplianceException extends Exception {
    /**
     * The error code.
     */
    public final ErrorCode error;

    /**
     * Construct an exception with the provided error code.
     * 
     * @param code
     *            error.
     */
    public ApplianceException(ErrorCode code) {
        super(code.getMessage());

        error = code;
    }

    /**
     * Construct an exception with custom message, {@link ErrorCode#SERVER_MESSAGE}.
     */
    public ApplianceException(String message) {
        super(message);

        error = ErrorCode.SERVER_MESSAGE;
    }
}
