/*
 * Implements the SDK's public session API by turning a session key or an issue id into a session
 * key through the appliance, building a SessionBase subclass fed by the delegate, and relaying
 * core session signals to the delegate. Every slot is connected under the single listeners owner,
 * so one disconnectAll on connection loss or session end drops them together. A start method must
 * succeed before chat, privacy screen or camera calls, because those dereference coreSession.
 * Screen-capture and storage permissions arrive through the prompt and grant methods and are
 * pushed into the live session when one exists.
 */
package com.lantarex.android.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.WindowManager;

import com.lantarex.android.common.android.touch.TouchFactory;
import com.lantarex.android.common.android.screensharing.ScraperSelector;
import com.lantarex.android.common.android.screensharing.capture.ProjectionCapturer;
import com.lantarex.android.common.android.storage.StorageAccess;
import com.lantarex.android.common.appliance.ApplianceException;
import com.lantarex.android.common.appliance.ApplianceQuery;
import com.lantarex.android.common.session.start.IssueStart;
import com.lantarex.android.common.conference.chat.ChatMessage;
import com.lantarex.android.scccommon.SpecialActionProvider;
import com.lantarex.android.scccommon.camera.CameraStreamer;
import com.lantarex.android.scccommon.item.ValueItem;
import com.lantarex.android.signal.FiveArgSlot;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.NoArgSlot;
import com.lantarex.android.signal.OneArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.TwoArgSlot;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.Preferences;
import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;
import com.lantarex.android.sdk.PromptSelection;
import com.lantarex.android.sdk.SessionStartException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation class that provides the public API of the Lantarex SDK.
 */
public class LantarexSessionImpl implements LantarexSession {

	// Core session
	private SessionBase coreSession;
	/**
	 * Active camera stream; non-null only between startCamera and stopCamera, and checked by
	 * swapCamera and enableTorch to tell whether a stream exists.
	 */
	private CameraStreamer camera;

	// SDK-specific fields
	private LantarexSessionDelegate delegate;
	private com.lantarex.android.scccommon.sysinfo.SysInfoProvider sysInfoProvider;
	private SpecialActionProvider specialActionProvider;
	/**
	 * Last activity given to setRunningActivity; openSession attaches it to each new core session,
	 * and startCamera builds the stream on it.
	 */
	private Activity activity;
	private Context context;
	/**
	 * One selector serves both the default projection scraper used for permission prompts and the
	 * best scraper handed to the core session.
	 */
	private ScraperSelector screenSharingManager;
	private String clientId;
	private String host;
	/**
	 * A positive port is appended to the host in startWithSessionKey, e.g. host h and port 443
	 * give h:443; zero or negative leaves the host alone.
	 */
	private int port;
	/**
	 * Single owner of every slot connected here, so disconnecting this owner removes all of them
	 * at once.
	 */
	private final Owner listeners = new Owner();
	/**
	 * Whether the rep is present, as last reported by sessionStateEvent; it lets only transitions
	 * reach the delegate.
	 */
	private boolean repInSession;
	/**
	 * Emitted at the end of a successful openSession to fire sessionDidConnect.
	 */
	private NoArgSignal sessionEvents = new NoArgSignal();

