package com.lantarex.android.scccommon;

import com.lantarex.android.a.filerequest.SessionRegistry;
import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.common.android.screensharing.capture.CaptureControl;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.common.android.screensharing.encoding.BaseEncoder;
import com.lantarex.android.common.android.screensharing.encoding.NstvEncoder;
import com.lantarex.android.common.android.screensharing.encoding.Vp9Encoder;
import com.lantarex.android.protocol.ProtocolConstants.ScreenFormat;
import com.lantarex.android.signal.OneArgSignal;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.TwoArgSlot;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;

/**
 * Runs capture and encoding on its own "ScraperLoop" thread. Other threads ask for frames through
 * requestUpdate and wake the loop by notifying lock.
 */
public class StreamController implements Runnable {
    private CaptureControl captureSource;
    private CaptureControl pendingSource;
    private boolean stopRequested;
    private boolean updatePending;
    private boolean loopStarted;
    private boolean fullFrame;
    private BaseEncoder encoder;
    private Thread thread;
    private CaptureSource frameSink;
    public OneArgSignal<Boolean> privacyState = new OneArgSignal<>();
    private final Object lock = new Object();
    private boolean incrementalUpdates = true;
    private boolean lastCanScrape = true;
    private boolean privacyScreen = false;
    private FrameConfig frame = new FrameConfig();
    private ScreenFormat screenFormat;
    private ByteString session;

    private SessionRegistry owner;

    public StreamController(SessionRegistry client) {
        screenFormat = ScreenFormat.thinScreenFormat16z;
        session = EmptyBytes.EMPTY;
        owner = client;
    }

    public void bindEvents(Owner w) {
        owner.fileRequests.connect(w, new TwoArgSlot<ByteString, Boolean>() {
            @Override
            public void call(ByteString byteString, Boolean aBoolean) {
                onStreamToggle(aBoolean);
            }
        });
        owner.fileWrites.connect(w, new TwoArgSlot<Boolean, ByteString>() {
            @Override
            public void call(Boolean incremental, ByteString byteString) {
                requestUpdate(incremental);
            }
        });
        owner.fileReads.connect(w, new TwoArgSlot<ScreenFormat, ByteString>() {
            @Override
            public void call(ScreenFormat screenFormat, ByteString byteString) {
                // OR-ing in the compressed flag's code means every format received here is stored
                // with compression set, whatever code came in.
                setScreenFormat(ScreenFormat.fromCode(screenFormat.getCode() | ScreenFormat.thinScreenFormatCompressed.getCode()));
            }
        });
    }

    public void setEncodingMode(BaseEncoder.EncodingType type) {
        selectEncoder(type);
    }

    public void setPendingSource(CaptureControl source) {
        pendingSource = source;
        // Only the first source is switched in right away. Later ones wait until the loop thread
        // picks them up before its next capture.
        if(captureSource == null) {
            // Apply immediately.
            switchSource();
        }
    }

    public CaptureControl getCaptureSource() {
        return captureSource;
    }

    public void stop() {
        terminate();
    }

    public BaseEncoder.EncodingType getEncodingFormat() {
        return encoder.getType();
    }

    public void selectEncoder(BaseEncoder.EncodingType encodingType) {
        if (encoder == null || encoder.getType() != encodingType) {
            switch (encodingType) {
                case VP9:
                    Logger.debug(this, "Stream Encoding: VP9");
                    encoder = new Vp9Encoder(owner);
                    break;
                default:
                    Logger.debug(this, "Stream Encoding: LEGACY");
                    encoder = new NstvEncoder(owner);
                    break;
            }
        }
        // Runs even when the encoder is kept, so the sink is always reset to the current source's
        // own sink. A capture source must already be set, since a null sink falls back to
        // captureSource.getSource().
        setFrameSink((CaptureSource)null);
    }

    @Override
    public void run() {
        stopRequested = false;
        // The first frame after the loop starts is always encoded as a full frame.
        fullFrame = true;

        while (!stopRequested) {
            try {
                if (updatePending) {

                    // A source queued by setPendingSource takes effect here, on the loop thread,
                    // before anything is captured.
                    if (pendingSource != null) {
                        switchSource();
                    }
                    // Activity-based sinks were already filled in requestUpdate, so only the other
                    // sinks are captured here, and only while scraping is allowed.
                    if (!frameSink.isActivityBased() && canScrape()) {
                        frameSink.capture(frame);
                    }

                    // frame.source stays null when nothing was captured. The loop then waits
                    // briefly instead of encoding.
                    if (frame.source != null) {
                        encoder.encode(session, frame, incrementalUpdates, screenFormat, fullFrame);
                        frameSink.releaseFrame(frame);
                        // A fresh FrameConfig is used after release so the next capture never
                        // writes into the released frame.
                        frame = new FrameConfig();
                        // Later frames follow the incremental setting until a full frame is asked
                        // for again.
                        fullFrame = false;
                    } else {
                        synchronized(lock) {
                            Logger.warn(this, "Image data was null.");
                            lock.wait(250);
                        }
                    }
                    // Cleared whether or not a frame was encoded, so the next requestUpdate is
                    // accepted. sendClose is called in both cases.
                    updatePending = false;
                    owner.sendClose(session);
                }

                synchronized(lock) {
                    // Waits up to 3 s for a notify from requestUpdate or terminate. A timeout only
                    // re-checks the flags.
                    lock.wait(3000);
                }
            }
            catch (Exception e)
            {
                // Any exception is logged and retried after 1 s. Only stopRequested ends the loop.
                Logger.errorWithTrace(this, e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    // Nothing to do here.
                }
            }
        }
    }

