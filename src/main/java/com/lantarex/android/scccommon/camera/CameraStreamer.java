/*
 * Streams a device camera's live preview into the session's stream controller, and switches to a
 * still annotation frame while annotation is active. The constructor checks the camera permission,
 * sets up RenderScript, the zoom label animations and the pinch zoom handler, then calls
 * openCamera. openCamera picks the preview size and converter and installs the preview callback.
 * Preview starts through startStreaming once the surface is valid. The preview callback and the
 * converter's capture share pendingFrame under frameLock. The annotationActive signal moves the
 * frame sink between the live converter (stopStreaming) and the annotation FrameBuffer
 * (resumeStreaming). switchCamera runs reset before it reopens, so only one Camera is held at a
 * time.
 */
package com.lantarex.android.scccommon.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicYuvToRGB;
import androidx.renderscript.Type;

import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.common.android.touch.TouchFactory;
import com.lantarex.android.protocol.ProtocolConstants;
import com.lantarex.android.scccommon.FrameBuffer;
import com.lantarex.android.scccommon.FrameSource;
import com.lantarex.android.scccommon.SessionContext;
import com.lantarex.android.scccommon.StreamController;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.geometry.Point2;
import com.lantarex.android.geometry.shapes.Point2D;
import com.lantarex.android.gesture.MultiGestureDetector;
import com.lantarex.android.gesture.NoOpGestureListener;
import com.lantarex.android.signal.NoArgSignal;
import com.lantarex.android.signal.NoArgSlot;
import com.lantarex.android.signal.OneArgSlot;
import com.lantarex.android.signal.Owner;
import com.lantarex.android.signal.SlotSource;

import java.util.ArrayList;
import java.util.List;

public class CameraStreamer {

	/**
	 * Guards pendingFrame, which the preview callback, both converters' capture methods and reset
	 * all read or replace.
	 */
	private final Object frameLock;
	/**
	 * resumeStreaming emits previewStartTrigger when the frozen annotation frame takes over, and
	 * stopStreaming emits previewStopTrigger when live frames return.
	 */
	public NoArgSignal previewStartTrigger;
	public NoArgSignal previewStopTrigger;

	private FrameSource frameSource;
	private SessionContext session;
	private PreviewLayout view;
	private StreamController streamController;
	private Camera camera;
	/**
	 * switchCamera compares against this and does nothing when asked for the camera already open.
	 */
	private int cameraId;
	private Camera.Size previewSize;
	private FrameConverter converter;
	private RenderScript renderScript;
	private boolean frontFacing;
	/**
	 * Sensor orientation minus device rotation, wrapped into the positive range. For example,
	 * sensor 90 and device 180 give -90, which becomes 270.
	 */
	private int displayRotation;
	private List<Integer> zoomRatios;
	private Animation fadeIn;
	private Animation fadeOut;
	private SurfaceHolder surfaceHolder;
	/**
	 * Read once in the constructor from the default display and not updated afterwards.
	 */
	private int deviceRotation;
	/**
	 * Owns the signal connections made in startStreaming. reset disconnects them all, so reopening
	 * a camera does not leave duplicate slots connected.
	 */
	private Owner lifecycle;
	private ZoomController zoomController;
	/**
	 * Upper clamp for the pinch zoom level, which is also used as an index into zoomRatios.
	 */
	private int maxZoom;

	/**
	 * The newest preview buffer not yet taken by a converter, or null. When it is replaced or
	 * dropped, the buffer it held must go back to the camera or that buffer is lost.
	 */
	private byte[] pendingFrame;

