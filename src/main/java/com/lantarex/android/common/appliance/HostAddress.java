package com.lantarex.android.common.appliance;

/**
 * Immutable class for hostname with optional port.
 */
public class HostAddress {
    /**
     * Host name.
     */
    public final String host;

    /**
     * Port; only used when positive.
     */
    public final int port;

    /**
     * Descriptive name of host.
     */
    public final String label;

    /**
     * Construct host-address.
     * 
     * @param host name.
     * @param port port.
     * @param label human readable description.
     */
    public HostAddress(String host, int port, String label) {
        this.host = host;
        this.port = port;
        this.label = label;
    }

    public String getHostPort() {
        if (port > 0) {
            return host + ":" + String.valueOf(port);
        } else {
            return host;
        }
    }
}
