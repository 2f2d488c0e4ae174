package com.lantarex.android.common.android.client;

import android.content.Context;

import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.FlaggedMessage;
import com.lantarex.android.common.appliance.HostAddress;
import com.lantarex.android.common.appliance.SecureConnector;
import com.lantarex.android.common.environment.EnvironmentWatcher;
import com.lantarex.android.protocol.EnvironmentCache;
import com.lantarex.android.protocol.EnvironmentControl;
import com.lantarex.android.protocol.Message2;
import com.lantarex.android.protocol.MessageReader;
import com.lantarex.android.protocol.MessageWriter;
import com.lantarex.android.protocol.MessageWriterSink;
import com.lantarex.android.sortedmap.ComponentFactory;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.Dispatcher;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.NoArgSlot;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.OneArgSlot;
import com.lantarex.android.signal.Owner;

import java.io.IOException;
import java.net.Socket;

/*
 * Generic connection supervisor class, should start up and represent the connection and supply the app with
 * a quick and standard way of doing stuff on the connection.
 */
public abstract class ConnectionClient<AppEnvironment extends EnvironmentWatcher> {

    public final OneArgSignal<Boolean> connectionLost = new OneArgSignal<>();
    public final NoArgSignal endSignal = new NoArgSignal();
    protected final Owner messageListeners = new Owner();
    protected final Owner shutdownListeners = new Owner();
    protected final EnvironmentControl log;
    protected AppEnvironment appState;
    protected FlaggedMessage authResult;
    protected MessageReader channel;
    protected MessageWriter sender;
    protected HostAddress connectionInfo;
    protected SecureConnector.Tunnel connection;
    protected Context context;
    protected final EnvironmentCache dispatcher;
    protected ComponentFactory appliance;


    /**
     * Order matters: log and dispatcher exist before init, and init runs before connect. A failed
     * connect does not throw from here. It leaves authResult set from createAuthResult, so callers
     * check getAuthResult instead.
     */
    public ConnectionClient(ComponentFactory appliance, Context context, HostAddress connectionInfo) {
        this.context = context;
        this.appliance = appliance;
        log = new EnvironmentControl();
        dispatcher = new EnvironmentCache(log);
        // Runs inside this constructor, before any subclass constructor body or field initializer.
        init();
        try {
            connect(connectionInfo);
        } catch (ClientError.ConnectionException ex) {
            Logger.errorWithTrace(this, ex);
            cleanup();
            authResult = createAuthResult(ex.getMessage());
        }
    }

    public boolean isConnected() {
        // Socket.isConnected stays true after the socket is closed, so this relies on cleanup
        // setting connection to null.
        return connection != null && connection.socket.isConnected();
    }

    public HostAddress getConnectionInfo() {
        return connectionInfo;
    }

    public FlaggedMessage getAuthResult() {
        return authResult;
    }

    public EnvironmentCache getDispatcher() {
        return dispatcher;
    }
    /*
     * Abstract Methods
     */

    /**
     * Get a clientType identifying the type of client connecting to the gateway.
     *
     * @return The client type.
     */
    protected abstract String getClientType();

    /**
     * Connects to the appliance with the provided info.
     *
     * @param sv the info required to connect to a appliance.
     * @throws ClientError.ConnectionException if the connection fails.
     */
    protected void connect(HostAddress sv) throws ClientError.ConnectionException {
        // An existing connection is ended as a deliberate disconnect first. If an auth result
        // exists, that can emit connectionLost(false) and endSignal.
        if (isConnected()) {
            handleDisconnect(false);
        }
        Logger.debug(this, "Connecting to " + sv.host + ":" + sv.port + " with company " + sv.label);
        // Sets connection. A failure throws before connectionInfo, reader or writer change.
        openSocket(sv.host, sv.port, sv.label, getClientType());

        connectionInfo = sv;
        channel = new MessageReader(connection.input);
        // These slots are owned by messageListeners, so every cleanup disconnects them.
        channel.messages.connect(messageListeners, new OneArgSlot<Message2>() {
            @Override
            public void call(Message2 e) {
                // Messages without a recognised type are logged and dropped.
                if (e.getType() != null) {
                    log.handleMessage(e);
                } else {
                    Logger.warn(this, "Dropping message due to unrecognized type.");
                }
            }
        }, Dispatcher.getDirect());

        channel.errorSignal.connect(messageListeners, new NoArgSlot() {
            public void call() {
                Logger.error("eventLostConnection", "Lost connection to appliance, cleaning up.");
                // A read error counts as an unexpected loss, so handleDisconnect passes true and a
                // reconnecting subclass may retry.
                handleDisconnect(true);
            }
        }, Dispatcher.getDirect());

        sender = new MessageWriter(connection.output);
        // Null means authentication is still pending. handleDisconnect uses this to choose between
        // its two end paths.
        authResult = null;
        // Runs last, once the tunnel, reader and writer exist. It may still throw
        // ConnectionException with the tunnel already open.
        configure(sv);
    }

