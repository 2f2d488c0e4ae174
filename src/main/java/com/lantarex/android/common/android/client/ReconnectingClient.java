package com.lantarex.android.common.android.client;

import android.content.Context;
import android.os.SystemClock;

import com.lantarex.android.common.appliance.HostAddress;
import com.lantarex.android.common.environment.EnvironmentWatcher;
import com.lantarex.android.a.filerequest.FileRequestHandler;
import com.lantarex.android.a.filerequest.RequestSender;
import com.lantarex.android.sortedmap.ComponentFactory;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.OneArgSlot;
import com.lantarex.android.signal.Owner;

/**
 * Client that retries the connection on a background thread after a loss caused by an error. It
 * reports the outcome through reconnecting, reconnected, failed and end signals.
 */
public abstract class ReconnectingClient<AppEnvironment extends EnvironmentWatcher> extends ConnectionClient<AppEnvironment> {

    public final NoArgSignal reconnectingSignal = new NoArgSignal();
    public final NoArgSignal reconnectedSignal = new NoArgSignal();
    public final NoArgSignal failedSignal = new NoArgSignal();
    private Thread reconnectThread;
    protected RequestSender fileProtocol;
    protected FileRequestHandler eventProtocol;

    public ReconnectingClient(ComponentFactory appliance, Context context, HostAddress host) {
        super(appliance, context, host);
    }

    @Override
    protected void init() {
        // Called from the ConnectionClient constructor, before this class's constructor body and
        // field initializers have run.
        fileProtocol = new RequestSender(log);
        eventProtocol = new FileRequestHandler(log);
    }

    @Override
    protected void setupListeners(Owner listenerOwner) {
        // Registered on shutdownListeners, which cleanup does not disconnect. It is only dropped
        // by a deliberate end in handleDisconnect.
        connectionLost.connect(shutdownListeners, new OneArgSlot<Boolean>() {
            @Override
            public void call(Boolean error) {
                // A deliberate disconnect emits false and never starts a reconnect.
                if (!error) {
                    return;
                }
                if (!shouldReconnect()) {
                    Logger.debug("ReconnectThread", "Unable to reconnect.");
                    failedSignal.emit();
                    endSignal.emit();
                    return;
                }
                // Only one reconnect thread runs at a time. A loss reported while one is alive is
                // ignored.
                if (reconnectThread != null && reconnectThread.isAlive()) {
                    return;
                }

                reconnectingSignal.emit();

                // Start a thread that will attempt to reconnect
                reconnectThread = new Thread("ReconnectThread") {
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        // The window is checked before the 3 s sleep. With a 30 s window that
                        // allows roughly ten attempts, and the last attempt can start a little
                        // after 30 s.
                        while (shouldReconnect() && System.currentTimeMillis() - startTime < 30000) {
                            SystemClock.sleep(3000);
                            try {
                                Logger.info("ReconnectThread", "Attempting to reconnect.");
                                attemptConnect();
                                if (!authResult.flag) {
                                    failedSignal.emit();
                                } else {
                                    reconnectedSignal.emit();
                                }
                                // Any attempt that returns without throwing ends the loop, whether
                                // authentication succeeded or failed.
                                break;
                            } catch (Exception ex) {
                                Logger.infoWithTrace(getName(), ex);
                                // Log and keep the error; the connection may be retried.
                                authResult = createAuthResult(ex.getMessage());
                            }
                        }
                        // Also reached when the window expires or shouldReconnect turns false.
                        // Without a live connection the client is finished.
                        if (!isConnected()) {
                            failedSignal.emit();
                            endSignal.emit();
                        }
                        // Clearing the field lets a later loss start a new thread.
                        reconnectThread = null;
                    }
                };
                reconnectThread.start();
            }
        });
    }

    /**
     * Should reconnect flag.
     *
     * @return should attempt to reconnect and continue in its work?
     */
    protected abstract boolean shouldReconnect();

    /**
     * Attempts to connect again.
     *
     * @throws Exception if could not connect
     */
    protected abstract void attemptConnect() throws Exception;

    public RequestSender getFileProtocol() {
        return fileProtocol;
    }
}
