package com.lantarex.android.common.appliance;

/**
 * Simple holder with a status and message for passing both success/failures
 * along with an error message (if any).
 * 
 */
public class FlaggedMessage {
    /**
     * Whether the response was a success or error.
     */
    public final boolean flag;

    /**
     * An optional message (typically an error message).
     */
    public final String message;

    /**
     * Creates the holder with a status and a custom message.
     * 
     * @param status success/fail
     * @param msg message to send along
     */
    public FlaggedMessage(final boolean status, String msg) {
        this.flag = status;
        this.message = msg;
    }
}