	/**
	 * Throws if the CAMERA permission is missing or the camera cannot be opened. deviceRotation,
	 * zoomController and surfaceHolder are set before openCamera because openCamera reads the
	 * rotation and installs the zoom touch listener.
	 */
	public CameraStreamer(final Activity activity, final PreviewLayout view, int cameraId, SessionContext session) throws Exception {

		frameLock = new Object();
		lifecycle = new Owner();
		previewStartTrigger = new NoArgSignal(new SlotSource<NoArgSlot>() {});
		previewStopTrigger = new NoArgSignal();

		if (view
				.getContext()
				.getPackageManager()
				.checkPermission(Manifest.permission.CAMERA,
				                 view.getContext().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new Exception("The android.permission.CAMERA permission is required to use insight functionality.");
		}

		this.view = view;
		this.session = session;
		this.streamController = session.getScreenSharing();
		this.frameSource = session.getCommandHandler();

		RenderScript.releaseAllContexts();
		renderScript = RenderScript.create(activity);

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		this.deviceRotation = DeviceInfo.rotationToDegrees(wm.getDefaultDisplay().getRotation());

		this.fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		this.fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);

		// The zoom label is made visible when the fade-in starts and hidden when the fade-out
		// ends, so it shows only during a pinch.
		this.fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.messageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		this.fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.messageView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		this.zoomController = new ZoomController(activity);

		this.surfaceHolder = view.streamSurface.getHolder();

		openCamera(cameraId);

		// If the surface already exists, preview starts now. Otherwise it waits for
		// surfaceCreated, and that callback removes itself so a later surface recreation does not
		// start streaming a second time.
		if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
			camera.setPreviewDisplay(surfaceHolder);
			startStreaming();
		} else {
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						surfaceHolder.removeCallback(this);

						camera.setPreviewDisplay(surfaceHolder);
						startStreaming();
					} catch (Exception e) {
						Logger.errorWithTrace(this, e);
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}
			});
		}

		// If annotation is already running at construction, the sink goes straight to the
		// annotation buffer instead of live frames.
		if (frameSource.isAnnotating()) {
			resumeStreaming();
		}
	}

	/**
	 * Wraps an open failure, a RuntimeException, in a checked Exception. On success it configures
	 * size, format, focus, zoom, callback buffers and orientation, and applies the parameters to
	 * the camera.
	 */
	private void openCamera(int cameraId) throws Exception {
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Logger.errorWithTrace(this, e);
			throw new Exception("Error opening camera with id: " + cameraId);
		}

		this.cameraId = cameraId;

		camera.setErrorCallback(new Camera.ErrorCallback() {
			@Override
			public void onError(int error, Camera camera) {
				Logger.error(this, "Camera error callback: " + Integer.toString(error));
			}
		});

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		int orientation = cameraInfo.orientation;
		frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

		// For example, a sensor orientation of 270 with a device rotation of 90 gives 180.
		displayRotation = orientation - deviceRotation;
		if (displayRotation < 0) {
			displayRotation += 360;
		}

		// Prefer preview sizes whose aspect ratio is within the view's tolerance of the picture size's ratio.
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		List<Camera.Size> preferredSizes = new ArrayList<>();

		Camera.Size pictureSize = parameters.getPictureSize();
		double preferredRatio = (double) pictureSize.width / (double) pictureSize.height;
		Logger.info(this, "Preferred ratio: " + preferredRatio);

		double ratio;
		for (Camera.Size size : sizes) {
			Logger.info(this, "Possible w x h: " + size.width + " x " + size.height);

			ratio = (double) size.width / (double) size.height;
			if (Math.abs(preferredRatio - ratio) < view.getMaximumPreviewRatioTolerance()) {
				Logger.info(this, "Adding preferred size: " + size.width + " x " + size.height);
				preferredSizes.add(size);
			}
		}

		// One close match is used directly. With no close match the choice falls back to every
		// supported size.
		if (preferredSizes.size() == 1) {
			previewSize = preferredSizes.get(0);
		} else if (preferredSizes.size() == 0) {
			previewSize = chooseBestSize(sizes);
		} else {
			previewSize = chooseBestSize(preferredSizes);
		}

		parameters.setPreviewSize(previewSize.width, previewSize.height);

		// VP9 gets the raw NV21 buffers. Every other encoding gets RGBA from RenderScript. The
		// converter is created after previewSize is set because its buffer size and allocations
		// read previewSize.
		switch (streamController.getEncodingFormat()) {
			case VP9:
				converter = new PerFrameConverter();
				break;
			default:
				converter = new RenderScriptConverter();
				break;
		}
		parameters.setPreviewFormat(converter.getImageFormat());

		Point2 previewSizeAfterRotation;
		// At 90 or 270 degrees the frame is shown sideways, so width and height swap. A 640x480
		// preview gives a surface 480 wide and 640 tall.
		if (displayRotation == 90 || displayRotation == 270) {
			previewSizeAfterRotation = new Point2(previewSize.height, previewSize.width);
		} else {
			previewSizeAfterRotation = new Point2(previewSize.width, previewSize.height);
		}

		// Posted so the fit runs after the layout change below has been applied, using the view's
		// size at that moment.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.fitSurfaceToBounds(view.getWidth(), view.getHeight());
			}
		});

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.streamSurface.getLayoutParams();
		lp.width = previewSizeAfterRotation.x;
		lp.height = previewSizeAfterRotation.y;
		view.streamSurface.setLayoutParams(lp);
		view.requestLayout();
		view.postInvalidate();

		// Try to set the "Continuous Picture" focus mode. If not supported, "Continuous Video" will be attempted.
		List<String> focusModes = parameters.getSupportedFocusModes();
		// If neither continuous mode is offered, the camera's current focus mode is left as it is.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}

		// Zoom starts at level 0. The ratios are in hundredths, so a first ratio of 100 shows
		// "1.0x". Without zoom support the label is removed and touches are no longer handled.
		if (parameters.isZoomSupported()) {
			zoomRatios = parameters.getZoomRatios();
			maxZoom = parameters.getMaxZoom();

			parameters.setZoom(0);

			view.messageView.setVisibility(View.INVISIBLE);
			view.messageView.setText(String.format("%.1fx", ((float) zoomRatios.get(0) / 100f)));
			view.setOnTouchListener(zoomController);
		} else {
			view.messageView.setVisibility(View.GONE);
			view.setOnTouchListener(null);
		}

		camera.setParameters(parameters);

		// The front camera's orientation is shifted by a further 180 degrees. For example, a
		// displayRotation of 90 gives -90, which wraps to 270.
		int connectionOrientation = displayRotation;
		if (frontFacing) {
			connectionOrientation -= 180;
			if (connectionOrientation < 0) {
				connectionOrientation += 360;
			}
		}

		// Allocate buffers for the preview frames (see the PreviewCallback ).
		int bufferSize = converter.getBufferSize();
		// Two buffers for RenderScript and three for per-frame encoding, which can hold lastFrame
		// as well as pendingFrame. With the with-buffer callback the camera drops frames when no
		// buffer is queued.
		for (int i = 0; i < converter.getBufferCount(); i++) {
			camera.addCallbackBuffer(new byte[bufferSize]);
		}

		camera.setDisplayOrientation(connectionOrientation);
		camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// While annotating, each frame is returned to the camera at once, so the live
				// image is ignored.
				if (frameSource.isAnnotating()) {
					CameraStreamer.this.camera.addCallbackBuffer(data);
					return;
				}

				// Keep only the latest frame; the previous one goes back to the camera.
				synchronized (frameLock) {
					if (pendingFrame != null) {
						CameraStreamer.this.camera.addCallbackBuffer(pendingFrame);
					}
					pendingFrame = data;
				}
			}
		});
	}

	/**
	 * Takes the first candidate. It then replaces the pick when a candidate is at or above the
	 * minimum height and shorter than the pick, or below the minimum and taller than it. Example
	 * with a minimum of 480 and heights 720, 480, 1080: 720, then 480, and 480 is kept. An empty
	 * list returns null.
	 */
	private Camera.Size chooseBestSize(List<Camera.Size> sizes) {
		Camera.Size size = null;

		boolean shouldReplace = true;
		for (Camera.Size candidate : sizes) {
			Logger.info(this, "Considering w x h: " + candidate.width + " x " + candidate.height);

			if ((shouldReplace) ||
					(candidate.height >= view.getMinimumPreviewHeight() && candidate.height < size.height) ||
					(candidate.height < view.getMinimumPreviewHeight() && candidate.height > size.height)) {
				Logger.info(this, "Replaced.");
				size = candidate;
				shouldReplace = false;
			}
		}

		return size;
	}

	/**
	 * The caller must have set the preview display first. The converter becomes the sink only when
	 * not annotating, and the whiteboard capability is sent as "2" once preview starts.
	 */
	private void startStreaming() throws Exception {
		frameSource.annotationActive.connect(lifecycle, new OneArgSlot<Boolean>() {
			@Override
			public void call(Boolean paused) {
				if (paused) {
					resumeStreaming();
				} else {
					stopStreaming();
				}
			}
		});

		frameSource.annotationReset.connect(lifecycle, new NoArgSlot() {
			@Override
			public void call() {
				showPreviewFrame();
			}
		});

		if (camera != null) {
			if (!frameSource.isAnnotating()) {
				streamController.setFrameSink(converter);
				streamController.setIncrementalUpdates(false);
			}

			camera.startPreview();
			session.getDispatcher().setVariableSending(ProtocolConstants.EnvironmentKey.ENV_CAP_WHITEBOARD, "2", true);
		}
	}

	/**
	 * Safe to call with no camera open. Besides releasing the camera, it drops all signal
	 * connections, restores the "1" whiteboard value and incremental updates, and clears the
	 * pending frame.
	 */
	public void reset() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}

		lifecycle.disconnectAll();
		session.getDispatcher().setVariableSending(ProtocolConstants.EnvironmentKey.ENV_CAP_WHITEBOARD, "1", true);
		streamController.setFrameSink((CaptureSource) null);
		streamController.setIncrementalUpdates(true);

		converter = null;

		synchronized (frameLock) {
			pendingFrame = null;
		}
	}

	/**
	 * Reopens from scratch through reset and openCamera. reset clears the sink and startStreaming
	 * skips it while annotating, so the annotation buffer is set as the sink again here.
	 */
	public void switchCamera(int cameraId) throws Exception {
		if (this.cameraId == cameraId) {
			Logger.warn(this, "Camera with the given Id is already streaming.");
			return;
		}

		reset();

		openCamera(cameraId);

		camera.setPreviewDisplay(surfaceHolder);
		startStreaming();

		if (frameSource.isAnnotating()) {
			streamController.setFrameSink(frameSource.getAnnotationState());
		}
	}

	/**
	 * Requires an open camera. Returns false and changes nothing when the flash modes are null or
	 * lack torch.
	 */
	public boolean setTorch(boolean on) {
		Camera.Parameters p = camera.getParameters();
		List<String> supported = p.getSupportedFlashModes();

		if (supported != null && supported.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			return true;
		}

		return false;
	}

	/**
	 * Hides the overlay on the view's thread and sends whole converted frames rather than
	 * incremental updates. Pinch zoom is allowed again.
	 */
	private void stopStreaming() {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.annotationOverlay.setVisibility(View.GONE);
			}
		});

		streamController.setFrameSink(converter);
		streamController.setIncrementalUpdates(false);

		previewStopTrigger.emit();
		zoomController.setEnabled(true);
	}

	/**
	 * The annotation buffer is seeded from the current converted frame only when inactive, so
	 * existing annotation content survives. Zoom is disabled while the frame is frozen.
	 */
	private void resumeStreaming() {
		FrameBuffer currentBuffer = frameSource.getAnnotationState();

		if (!currentBuffer.isActive()) {
			currentBuffer.initialize(converter.toBitmap());
		}

		streamController.setFrameSink(currentBuffer);
		streamController.setIncrementalUpdates(true);

		previewStartTrigger.emit();
		zoomController.setEnabled(false);

		showPreviewFrame();
	}

	/**
	 * Renders the annotation buffer into the overlay on the view's thread and brings it above the
	 * camera surface.
	 */
	private void showPreviewFrame() {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.annotationOverlay.setImageBitmap(frameSource.getAnnotationState().renderBitmap());
				view.annotationOverlay.setVisibility(View.VISIBLE);
				view.bringOverlayToFront();
			}
		});
	}

	private abstract class FrameConverter implements CaptureSource {
		public abstract Bitmap toBitmap();

		public abstract int getBufferCount();

		// The size is rounded up.
		public int getBufferSize() {
			// NV21 uses 12 bits per pixel. For 640x480 that is 640*480*12 = 3,686,400 bits, and
			// adding 7 before dividing by 8 gives 460,800 bytes.
			return (previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) + 7) / 8;
		}

		public int getImageFormat() {
			return ImageFormat.NV21;
		}

		/**
		 * Flips vertically for a front camera, then rotates by displayRotation. The input is
		 * recycled when a new bitmap is returned, so callers must not use it afterwards.
		 */
		public Bitmap rotateBitmap(Bitmap bitmap) {
			// Fix the device and camera orientation differences.
			Matrix flipYAxisMatrix = new Matrix();
			if (frontFacing) {
				flipYAxisMatrix.postScale(1.0f, -1.0f);
			}
			flipYAxisMatrix.postRotate(displayRotation);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flipYAxisMatrix, true);

			if (rotatedBitmap != bitmap) {
				bitmap.recycle();
			}

			return rotatedBitmap;
		}

		@Override
		public boolean isActivityBased() {
			return false;
		}
	}

	/**
	 * Reuses one set of RenderScript allocations for every capture, sized from previewSize when
	 * the converter is built.
	 */
	private class RenderScriptConverter extends FrameConverter {
		private ScriptIntrinsicYuvToRGB yuvConverter;
		private Allocation yuvInput;
		private Allocation rgbOutput;

		RenderScriptConverter() {
			yuvConverter = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript));

			Type.Builder typeYUV = new Type.Builder(renderScript, Element.U8(renderScript));
			typeYUV.setX(previewSize.width);
			typeYUV.setY(previewSize.height);
			typeYUV.setYuvFormat(ImageFormat.NV21);

			yuvInput = Allocation.createTyped(renderScript, typeYUV.create(), Allocation.USAGE_SCRIPT);

			Type.Builder typeRGBA = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
			typeRGBA.setX(previewSize.width);
			typeRGBA.setY(previewSize.height);

			rgbOutput = Allocation.createTyped(renderScript, typeRGBA.create(), Allocation.USAGE_SCRIPT);
		}

		@Override
		public int getBufferCount() {
			return 2;
		}

		@Override
		public Bitmap toBitmap() {
			Bitmap frame = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
			rgbOutput.copyTo(frame);

			return rotateBitmap(frame);
		}

		@Override
		public void capture(FrameConfig config) {
			// pendingFrame is converted but kept, so captures before the next preview frame
			// reconvert the same image. Before the first frame, nothing is configured.
			synchronized (frameLock) {
				if (pendingFrame == null) return;

				yuvInput.copyFrom(pendingFrame);
				yuvConverter.setInput(yuvInput);
				yuvConverter.forEach(rgbOutput);

				// The sink receives the output allocation's buffer, which the next capture
				// overwrites.
				config.configureWithRotation(rgbOutput.getByteBuffer(),
				                             previewSize.width, previewSize.height,
				                             frontFacing, displayRotation);
			}
		}

		@Override
		public void releaseFrame(FrameConfig config) {

		}

		@Override
		public void release() {
			// The converter cannot capture after this.
			yuvConverter.destroy();
			yuvInput.destroy();
			rgbOutput.destroy();
		}
	}

	/**
	 * Hands the raw preview frames to the encoder without converting them first.
	 */
	private class PerFrameConverter extends FrameConverter {
		// The frame last handed out; it goes back to the camera once a newer frame replaces it.
		private byte[] lastFrame;

		@Override
		public int getBufferCount() {
			// One more than RenderScript needs, because lastFrame stays held while new frames fill
			// other buffers.
			return 3;
		}

		@Override
		public Bitmap toBitmap() {
			// With no frame seen yet, this returns a blank bitmap of the preview size, rotated
			// like real frames.
			if (lastFrame == null) {
				return rotateBitmap(Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888));
			}

			// Builds temporary RenderScript objects for one conversion and destroys them before
			// returning.
			ScriptIntrinsicYuvToRGB converter =
					ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript));

			Type.Builder typeYUV = new Type.Builder(renderScript, Element.U8(renderScript));
			typeYUV.setX(previewSize.width);
			typeYUV.setY(previewSize.height);
			typeYUV.setYuvFormat(ImageFormat.NV21);

			Allocation yuvInput = Allocation.createTyped(renderScript, typeYUV.create());

			Type.Builder typeRGBA = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
			typeRGBA.setX(previewSize.width);
			typeRGBA.setY(previewSize.height);

			Allocation rgbOutput = Allocation.createTyped(renderScript, typeRGBA.create());

			yuvInput.copyFrom(lastFrame);
			converter.setInput(yuvInput);
			converter.forEach(rgbOutput);

			Bitmap frame = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
			rgbOutput.copyTo(frame);

			converter.destroy();
			yuvInput.destroy();
			rgbOutput.destroy();

			return rotateBitmap(frame);
		}

		@Override
		public void capture(FrameConfig config) {
			// Takes the pending buffer and returns the previously held one to the camera. With no
			// new frame it resends lastFrame, and it returns only if no frame was ever taken.
			synchronized (frameLock) {
				if (pendingFrame != null) {
					if (lastFrame != null) {
						camera.addCallbackBuffer(lastFrame);
					}
					lastFrame = pendingFrame;
					pendingFrame = null;
				} else if (lastFrame == null) {
					return;
				}

				config.configureWithRotation(lastFrame,
				                             previewSize.width, previewSize.height,
				                             frontFacing, displayRotation);
			}
		}

		@Override
		public void releaseFrame(FrameConfig config) {

		}

		@Override
		public void release() {
			// Gives the held buffer back only while a camera is still open.
			if (camera != null && lastFrame != null) {
				camera.addCallbackBuffer(lastFrame);
				lastFrame = null;
			}
		}
	}

	/**
	 * Pinch to zoom on the preview. While disabled, touches are consumed without reaching the
	 * detector.
	 */
	private class ZoomController extends MultiGestureDetector implements View.OnTouchListener {
		private boolean enabled = true;

		ZoomController(Activity activity) {
			super(new TouchFactory(activity), new NoOpGestureListener() {
				@Override
				public void onScaleStart() {
					view.messageView.startAnimation(fadeIn);
				}

				@Override
				public void onScaleEnd() {
					view.messageView.startAnimation(fadeOut);
				}

				@Override
				public void onScale(Point2D<Float> focus, float scale) {
					Camera.Parameters params = camera.getParameters();
					// The level is scaled around a base of 100. For example, level 10 with scale
					// 1.2 gives 110*1.2-100 = 32, which is then clamped to 0..maxZoom. A ratio of
					// 150 at the resulting level shows "1.5x".
					int zoom = (int) ((params.getZoom() + 100) * scale - 100f);

					if (zoom > maxZoom) {
						zoom = maxZoom;
					} else if (zoom < 0) {
						zoom = 0;
					}

					view.messageView.setText(String.format("%.1fx", ((float) zoomRatios.get(zoom) / 100f)));
					params.setZoom(zoom);
					camera.setParameters(params);
				}
			});
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns true when disabled, so the view treats the event as handled.
			return !enabled || accept(event);
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
}
