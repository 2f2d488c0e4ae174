/*
 * Fetches an appliance's configuration over HTTPS and wraps the payload in a ConfigStore. fetch
 * builds the submit-access-key URL from the host and key, then hands it to requestInfo with the
 * device locale. requestInfo checks connectivity, opens and connects the connection, reads the
 * whole body, checks its status line and returns the payload. Each failure stage maps to its own
 * ErrorCode, thrown as an ApplianceException.
 */
package com.lantarex.android.common.appliance;

import android.content.Context;

import com.lantarex.android.common.conference.config.ConfigStore;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Queries an appliance over HTTPS for its configuration.
 */
public class ApplianceQuery {
    private static final String TAG = "c";

    public static ConfigStore fetch(Context context, String hostAddress, String accessKey) throws ApplianceException {
        // The key is URL-encoded into the endpoint, and the locale lets the appliance localize its
        // error messages.
        String info = requestInfo(context, ApplianceUrl.submitAccessKeyUrl(hostAddress, accessKey), DeviceInfo.getLocaleName());
        return new ConfigStore(info);
    }

    private static String requestInfo(final Context context, final ApplianceUrl url, final String localeName) throws ApplianceException {
        final String tag = ApplianceQuery.TAG;

        // Test the network first.
        Logger.debug(tag, "Testing network.");

        // Checking connectivity first means an offline device reports NETWORK_DOWN rather than a
        // misleading host error.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new ApplianceException(ErrorCode.NETWORK_DOWN);
        }

        // All HTTP operations should be wrapped between connect/disconnect
        HttpsURLConnection conn = null;
        // Setup and connect sit apart from reading, so failures here map to host-level codes and
        // failures while reading map to NOT_AN_APPLIANCE.
        try {
            Logger.debug(tag, "Creating https connection.");
            final String urlString = url.getUrl().trim();

            // Does the URL check out
            final URI uri = new URI(urlString);

            // Connect
            conn = SecureConnector.openSecureConnection(urlString);

            // Set the locale of the user for localized error codes and messages
            if (localeName != null && localeName.length() > 0) {
                conn.setRequestProperty("Accept-Language", localeName);
            }

            // Connect and read each wait at most 5000 ms. A connect timeout reports TIMED_OUT, but
            // a read timeout reaches the second catch as NOT_AN_APPLIANCE.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            Logger.debug(tag, "Downloading appliance information.");
            conn.connect();

        } catch (URISyntaxException e) {
            Logger.error(ApplianceQuery.TAG, "URISyntaxException: " + e.getMessage());
            throw new ApplianceException(ErrorCode.INVALID_HOST);
        } catch (MalformedURLException e) {
            Logger.error(ApplianceQuery.TAG, "MalformedURLException: " + e.getMessage());
            throw new ApplianceException(ErrorCode.INVALID_HOST);
        } catch (SocketTimeoutException e) {
            // Caught separately from its IOException superclass so that timeouts report TIMED_OUT
            // instead of HOST_NOT_FOUND.
            Logger.error(ApplianceQuery.TAG, "SocketTimeoutException: " + e.getMessage());
            throw new ApplianceException(ErrorCode.TIMED_OUT);
        } catch (IOException e) {
            Logger.error(ApplianceQuery.TAG, "I/O Exception, assuming bad host: " + e.getMessage());
            throw new ApplianceException(ErrorCode.HOST_NOT_FOUND);
        }

        try {
            // Get the result bytes into a string.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final StringBuilder builder = new StringBuilder();

            // Reads in 8192-char chunks until read returns -1 at end of stream. A zero-length read
            // appends nothing.
            final char[] buf = new char[8 * 1024];
            int read = 0;
            while (read >= 0) {
                read = reader.read(buf, 0, buf.length);
                if (read > 0) {
                    builder.append(buf, 0, read);
                }
            }
            final String response = builder.toString();
            Logger.debug(tag, "Received: " + response);

            // Parse the result and ensure that it is in the correct format:
            // a status line followed by the payload.
            final String[] split = response.split("\n", 2);
            // For example, "0 Successful\nkey=value" splits into the status "0 Successful" and the
            // payload "key=value". The limit of 2 keeps later newlines inside the payload. A body
            // with no newline yields one element.
            if (split.length != 2) {
                Logger.error(tag, "Not enough data!");
                throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
            }

            // A "1 " status means the appliance rejected the request, and the payload is its
            // message, which becomes a SERVER_MESSAGE exception.
            if (split[0].startsWith("1 ")) {
                throw new ApplianceException(split[1]);
            } else if (!split[0].equals("0 Successful")) {
                Logger.error(tag, "Determined this host is not an appliance.");
                throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
            }

            Logger.info(tag, "Successful query!");
            return split[1];
        } catch (IOException e) {
            // Any failure while reading, including a read timeout, is reported as
            // NOT_AN_APPLIANCE.
            Logger.error(TAG, "Catch all exception determined that this host is not an appliance. " + e.getMessage());
            throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
        } finally {
            // conn is set here because every failure before its assignment throws out of the first
            // try. The disconnect runs on success and on each exception.
            conn.disconnect();
        }
    }
}