	/**
	 * Constructor used by {@link SessionFactory}
	 *
	 * @param context The application context
	 * @param clientId The SDK client ID
	 * @param siteUrl The SDK site URL
	 * @param port The SDK site port
	 * @param delegate The {@link LantarexSessionDelegate} handling the events for this instance
	 * @param sysInfoProvider Default implementation of a {@link com.lantarex.android.scccommon.sysinfo.SysInfoProvider} for the SDK Sysinfo scanning
	 * @param specialActionProvider Implementation of a {@link com.lantarex.android.scccommon.SpecialActionProvider} that makes calls to the callback methods set by the application
	 */
	public LantarexSessionImpl(
		Context context, String clientId, String siteUrl, int port,
		LantarexSessionDelegate delegate, SysInfoProvider sysInfoProvider, SpecialActionProvider specialActionProvider)
	{
		this.sysInfoProvider = sysInfoProvider;
		this.specialActionProvider = specialActionProvider;
		this.clientId = clientId;
		this.context = context;
		this.host = siteUrl;
		this.port = port;
		this.delegate = delegate;
		Preferences.init(context);
		// The selector is bound to the window service's default display at construction time.
		this.screenSharingManager = new ScraperSelector(context, ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
	}

	@Override
	public boolean isSessionConnected() {
		// False before any start and after endSession, since both leave coreSession null.
		return coreSession != null && coreSession.isConnected();
	}

	@Override
	public boolean isRepInSession() {
		return repInSession;
	}

	@Override
	public void endSession() {

		// Stopping is skipped when no session exists, but both fields are reset either way so a
		// later start begins from no session and no rep.
		if(coreSession != null)
			coreSession.stop();
		coreSession = null;
		repInSession = false;
	}

	@Override
	public void sendChat(String message){

		coreSession.getFileProtocol().sendRequest(message, false, EmptyBytes.DEFAULT_STYLE);
	}	//sendChat

	@Override
	public LantarexSession startWithSessionKey(String sessionKey) throws SessionStartException {

		try {
			// Local copy so the port suffix never changes the stored host.
			String host = this.host;
			if (port > 0)
				host = host + ":" + port;

			// The caller's key is replaced by the key returned by the appliance query, and only
			// that key reaches openSession.
			sessionKey = ApplianceQuery.fetch(context, host, sessionKey).getGsKey();
		}
		catch(ApplianceException e){
			// Network down and timeouts become NETWORK_ERROR, SSL and host problems HOST_ERROR,
			// non or old appliances APPLIANCE_ERROR, server messages SERVER_ERROR, and every other
			// kind UNKNOWN_ERROR.
			switch(e.error){
				case NETWORK_DOWN:
				case TIMED_OUT:
					throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.NETWORK_ERROR);

				case SSL_ERROR:
				case HOST_NOT_FOUND:
				case INVALID_HOST:
					throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.HOST_ERROR);

				case NOT_AN_APPLIANCE:
				case OLD_APPLIANCE:
					throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.APPLIANCE_ERROR);

				case SERVER_MESSAGE:
					throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.SERVER_ERROR);

