/*
 * Runs one support session on top of a reconnecting client. It authenticates with a line-based
 * handshake, advertises device capabilities as environment variables, and routes incoming events
 * to system information, special action, input, screen sharing and annotation handlers. init
 * builds the handlers that setupListeners connects, so init has to run first. Once authenticated,
 * it starts storage, the annotation conference and screen sharing; losing authentication stops
 * screen sharing. The ValueItem's label2 decides whether reconnecting is allowed, and ending the
 * session clears it.
 */
package com.lantarex.android.scccommon;

import android.content.Context;
import android.os.Build;

import com.lantarex.android.common.android.client.ClientError;
import com.lantarex.android.common.android.client.ReconnectingClient;
import com.lantarex.android.common.android.screensharing.capture.CaptureControl;
import com.lantarex.android.common.android.screensharing.encoding.BaseEncoder.EncodingType;
import com.lantarex.android.common.android.screensharing.input.BaseInjector;
import com.lantarex.android.common.android.screensharing.input.InputInjector;
import com.lantarex.android.common.android.screensharing.input.InputSender;
import com.lantarex.android.common.android.storage.StorageAccess;
import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ApplianceQuery;
import com.lantarex.android.common.appliance.FlaggedMessage;
import com.lantarex.android.common.appliance.HostAddress;
import com.lantarex.android.common.conference.chat.ChatConferenceContext;
import com.lantarex.android.common.conference.chat.ChatEventBinder;
import com.lantarex.android.common.conference.chat.ChatState;
import com.lantarex.android.common.environment.EnvironmentWatcher;
import com.lantarex.android.common.filesystem.FileRequestHandler;
import com.lantarex.android.common.filesystem.LocalFileHandler;
import com.lantarex.android.protocol.EnvironmentCache;
import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey;
import com.lantarex.android.a.filerequest.ChatEventRegistry;
import com.lantarex.android.a.filerequest.SessionRegistry;
import com.lantarex.android.a.filerequest.ThinEventDispatcher;
import com.lantarex.android.scccommon.item.PlainItem;
import com.lantarex.android.scccommon.item.ValueItem;
import com.lantarex.android.scccommon.session.SessionConfig;
import com.lantarex.android.scccommon.sysinfo.SysInfoProvider;
import com.lantarex.android.scccommon.sysinfo.SysInfoSerializer;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.ComponentFactory;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.signal.Dispatcher;
import com.lantarex.android.signal.FourArgSlot;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.OneArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.ThreeArgSlot;
import com.lantarex.android.signal.TwoArgSlot;
import com.lantarex.android.sortedmap.holder.ValueHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SessionContext extends ReconnectingClient {
    public OneArgSignal<String> terminationReason;
    public OneArgSignal<Boolean> promptStatus;
    protected SysInfoProvider sysInfo;
    protected SpecialActionProvider specialActionProvider;
    private ThinEventDispatcher serviceHandlers;
    /**
     * Set once by endSession, so the termination signal fires at most once.
     */
    private boolean ended;
    /**
     * The last prompt state emitted on promptStatus, kept so that only changes are emitted.
     */
    private boolean hasPrompt;
    /**
     * Read by createSessionConfig to advertise prompt support; true unless setPromptCapable turns
     * it off.
     */
    private boolean promptCapable;
    private SessionRegistry envCommands;
    private StreamController screenSharing;
    private FrameSource commandHandler;
    private FileRequestHandler display;
    private BaseInjector overlay;
    private InputInjector eventRouter;
    private ChatConferenceContext annotationLayer;
    private ChatEventBinder annotationHost;
    private ChatEventRegistry streamHandler;
    /**
     * Maps special action ids to their runnables; a fileRenames event looks up its id here.
     */
    private HashMap<String, Runnable> specialActions;

    public SessionContext(ComponentFactory factory, Context context, HostAddress connectionInfo) {
        super(factory, context, connectionInfo);
        ended = false;
        hasPrompt = false;
        promptCapable = true;
        terminationReason = new OneArgSignal();
        promptStatus = new OneArgSignal();
    }

    @Override
    protected EnvironmentWatcher createAppState(EnvironmentCache environmentCache, Owner owner) {
        return createSessionConfig(environmentCache, owner);
    }

    @Override
    protected void init() {
        super.init();
        // The registry is built first because StreamController takes it; setupListeners later
        // connects to all of these objects.
        this.envCommands = new SessionRegistry(this.log);
        this.serviceHandlers = new ThinEventDispatcher(this.log);
        this.streamHandler = new ChatEventRegistry(this.log);
        this.screenSharing = new StreamController(this.envCommands);
        this.eventRouter = new InputInjector();
        this.commandHandler = new FrameSource();
        // A subclass may set sysInfo or specialActionProvider beforehand; only the missing ones
        // are created here.
        if (this.sysInfo == null) {
            this.sysInfo = new SysInfoProvider(this.context);
        }
        if (this.specialActionProvider == null) {
            this.specialActionProvider = createSpecialActionProvider();
        }
        // The map is filled now so ids resolve even before registerSpecialActions sends the list
        // to the peer.
        this.specialActions = new HashMap();
        for (SpecialActionHandler handler : this.specialActionProvider.getSpecialActions()) {
            this.specialActions.put(handler.getId(), handler.getRunnable());
        }
    }

    public ThinEventDispatcher getServiceHandlers() {
        return this.serviceHandlers;
    }

    public SessionRegistry getEnvCommands() {
        return this.envCommands;
    }

    public FrameSource getCommandHandler() {
        return this.commandHandler;
    }

    public FileRequestHandler getDisplay() {
        return this.display;
    }

    public StreamController getScreenSharing() {
        return this.screenSharing;
    }

    public BaseInjector getOverlay() {
        return this.overlay;
    }

    public ChatConferenceContext getAnnotationLayer() {
        return this.annotationLayer;
    }

    public void setPromptCapable(boolean promptCapable) {
        this.promptCapable = promptCapable;
    }

    @Override
    protected void configure(HostAddress connectionInfo) throws ClientError.ConnectionException {
        ValueItem valueItem;
        try {
            // A PlainItem is completed with a key fetched from the appliance for its host and
            // port, and the resulting ValueItem replaces connectionInfo so later reconnects reuse
            // it.
            if (connectionInfo instanceof PlainItem) {
                PlainItem plainItem = (PlainItem) connectionInfo;
                valueItem = new ValueItem(plainItem.host, plainItem.port, plainItem.label, ApplianceQuery.fetch(this.context, plainItem.getHostPort(), plainItem.value).getGsKey());
                this.connectionInfo = valueItem;
            } else {
                valueItem = (ValueItem) connectionInfo;
            }
        } catch (ApplianceException e2) {
            throw new ClientError.ConnectionException(e2);
        }
        try {
            DataOutputStream dataOutputStream = this.connection.output;
            DataInputStream dataInputStream = this.connection.input;
            String readLine = dataInputStream.readLine();
            Logger.debug(this, "Server version is " + readLine);
            // The version defaults to 1 when the first line is not a number: "abc" keeps 1, while
            // "3" yields 3 and enables the locale line.
            int i = 1;
            try {
                i = Integer.parseInt(readLine);
            } catch (Exception unused) {
                Logger.warn(this, "Server version is not an integer, assuming 1. [" + readLine + "]");
            }
            // Client lines go out in this order: protocol 2, label2 (an empty line if null), the
            // locale only for server version 2 or higher, 0, and then the item's detail.
            dataOutputStream.write("2\n".getBytes("UTF-8"));
            dataOutputStream.write(((valueItem.label2 != null ? valueItem.label2 : "") + "\n").getBytes("UTF-8"));
            if (i >= 2) {
                String localeName = DeviceInfo.getLocaleName();
                Logger.debug(this, "Server supports localization, sending [" + localeName + "]");
                dataOutputStream.write((localeName + "\n").getBytes("UTF-8"));
            }
            dataOutputStream.write("0\n".getBytes("UTF-8"));
            dataOutputStream.write((valueItem.detail + "\n").getBytes("UTF-8"));
            dataOutputStream.flush();
            // A reply starting with "0 " means the session key was accepted
            String reply = dataInputStream.readLine();
            if (reply == null || !reply.startsWith("0 ")) {
                handleAuthResult(new FlaggedMessage(false, "Invalid session key."));
                return;
            }
            // The line after the accepted reply replaces label2, which shouldReconnect later
            // requires to be non-empty.
            valueItem.label2 = dataInputStream.readLine();
            handleAuthResult(new FlaggedMessage(true, ""));
        } catch (IOException e) {
            // An I/O failure is reported as a failed authentication that carries the exception
            // message.
            handleAuthResult(new FlaggedMessage(false, e.getMessage()));
            Logger.errorWithTrace(this, e);
        }
    }

    @Override
    public void attemptConnect() throws Exception {
        // Reconnects with the stored ValueItem only while label2 holds a value; otherwise it
        // throws.
        if (shouldReconnect()) {
            connect(this.connectionInfo);
            return;
        }
        throw new Exception("Invalid reconnect info.");
    }

    @Override
    protected boolean shouldReconnect() {
        // False for a null or empty label2, which is the state endSession leaves.
        return (((ValueItem) getConnectionInfo()).label2 == null || ((ValueItem) getConnectionInfo()).label2.isEmpty()) ? false : true;
    }

    protected String getUserName() {
        return DeviceInfo.getUserName(this.context);
    }

    protected String getComputerName() {
        return DeviceInfo.getHostName();
    }

    protected SessionConfig createSessionConfig(EnvironmentCache environmentCache, Owner owner) {
        // Every value is staged without being sent, and flushPending pushes them together.
        environmentCache.setVariableSending(EnvironmentKey.ENV_FILE_SLASH, "/", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_NLS_NAME, "sdcust", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_OS_TYPE, DeviceInfo.getStaticId(), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_OS_VERSION, DeviceInfo.getAndroidVersion(), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_OS_NAME, DeviceInfo.describeDevice(), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_USER_NAME, getUserName(), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_COMPUTER_NAME, getComputerName(), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_USER_HOST, DeviceInfo.getUserName(this.context), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_NSTV_DEPTH, "", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_NSTV_OVERLAY, DeviceInfo.getDeviceTypeTag(this.context, false), false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_NSTV_AUTOFLUSH, "1", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_STATUS, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_SHELL, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_ELEVATE, "0", false);
        // Prompt support is advertised as 99 or 0, depending on promptCapable at the moment this
        // runs, so setPromptCapable only matters if it is called earlier.
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_PROMPT, this.promptCapable ? "99" : "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_CALLBACK, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_REBOOT, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_ZLIB, "1", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_VIRTUALPOINTER, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_PRIVACY, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_LOCK, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_SECUREPROMPT, "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_POINTERINJECTION, "1", false);
        // Screen sharing support is reported only if the controller already exists when the config
        // is created; updateScreenCapture later overwrites this value.
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_NSTV, getScreenSharing() != null ? "1" : "0", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_NSTV_CONTROL, "1", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_SYSINFO, "1", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_FILE, "1", false);
        environmentCache.setVariableSending(EnvironmentKey.ENV_CAP_WHITEBOARD, "1", false);
        environmentCache.flushPending();
        SessionConfig sessionConfig = new SessionConfig(environmentCache, owner);
        // Toggling the VP9 setting switches the screen sharing encoder: on selects VP9, off
        // selects NSTV.
        sessionConfig.vp9Setting.valueChanged.connect(owner, new TwoArgSlot<Boolean, Boolean>() {
            @Override
            public void call(Boolean onOld, Boolean onNew) {
                SessionContext.this.screenSharing.setEncodingMode(onNew.booleanValue() ? EncodingType.VP9 : EncodingType.NSTV);
            }
        });
        return sessionConfig;
    }

    @Override
    protected void setupListeners(Owner owner) {
        super.setupListeners(owner);
        // The system information handlers run on the direct dispatcher and answer by filling the
        // ValueHolder passed to them.
        this.serviceHandlers.sysInfoCategoriesEvent.connect(owner, new ThreeArgSlot<ByteString, Integer, ValueHolder<byte[]>>() {
            @Override
            public void call(ByteString id, Integer meta, ValueHolder<byte[]> result) {
                result.set(SysInfoSerializer.toBytes(SessionContext.this.sysInfo.buildCategories(meta.intValue())));
            }
        }, Dispatcher.getDirect());
        this.serviceHandlers.sysInfoDataEvent.connect(owner, new ThreeArgSlot<String, ByteString, ValueHolder<String>>() {
            @Override
            public void call(String id, ByteString ignored, ValueHolder<String> result) {
                result.set(SessionContext.this.sysInfo.getData(id));
            }
        }, Dispatcher.getDirect());
        this.serviceHandlers.sysInfoActionEvent.connect(owner, new FourArgSlot<ByteString, String, String, ValueHolder<String>>() {
            @Override
            public void call(ByteString id, String category, String action, ValueHolder<String> result) {
                SysInfoProvider.ActionResult actionResult = SessionContext.this.sysInfo.performAction(category, action);
                // A null result counts as a failure with a generic message. Success is answered
                // with an empty string and failure with the result's message.
                if (actionResult == null) {
                    actionResult = new SysInfoProvider.ActionResult("Unknown error.");
                }
                if (actionResult.isSuccess()) {
                    result.set("");
                } else {
                    result.set(actionResult.message);
                }
            }
        }, Dispatcher.getDirect());
        this.envCommands.fileRenames.connect(owner, new TwoArgSlot<ByteString, String>() {
            @Override
            public void call(ByteString onOld, String onNew) {
                // The event's second argument is treated as a special action id; ids with no
                // registered action are ignored.
                Runnable specialAction = SessionContext.this.specialActions.get(onNew);
                if (specialAction != null) {
                    specialAction.run();
                }
            }
        });
        this.log.quitEvent.connect(owner, new OneArgSlot<String>() {
            @Override
            public void call(String messageKey) {
                // A quit from the peer ends the session with the given message key.
                SessionContext.this.endSession(messageKey);
            }
        });
        this.serviceHandlers.sessionStateEvent.connect(owner, new OneArgSlot<Integer>() {
            @Override
            public void call(Integer count) {
                // Any positive count means a prompt is showing.
                SessionContext.this.updatePromptState(count.intValue() > 0);
            }
        });
        this.screenSharing.bindEvents(owner);
        this.eventRouter.bindInputs(this.envCommands, owner);
        this.commandHandler.bindAnnotationEvents(this.streamHandler, owner);
        this.screenSharing.privacyState.connect(owner, new OneArgSlot<Boolean>() {
            @Override
            public void call(Boolean value) {
                // Privacy on is advertised as 0 and off as 1.
                SessionContext.this.dispatcher.setVariable(EnvironmentKey.ENV_SESSION_SECUREDESKTOP, value.booleanValue() ? "0" : "1");
            }
        }, Dispatcher.getDirect());
    }

    protected void initStorage() {
        // API level 29 is Android 10. If the app targets that level or lower, or the device runs
        // it or lower, storage volumes are accessed directly; otherwise access goes through
        // StorageAccess.
        if (this.context.getApplicationInfo().targetSdkVersion <= 29 || Build.VERSION.SDK_INT <= 29) {
            this.display = new LocalFileHandler(DeviceInfo.getStorageVolumes(this.context), this.eventProtocol, this.messageListeners);
        } else {
            this.display = new StorageAccess(this.context, this.eventProtocol, this.messageListeners);
        }
        // The special action list is sent once storage exists.
        registerSpecialActions();
    }

    @Override
    protected FlaggedMessage createAuthResult(String message) {
        return new FlaggedMessage(false, message);
    }

    @Override
    protected void onAuthenticated() {
        // Storage comes first, then a single annotation conference with an empty id, which
        // annotationHost returns for any id it is asked about; screen sharing starts last.
        initStorage();
        this.annotationLayer = new ChatConferenceContext() {
            ByteString conferenceId = EmptyBytes.EMPTY;

            ChatState chatState = new ChatState(this.conferenceId);

            @Override
            public ChatState getChatState() {
                return this.chatState;
            }

            @Override
            public String getName() {
                return "";
            }
        };
        this.annotationHost = new ChatEventBinder(this.fileProtocol, this.messageListeners) {
            @Override
            protected ChatConferenceContext findConference(ByteString id) {
                return SessionContext.this.annotationLayer;
            }
        };
        this.screenSharing.onSessionReady();
    }

    @Override
    protected void onUnauthenticated() {
        this.screenSharing.stop();
    }

    public void stop() {
        if (isLocalMode()) {
            try {
                // Sends a pre-quit with 60 and then an empty quit instead of disconnecting; write
                // failures are only logged.
                this.log.sendPreControlQuit(Integer.valueOf(60));
                this.log.sendControlQuit("");
            } catch (IOException e) {
                Logger.errorWithTrace(this, e);
            }
        } else {
            disconnect();
        }
    }

    public void updateScreenCapture(CaptureControl pendingCapture) {
        // Hands over the new source, resends the special action list, and advertises screen
        // sharing as 1 when there is a source and 0 when there is none.
        this.screenSharing.setPendingSource(pendingCapture);
        registerSpecialActions();
        if (pendingCapture != null) {
            this.dispatcher.setVariable(EnvironmentKey.ENV_CAP_NSTV, "1");
        } else {
            this.dispatcher.setVariable(EnvironmentKey.ENV_CAP_NSTV, "0");
        }
    }

    private void endSession(String messageKey) {
        // Runs only once: the reason is emitted, then label2 is cleared so shouldReconnect turns
        // false before disconnecting.
        if (!this.ended) {
            this.ended = true;
            this.terminationReason.emitValue(messageKey);
            ((ValueItem) this.connectionInfo).label2 = "";
            disconnect();
        }
    }

    void updatePromptState(boolean prompting) {
        // Emits only on a change, so repeated counts on the same side of zero stay silent.
        if (this.hasPrompt != prompting) {
            this.hasPrompt = prompting;
            this.promptStatus.emitValue(Boolean.valueOf(this.hasPrompt));
        }
    }

    public void updateOverlay(InputSender sender) {
        this.eventRouter.setSender(sender);
        // The overlay tag is recomputed from whether a sender is now set.
        this.dispatcher.setVariable(EnvironmentKey.ENV_NSTV_OVERLAY, DeviceInfo.getDeviceTypeTag(this.context, sender != null));
    }

    private void registerSpecialActions() {
        // Refreshes the id map and sends each action's id, display name and prompt in one list,
        // with the empty ByteString as the first argument.
        List<SessionRegistry.PromptEntry> setup = new ArrayList<>();
        for (SpecialActionHandler handler : this.specialActionProvider.getSpecialActions()) {
            this.specialActions.put(handler.getId(), handler.getRunnable());
            setup.add(new SessionRegistry.PromptEntry(handler.getId(), handler.getDisplayName(), handler.getPrompt()));
        }
        this.envCommands.sendList(EmptyBytes.EMPTY, setup);
    }

    @Override
    protected String getClientType() {
        return "ingredi support desk customer thin";
    }

    protected abstract SpecialActionProvider createSpecialActionProvider();

    /**
     * Local mode keeps the connection open on stop and only tells the appliance; off unless a
     * subclass turns it on.
     */
    protected boolean isLocalMode() {
        return false;
    }
}
