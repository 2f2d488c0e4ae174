package com.lantarex.android.common.android.client;

public abstract class ClientError<ClientServer extends ConnectionClient> {

    /**
     * Takes the cause's message as its own, so callers can turn it directly into an authentication
     * result.
     */
    public static class ConnectionException extends Exception {
        public ConnectionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
