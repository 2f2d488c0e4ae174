package com.lantarex.android.common.session.start;

import android.content.Context;

import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ErrorCode;
import com.lantarex.android.common.appliance.SecureConnector;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.StringMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds a one-line key-value start request and sends it over a new tunnel. Returns the session
 * key from the gateway's reply. Subclasses supply the start method name and any extra parameters.
 */
public abstract class SessionStart {

    private int port;
    private String siteAddress;
    private String companyName;
    private String platform;
    private Context context;

    protected SessionStart(Context context, String siteAddress, int port, String companyName, String platform) {
        this.context = context;
        this.siteAddress = siteAddress;
        this.port = port;
        this.companyName = companyName;
        this.platform = platform;
    }

    private SecureConnector.Tunnel openSocket() throws ApplianceException {
        Logger.debug(this, "Creating socket to host");
        return SecureConnector.openTunnel(context, true, siteAddress, port, companyName, "ingredi general create gateway session");
    }

    public String startSession() throws ApplianceException {

        StringMap startParams = new StringMap();
        startParams.put("start_method", startMethod());
        startParams.put("platform", platform);
        startParams.put("version", "1");
        startParams.put("site_address", siteAddress);
        startParams.put("locale_code", DeviceInfo.getLocaleName());

        // Runs after the common keys are set, so subclass parameters are added last.
        addParams(startParams);

        // The request is fully encoded before the tunnel is opened, so an encoding failure never
        // opens a connection.
        String request = KeyValueCodec.encodeMap(startParams);
        SecureConnector.Tunnel tunnel = openSocket();

        try {
            return readSessionKey(tunnel, request);
        } finally {
            try {
                tunnel.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the session key from the gateway.
     *
     * @param tunnel  already connected tunnel to the appliance
     * @param request start request to send
     * @return session key if successful
     * @throws ApplianceException if something goes wrong...
     */
    protected final String readSessionKey(SecureConnector.Tunnel tunnel, String request) throws ApplianceException {
        try {
            // The request ends with a newline. The reply is read as two newline-terminated lines:
            // a status line, then an encoded key-value map.
            tunnel.output.write((request + "\n").getBytes());
            tunnel.output.flush();
            ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1];
            // Reads one byte at a time so nothing past the newline is consumed. End of stream also
            // stops the loop and leaves a partial or empty line.
            while (tunnel.input.read(buffer) > 0 && buffer[0] != '\n') {
                resultStream.write(buffer);
            }

            String txtResult = resultStream.toString();
            resultStream = new ByteArrayOutputStream();
            while (tunnel.input.read(buffer) > 0 && buffer[0] != '\n') {
                resultStream.write(buffer);
            }
            StringMap response = KeyValueCodec.decodeMap(resultStream.toString());
            // A status starting with "0" means success. Anything else is a failure, including an
            // empty status from a stream that closed early.
            if (txtResult.startsWith("0")) {
                return response.get("gskey");
            } else {
                if (response.get("reason").isEmpty()) {
                    throw new ApplianceException("Invalid session key.");
                } else {
                    throw new ApplianceException(response.get("reason"));
                }
            }
        } catch (IOException ex) {
            // Every I/O failure during the exchange is reported as OLD_APPLIANCE rather than as
            // the underlying error.
            throw new ApplianceException(ErrorCode.OLD_APPLIANCE);
        }
    }

    protected abstract String startMethod();

    protected abstract void addParams(StringMap startParams);
}