    protected void openSocket(String host, int port, String label, String attributes) throws ClientError.ConnectionException {
        try {
            connection = SecureConnector.openTunnel(context, true, host, port, label, attributes);
        } catch (ApplianceException ex) {
            throw new ClientError.ConnectionException(ex);
        }
    }


    /**
     * Check for errors in authentication result.
     *
     * @param result authentication result
     */
    protected final void handleAuthResult(FlaggedMessage result) {
        // On failure the connection is torn down and the subclass resets. On success, post-auth
        // slots go on messageListeners, so the next cleanup removes them. Either way, one thread
        // waiting on this object is woken.
        authResult = result;
        if (!authResult.flag) {
            Logger.debug(this, "Authentication failed: " + result.message);
            cleanup();
            onUnauthenticated();
        } else {
            startProtocol();
            onAuthenticated();
            setupListeners(messageListeners);
        }
        notifyWaiters();
    }

    public void disconnect() {
        handleDisconnect(false);
    }

    /**
     * Cleans up after the connection ends.
     */
    public void handleDisconnect(boolean reconnection) {
        Logger.debug(this, "Connection " + (reconnection ? "lost." : "ended."));
        cleanup();
        // A loss before any auth result only wakes waiters. Neither connectionLost nor endSignal
        // is emitted.
        if (authResult == null) {
            authResult = new FlaggedMessage(false, "Connection ended while authenticating.");
            notifyWaiters();
        } else {
            authResult = new FlaggedMessage(false, "Connection ended after authenticating.");
            onUnauthenticated();
            // Emitted while shutdownListeners are still connected, so a reconnect slot sees it. On
            // a deliberate end those slots are then dropped and the client ends.
            connectionLost.emitValue(reconnection);
            if (!reconnection) {
                Logger.debug(this, "Ending server.");
                shutdownListeners.disconnectAll();
                endSignal.emit();
            }
        }
    }

    /*
     * Helper Methods
     */

    /**
     * Cleans up all the signal slots and stops all pending events.
     */
    protected final void cleanup() {
        Logger.debug(this, "Cleaning up.");
        messageListeners.disconnectAll();
        if (channel != null) {
            channel.setStopRequested(true);
        }
        if (sender != null) {
            sender.setStopped(true);
        }
        if (connection != null) {
            // Kept in a local because connection is cleared right after. The close happens off the
            // calling thread.
            final Socket socket = connection.socket;
            new Thread() {
                public void run() {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger.errorWithTrace(this, e);
                    }
                }
            }.start();
            connection = null;
        }

        dispatcher.reset();
        channel = null;
        sender = null;
    }

    /**
     * Notifies any threads waiting for us.
     */
    protected final void notifyWaiters() {
        // notify wakes a single waiting thread only.
        synchronized (this) {
            notify();
        }
    }

    /**
     * Starts the channel and the sender and creates application.
     */
    protected void startProtocol() {
        Logger.debug(this, "Starting protocol.");
        // Needs sender and channel from connect. Outgoing messages reach the writer only after
        // this link is made.
        log.outbox.connect(messageListeners, new MessageWriterSink(sender), Dispatcher.getDirect());
        channel.start();
        sender.start();

        appState = createAppState(dispatcher, messageListeners);
        try {
            log.populateEnvironment(dispatcher);
        } catch (java.io.IOException e) {
            // An IOException while populating the environment is logged and ignored. The protocol
            // keeps running.
            Logger.error(this, "Ignoring exception thrown during start protocol: " + e.getMessage());
        }
    }

    /*
     * Abstract methods
     */

    /**
     * Creates a proper authentication result according to context.
     *
     * @param reason failure reason
     * @return authentication result
     */
    protected abstract FlaggedMessage createAuthResult(String reason);

    protected abstract AppEnvironment createAppState(EnvironmentCache dispatcher, Owner listeners);

    /**
     * Sets up slots on connected and authenticated clients.
     * Most likely on messageListeners owner
     */
    protected abstract void setupListeners(Owner listenerOwner);

    /**
     * Sets up the configurable parameters of the client.
     *
     * @param sv Options specific to the client type.
     */
    protected abstract void configure(HostAddress sv)
            throws ClientError.ConnectionException;

    protected abstract void init();

    /**
     * Called after successful authentication.
     */
    protected abstract void onAuthenticated();

    /**
     * Tries to reset application as much as possible.
     */
    protected abstract void onUnauthenticated();

}
