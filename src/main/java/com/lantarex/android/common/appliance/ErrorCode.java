package com.lantarex.android.common.appliance;

/**
 * Why a query or connection to an appliance failed.
 */
public enum ErrorCode {
    NETWORK_DOWN("The network is not available."),
    TIMED_OUT("The connection timed out."),
    SSL_ERROR("A secure connection could not be established."),
    HOST_NOT_FOUND("The host could not be found."),
    INVALID_HOST("The host address is not valid."),
    NOT_AN_APPLIANCE("The host is not a support appliance."),
    OLD_APPLIANCE("The appliance version is not supported."),
    SERVER_MESSAGE("The appliance reported an error."),
    UNKNOWN("An unknown error occurred.");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