    private void switchSource() {
        // Detaches the old source so its unavailability no longer drives privacy updates.
        if(captureSource != null) {
            captureSource.clearCallback();
        }

        captureSource = pendingSource;
        pendingSource = null;
        // Null makes the sink the new source's own sink. The old sink is released if it differs.
        setFrameSink(null);
        captureSource.setCallback(new CaptureControl.CaptureCallback() {
            @Override
            public void onCaptureUnavailable() {
                updatePrivacyState();
            }
        });
        captureSource.prepare();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (loopStarted) {
            captureSource.clearCallback();
            loopStarted = false;
        }
    }

    public void setIncrementalUpdates(boolean incrementalUpdates) {
        synchronized (lock) {
            this.incrementalUpdates = incrementalUpdates;
            // Switching mode forces the next encoded frame to be full.
            this.fullFrame = true;
        }
    }

    public void setFrameSink(CaptureSource frameSink) {
        // The old sink is released only when it is being replaced, not when the same object is set
        // again.
        if (this.frameSink != null && this.frameSink != frameSink) {
            this.frameSink.release();
        }
        if (frameSink == null) {
            this.frameSink = captureSource.getSource();
        } else {
            this.frameSink = frameSink;
        }
    }

    public boolean canScrape() {
        return !privacyScreen && captureSource != null && captureSource.isAvailable();
    }

    public void setPrivacyScreen(boolean privacyScreen) {
        Logger.info(this, "Turning privacy screen " + (privacyScreen ? "on." : "off."));
        this.privacyScreen = privacyScreen;
        updatePrivacyState();
    }

    public void updatePrivacyState() {
        // Emits only on a change, so repeated calls in the same state send nothing.
        if (canScrape() != lastCanScrape) {
            lastCanScrape = canScrape();
            privacyState.emitValue(lastCanScrape);
            if (lastCanScrape && thread != null && thread.isAlive()) {
                // Catch up any data that may not have been scraped
                // previously due to this condition.
                requestUpdate(true);
            }
        }
    }

    /**
     * Wakes the loop so it exits at once instead of after its 3 s wait. Also runs when a session
     * ends before any capture source was set (a rejected session key).
     */
    public void terminate() {
        synchronized (lock) {
            stopRequested = true;
            lock.notify();
            thread = null;
            owner.clearSession(session);
            encoder = null;
            loopStarted = false;
            if (captureSource != null) {
                captureSource.clearCallback();
            }
        }
    }

    public void setScreenFormat(ScreenFormat screenFormat) {
        this.screenFormat = screenFormat;
        owner.getSession(session).clear();
    }

    public void requestUpdate(boolean incremental) {
        // Requests are dropped, not queued, while scraping is blocked. updatePrivacyState asks
        // again once scraping is possible.
        if (!canScrape()) {
            Logger.debug(this, "Ignoring onScreenGetUpdates since we cannot scrape the screen at this time.");
            return;
        }
        // The first accepted request starts the loop thread. Later ones only set flags.
        if (!loopStarted) {
            loopStarted = true;
            setFrameSink(frameSink);
            thread = new Thread(this, "ScraperLoop");
            thread.start();
            captureSource.prepare();
        }
        // Any non-incremental request forces the next frame to be full, even if it arrives while
        // one is pending.
        fullFrame = !incremental;
        // Only one request is outstanding at a time. Ones arriving while it is pending are dropped
        // with a warning.
        if (!updatePending) {
            // Activity-based sinks are captured here on the caller's thread, and run() skips them.
            if (frameSink.isActivityBased()) {
                frameSink.capture(frame);
            }
            updatePending = true;
            synchronized (lock) {
                lock.notify();
            }
        } else {
            Logger.warn(this, "Already processing capture, ignoring onScreenGetUpdates.");
        }
    }

    public void onStreamToggle(boolean on) {}

    public void onSessionReady() {}
}
