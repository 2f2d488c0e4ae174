package com.lantarex.android.common.appliance;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class SecureConnector {
    /**
     * The tag for this class.
     */
    private static final String TAG = "d";

    private SecureConnector() {
    }

    private static void closeQuietly(final Socket socket) {
        try {
            socket.close();
        } catch (final IOException e) {
            Logger.errorWithTrace(TAG, e);
        }
    }

    public static HttpsURLConnection openSecureConnection(final String urlString) throws IOException {
        return (HttpsURLConnection) openConnection2(urlString);
    }

    public static HttpURLConnection openConnection2(final String urlString) throws IOException {
        final URL url = new URL(urlString);
        final URLConnection urlConnection = url.openConnection();
        urlConnection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
        return (HttpURLConnection) urlConnection;
    }

    /**
     * Opens a Network Socket SSL tunnel connection to the appliance. The socket is checked against the hostname.
     *
     * @param context     The context.
     * @param sslValidate Whether the Secured Socket Layer certificate should be judged or not.
     * @param hostname    The hostname of the appliance.
     * @param port        The port of the appliance and port to connect on.
     * @param token       The token sent in the GET handshake.
     * @param protocol    The protocol to upgrade to.
     *
     * @return The opened tunnel, including the input and output streams for sending data through.
     *
     * @throws ApplianceException Errors that occur that would deem the attempt a failure. If an exception is not thrown, then the tunnel succeeded.
     */
    public static Tunnel openTunnel(final Context context, final boolean sslValidate, final String hostname, final int port, final String token, final String protocol) throws ApplianceException {
        Logger.debug(TAG, "Opening SSL socket to appliance.");
        Tunnel tunnel = new Tunnel();

        // Setup SSL factory
        SSLCertificateSocketFactory sslFactory;
        if (!sslValidate) {
            Logger.warn(TAG, "SSL Validation is turned OFF.");
            sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getInsecure(5000, new SSLSessionCache(context));
        } else {
            Logger.info(TAG, "SSL Validation is turned ON.");
            sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(5000, new SSLSessionCache(context));
        }

        // Prepare the address port and hostname
        final InetSocketAddress inetSocketAddress = new InetSocketAddress(hostname, port);

        // Verify if there is no address
        if (inetSocketAddress.isUnresolved()) {
            throw new ApplianceException(ErrorCode.HOST_NOT_FOUND);
        }

        SSLSocket socket;
        try {
            final Socket createSocket = sslFactory.createSocket();
            socket = (SSLSocket) createSocket;
            socket.setSoTimeout(30000);
        } catch (final IOException e) {
            // If unable to create socket, throw a cleaner ApplianceException
            Logger.errorWithTrace(TAG, e);
            throw new ApplianceException(ErrorCode.UNKNOWN);
        }

        // Ensure that all the supported protocols are enabled on this socket.
        socket.setEnabledProtocols(socket.getSupportedProtocols());

        // Open up the socket
        try {
            socket.connect(inetSocketAddress, 3000);

            // Ensure that the connection is bridged, otherwise bail out
            if (!socket.isConnected()) {
                throw new IOException("Connection failed.");
            }
        } catch (final IOException e) {
            // If unable to connect, the host is wrong or does not want to connect throw a cleaner ApplianceException
            Logger.errorWithTrace(TAG, e);
            closeQuietly(socket);
            throw new ApplianceException(ErrorCode.TIMED_OUT);
        }

        // Verify the certificate matches the hostname of the appliance.
        final SSLSession session = socket.getSession();
        final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

        if (!verifier.verify(hostname, session)) {
            closeQuietly(socket);
            throw new ApplianceException(ErrorCode.SSL_ERROR);
        }

        tunnel.socket = socket;

        // Obtain the input and output streams on the opened socket
        String response;
        try {
            tunnel.input = new DataInputStream(tunnel.socket.getInputStream());
            tunnel.output = new DataOutputStream(tunnel.socket.getOutputStream());

            // Format the request for an appliance using the HTTP CONNECT handshake.
            String request = "CONNECT /ns HTTP/1.1" + "\r\n";
            request += "Host: " + hostname + "\r\n";
            request += "Connection: Upgrade" + "\r\n";
            request += "Upgrade: " + protocol + "\r\n";
            request += "\r\n";

            // Send the request
            tunnel.output.write(request.getBytes());
            tunnel.output.flush();

            // Read the response
            StringBuilder sb = new StringBuilder();
            while (!sb.toString().endsWith("\r\n\r\n")) {
                sb.append((char) tunnel.input.readByte());
            }
            response = sb.toString();

            // Read off and throw away any bytes in the response
            if (response.contains("Content-Length: ")) {
                int start = response.indexOf("Content-Length: ") + 16;
                int end = response.indexOf("\r\n", start);
                String bytes = response.substring(start, end);
                tunnel.input.skip(Long.parseLong(bytes));
            }
        } catch (final SocketTimeoutException e) {
            Logger.errorWithTrace(TAG, e);
            closeQuietly(socket);
            throw new ApplianceException(ErrorCode.TIMED_OUT);
        } catch (final IOException e) {
            Logger.errorWithTrace(TAG, e);
            closeQuietly(socket);
            throw new ApplianceException(ErrorCode.UNKNOWN);
        }

        // 101 Switching Protocols
        if (response.substring(9, 12).equals("101")) {
            Logger.info(TAG, "Successful CONNECT handshake.");
        } else {
            Logger.info(TAG, "Failed CONNECT handshake, falling back to GET handshake...");

            // Reconnect using the GET handshake
            try {
                tunnel.socket.close();

                try {
                    final Socket createSocket = sslFactory.createSocket();
                    socket = (SSLSocket) createSocket;
                    socket.setSoTimeout(30000);
                } catch (final IOException e) {
                    // If unable to create socket, throw a cleaner ApplianceException
                    Logger.errorWithTrace(TAG, e);
                    throw new ApplianceException(ErrorCode.UNKNOWN);
                }

                // Ensure that all the supported protocols are enabled on this socket.
                socket.setEnabledProtocols(socket.getSupportedProtocols());

                // Open up the socket
                try {
                    socket.connect(inetSocketAddress, 3000);

                    // Ensure that the connection is bridged, otherwise bail out
                    if (!socket.isConnected()) {
                        throw new IOException("Connection failed.");
                    }
                } catch (final IOException e) {
                    // If unable to connect, the host is wrong or does not want to connect throw a cleaner ApplianceException
                    Logger.errorWithTrace(TAG, e);
                    closeQuietly(socket);
                    throw new ApplianceException(ErrorCode.TIMED_OUT);
                }

                // Verify the certificate matches the hostname of the appliance.
                if (!verifier.verify(hostname, socket.getSession())) {
                    closeQuietly(socket);
                    throw new ApplianceException(ErrorCode.SSL_ERROR);
                }

                // Obtain the input and output streams on the opened socket
                tunnel.socket = socket;
                tunnel.input = new DataInputStream(tunnel.socket.getInputStream());
                tunnel.output = new DataOutputStream(tunnel.socket.getOutputStream());

                // Format the request for an appliance using the raw GET handshake.
                String request = "GET /ns HTTP/1.1\r\n";
                request += "\r\n";
                request += "NS01" + token + "\n";
                request += protocol + "\n";

                // Send the request
                tunnel.output.write(request.getBytes());
                tunnel.output.flush();

                // Read the response
                StringBuilder sb = new StringBuilder();
                while (!sb.toString().endsWith("\n")) {
                    sb.append((char) tunnel.input.readByte());
                }
                response = sb.toString();

                if (response.length() <= 1 || !response.substring(0, 2).equals("0 ")) {
                    Logger.error(TAG, "Failed GET handshake.");
                    closeQuietly(socket);
                    throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
                }

                Logger.info(TAG, "Successful GET handshake.");
            } catch (final SocketTimeoutException e) {
                Logger.errorWithTrace(TAG, e);
                closeQuietly(socket);
                throw new ApplianceException(ErrorCode.TIMED_OUT);
            } catch (final IOException e) {
                Logger.errorWithTrace(TAG, e);
                closeQuietly(socket);
                throw new ApplianceException(ErrorCode.UNKNOWN);
            }
        }

        try {
            socket.setSoTimeout(0);
        } catch (final SocketException e) {
            Logger.errorWithTrace(TAG, e);
            closeQuietly(socket);
            throw new ApplianceException(ErrorCode.UNKNOWN);
        }

        return tunnel;
    }

    /**
     * Represents an opened tunnel connection to a server.
     */
    public static class Tunnel {
        public DataInputStream input;

        public DataOutputStream output;

        public Socket socket;
    }
}