				default:
					throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.UNKNOWN_ERROR);
			}
		}
		this.openSession(sessionKey);
		return this;
	}	//startWithSessionKey

	@Override
	public LantarexSession startWithIssueId(String issueId) throws SessionStartException {

		String sessionKey = null;
		try {
			// Unlike startWithSessionKey, host and port are passed separately, and the issue id
			// with the client id obtains the session key.
			IssueStart issueSession = new IssueStart(context, host, port, clientId, "thin", issueId);
			sessionKey = issueSession.startSession();
		} 
		catch(ApplianceException e){
			// Same error mapping as startWithSessionKey.
			switch(e.error){
			case NETWORK_DOWN:
			case TIMED_OUT:
				throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.NETWORK_ERROR);

			case SSL_ERROR:
			case HOST_NOT_FOUND:
			case INVALID_HOST:
				throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.HOST_ERROR);

			case NOT_AN_APPLIANCE:
			case OLD_APPLIANCE:
				throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.APPLIANCE_ERROR);

			case SERVER_MESSAGE:
				throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.SERVER_ERROR);

			default:
				throw new SessionStartException(e.getMessage(), e, SessionStartException.ErrorType.UNKNOWN_ERROR);
			}
		}
		this.openSession(sessionKey);
		return this;
	}	//startWithIssueId

	/**
	 * Opens up the session, and sets up listeners for the SessionBase object
	 *
	 * @param sessionKey The session key for the session
	 * @return this instance
	 */
	private LantarexSession openSession(String sessionKey) {
		
		// The session is stored before the auth check, so isSessionConnected and endSession see it
		// even when authentication fails.
		coreSession = createSession(sessionKey);
		// All wiring below happens only when the auth flag is set; otherwise the session is kept
		// but no delegate callback is connected.
		if(coreSession.getAuthResult().flag){
			// Capture starts on the best scraper available now; grantScraperPermission replaces it
			// after a later grant.
			coreSession.updateScreenCapture(screenSharingManager.findBestScraper());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Storage requests are wired only on Android Q or newer and only when the display
				// supports storage access.
				if(coreSession.getDisplay() instanceof StorageAccess){
					StorageAccess storage = (StorageAccess)coreSession.getDisplay();
					storage.permissionRequests.connect(listeners, new OneArgSlot<String>() {
						@Override
						public void call(String uuid) {
							StorageVolume volume = null;
							StorageManager manager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
							List<StorageVolume> volumes = manager.getStorageVolumes();
							// Each volume's description is compared with the requested uuid; when
							// several match the last one wins, and with no match the delegate is
							// not called.
							for(StorageVolume v: volumes){
								if(uuid.equals(v.getDescription(context)))
									volume = v;
							}
							// The delegate gets an open-document-tree intent for that volume,
							// whose result comes back through grantStoragePermission.
							if(volume != null)
								delegate.storagePermissionRequested(volume.createOpenDocumentTreeIntent());
						}
					});
				}
			}
			// Attaches any activity set before the session existed, so capture and injection can
			// use it.
			setRunningActivity(activity);
			registerListeners();

			// Set up the listeners
			coreSession.getEnvCommands().fileRequests.connect(listeners, new TwoArgSlot<ByteString, Boolean>() {
				@Override
				public void call(ByteString repUuid, Boolean isSharing) {
					// The flag alone decides started versus stopped; the rep uuid is ignored.
					if(isSharing)
						delegate.screenSharingStarted();
					else
						delegate.screenSharingStopped();
				}
			});

			coreSession.connectionLost.connect(listeners, new OneArgSlot<Boolean>() {
				@Override
				public void call(Boolean connected) {
					// Only a false value counts as a disconnect, which also drops every slot under
					// listeners, including chat, rep state and camera ones.
					if(!connected){
						delegate.sessionDidDisconnect();
						listeners.disconnectAll();
					}
				}
			});

			coreSession.reconnectingSignal.connect(listeners, new NoArgSlot() {
				@Override
				public void call() {
					delegate.sessionReconnectStart();
				}
			});

			// A normal end reports the same disconnect callback as a lost connection and drops all
			// slots too.
			coreSession.endSignal.connect(listeners, new NoArgSlot() {
				@Override
				public void call() {
					delegate.sessionDidDisconnect();
					listeners.disconnectAll();
				}
			});

			coreSession.reconnectedSignal.connect(listeners, new NoArgSlot() {
				@Override
				public void call() {
					delegate.sessionReconnectSucceeded();
				}
			});

			// Connected last and emitted at once, so sessionDidConnect fires only after every
			// other slot is in place.
			sessionEvents.connect(listeners, new NoArgSlot() {
				@Override
				public void call() {
					delegate.sessionDidConnect();
				}
			});
			sessionEvents.emit();
		}
		return this;
	}

	/**
	 * Creates the core session component
	 *
	 * @param sessionKey The key used to start the session
	 * @return The core session
	 */
	private SessionBase createSession(String sessionKey){

		// The endpoint carries host, port, client id and session key, while the overrides take
		// providers and names from this instance and its delegate.
		return new SessionBase(new TouchFactory(context), context, new ValueItem(host, port, clientId, sessionKey)){

			@Override protected com.lantarex.android.scccommon.sysinfo.SysInfoProvider createSysInfoProvider(){
				return sysInfoProvider;
			}

			@Override protected SpecialActionProvider createSpecialActionProvider(){
				return LantarexSessionImpl.this.specialActionProvider; // not the session's own, still unset field
			}

			// Falls back to the device product name when the delegate returns null.
			@Override protected String getUserName() {
				String result = delegate.getSessionUser();
				if(result != null)
					return result;
				return Build.PRODUCT;
			}

			// Falls back to the literal Android when the delegate returns null.
			@Override protected String getComputerName() {
				String result = delegate.getSessionDevice();
				if(result != null)
					return result;
				return "Android";
			}
		};
	}

	@Override
	public void setRunningActivity(Activity activity) {

		// Kept even without a session so openSession can attach it later.
		this.activity = activity;
		if(coreSession != null)
			coreSession.attachActivity(activity);
	}

	@Override
	public void promptScraperPermission(Activity activity, int requestCode) {

		ProjectionCapturer scraper = screenSharingManager.getDefaultScraper();
		// A request is made unless the default scraper already holds RESULT_OK, so an earlier
		// grant is not asked for again.
		if(!Integer.valueOf(Activity.RESULT_OK).equals(scraper.getResultCode()))
			scraper.requestPermission(activity, requestCode);
	}

	@Override
	public void grantScraperPermission(int resultCode, Intent data) {

		// The default scraper receives the result first, so findBestScraper can choose it once
		// granted.
		screenSharingManager.getDefaultScraper().onPermissionResult(resultCode, data);
		if(coreSession != null)
			coreSession.updateScreenCapture(screenSharingManager.findBestScraper());
	}

	@Override
	public void grantStoragePermission(Intent data) {
		// Ignored below Android Q or without a session; the display is cast to StorageAccess.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && coreSession != null)
			((StorageAccess)coreSession.getDisplay()).onPermissionResult(data);
	}

	private void registerListeners() {

		coreSession.getAnnotationLayer().getChatState().onFlush.connect(listeners, new TwoArgSlot<List<ChatMessage>, Boolean>() {
			@Override
			public void call(List<ChatMessage> messages, Boolean fromHistory) {
				try {
					// History replays are skipped; texts of one live flush are joined with no
					// separator, e.g. hi and there become hithere.
					if(!fromHistory){
						Iterator<ChatMessage> iterator = messages.iterator();
						StringBuilder buff = new StringBuilder();
						while(iterator.hasNext())
							buff.append(iterator.next().getText());
						delegate.didReceiveChatMessage(buff.toString());
					}
				}
				catch(Exception e){
					// Exceptions, including from the delegate, are logged and not rethrown to the
					// signal.
					Logger.errorWithTrace(this, e);
				}
			}
		});

		coreSession.getServiceHandlers().sessionStateEvent.connect(listeners, new OneArgSlot<Integer>() {
			@Override public void call(Integer state) {
				try {
					// 1: rep is in the session, 0: rep is not in the session
					if (state.intValue() == 1) {
						// A 1 fires repDidConnect only when the rep was absent, and a 0 fires
						// repDidDisconnect only when present; other values leave the flag
						// unchanged.
						if(!repInSession)
							delegate.repDidConnect();
						repInSession = true;
					}
					else if (state.intValue() == 0) {
						if(repInSession)
							delegate.repDidDisconnect();
						repInSession = false;
					}
				} catch (Exception e) {
					Logger.errorWithTrace(this, e);
				}
			}
		});

		coreSession.getServiceHandlers().showPromptEvent.connect(listeners, new FiveArgSlot<String, Integer, Integer, List<String>, Integer>() {
			@Override public void call(final String message, Integer promptType, Integer timeout, List<String> options, final Integer promptId) {
				// Timeout is not forwarded; the selection callback answers by sending the chosen
				// index under the prompt id.
				delegate.showPrompt(message, options, promptType, new PromptSelection() {
					@Override public void buttonSelected(int index) {
						try {
							coreSession.getServiceHandlers().sendInt(promptId, index);
						} catch (IOException e) {
							Logger.errorWithTrace(this, e);
						}
					}
				});
			}
		});

		coreSession.getServiceHandlers().openUrlEvent.connect(listeners, new OneArgSlot<String>() {
			@Override
			public void call(String url) {
				delegate.didReceiveUrlPush(url);
			}
		});
	}

	@Override
	public void startCamera(LantarexInsightView textureView, int cameraId) throws Exception {

		// A second start is ignored with a warning instead of replacing the stream.
		if(camera != null){
			Logger.warn(this, "Camera stream already active, use swapCamera() instead.");
			return;
		}
		// The stream uses the last running activity and the current core session.
		camera = new CameraStreamer(activity, textureView, cameraId, coreSession);
		camera.previewStartTrigger.connect(listeners, new NoArgSlot() {
			@Override
			public void call() {
				delegate.annotationsStarted();
			}
		});
		camera.previewStopTrigger.connect(listeners, new NoArgSlot() {
			@Override
			public void call() {
				delegate.annotationsEnded();
			}
		});
	}

	@Override
	public void stopCamera() {

		if(camera != null){
			// Only this stream's two triggers are disconnected from listeners, leaving session
			// slots in place.
			camera.reset();
			camera.previewStartTrigger.disconnect(listeners);
			camera.previewStopTrigger.disconnect(listeners);
			camera = null;
		}
	}

	@Override
	public void swapCamera(int cameraId) throws Exception {

		// Unlike startCamera, a wrong state here throws instead of warning.
		if(camera == null)
			throw new Exception("No camera stream is currently active, use startCamera() instead.");
		camera.switchCamera(cameraId);
	}

	@Override
	public boolean enableTorch(boolean enable) {

		// Returns the stream's torch result, or false with a warning when no stream exists.
		if(camera != null)
			return camera.setTorch(enable);
		else
			Logger.warn(this, "Torch not enabled, no Insight stream is active.");
		return false;
	}

	@Override
	public void setPrivacyScreen(boolean enable) {
		// Requires a started session.
		coreSession.getScreenSharing().setPrivacyScreen(enable);
	}
}
