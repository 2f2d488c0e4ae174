package com.lantarex.android.sdk;

/**
 * Thrown when a session could not be started; the type says which side failed.
 */
public class SessionStartException extends Exception {

	public enum ErrorType {
		NETWORK_ERROR, HOST_ERROR, APPLIANCE_ERROR, SERVER_ERROR, UNKNOWN_ERROR
	}

	private final ErrorType errorType;

	public SessionStartException(String message, Throwable cause, ErrorType errorType) {
		super(message, cause);
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}
}
