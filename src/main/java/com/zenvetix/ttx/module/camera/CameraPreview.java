/*
 * Opens the camera in the constructor, picks a preview size close to the screen and pushes both
 * sizes into an optional CameraConfig. The surface callbacks attach the camera to the surface,
 * start the preview once and release the camera when the surface goes. releaseCamera resets
 * camera, previewSize and isPreviewing together, so a later surfaceCreated reopens from scratch.
 * The order is: surfaceCreated sets the display, then surfaceChanged starts the preview.
 */
package com.zenvetix.ttx.module.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zenvetix.ttx.util.TTXLogger;

import java.io.IOException;
import java.util.List;

/**
 * Shows the back camera's preview. The camera is opened when the view is inflated, so
 * isOpenCameraSuccess can be asked at once; the preview runs while the surface exists, and the
 * camera is released when the surface goes away or the view leaves the window.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	/**
	 * Keeps repeated surfaceChanged calls from calling startPreview again; cleared only in
	 * releaseCamera.
	 */
	private boolean isPreviewing;
	private Camera.Size previewSize;
	private CameraConfig cameraConfig;
	/** Display size in landscape terms, x the longer side. */
	private int screenWidth;
	private int screenHeight;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The width and height follow the current rotation, and max/min makes them landscape
		// either way: a portrait 720x1280 screen gives screenWidth 1280 and screenHeight 720.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = Math.max(display.getWidth(), display.getHeight());
		screenHeight = Math.min(display.getWidth(), display.getHeight());

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// needed before API 11, where the camera pushes its own buffers
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Opening here makes isOpenCameraSuccess meaningful before any surface exists; the config,
		// if set later, catches up through setCameraConfig.
		openCamera();
	}

	/**
	 * The config receives the screen size and, once the camera is open, its preview size.
	 */
	public void setCameraConfig(CameraConfig config) {
		this.cameraConfig = config;
		// Works in either order: a config set after the camera opened gets the preview size at
		// once.
		updateCameraConfig();
	}

	private void updateCameraConfig() {
		if (cameraConfig != null) {
			cameraConfig.setScreenResolution(screenWidth, screenHeight);
			// previewSize is null while no camera is open, so the config's camera size is then
			// left as it was.
			if (previewSize != null) {
				cameraConfig.setCameraResolution(previewSize.width, previewSize.height);
			}
		}
	}

	public boolean isOpenCameraSuccess() {
		return camera != null;
	}

	/**
	 * Null while no camera is open.
	 */
	public Camera.Size getPreviewSize() {
		return previewSize;
	}

	/**
	 * When the camera cannot focus (fixed focus, or the preview is not running yet) the callback
	 * is called at once, so the next frame is still taken.
	 */
	public void autoFocus(Camera.AutoFocusCallback callback) {
		if (camera == null) {
			return;
		}
		try {
			camera.autoFocus(callback);
		} catch (RuntimeException e) {
			TTXLogger.log("==camera== autofocus failed: " + e.getMessage());
			// Reports failure with the same camera, so whoever waits on the callback still moves
			// on to the next frame.
			callback.onAutoFocus(false, camera);
		}
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera != null) {
			camera.takePicture(shutter, raw, jpeg);
		}
	}

	/**
	 * Opens the first back-facing camera and picks the supported preview size nearest the screen
	 * size. Leaves camera null when no camera can be opened, e.g. when another app holds it.
	 */
	private void openCamera() {
		try {
			// Without camera info, camera 0 is taken, mounted at 90 degrees as back cameras usually
			// are.
			int cameraId = 0;
			int cameraOrientation = 90;
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Takes the first back-facing camera; with none, the defaults of camera 0 at 90
			// degrees stay.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					cameraOrientation = info.orientation;
					break;
				}
			}
			// Camera.open throws a RuntimeException when the camera is busy or missing, which the
			// catch below handles.
			camera = Camera.open(cameraId);

			Camera.Parameters parameters = camera.getParameters();
			// best is null for a null or empty size list; the camera then keeps its default
			// preview size.
			Camera.Size best = findBestPreviewSize(parameters.getSupportedPreviewSizes());
			if (best != null) {
				parameters.setPreviewSize(best.width, best.height);
				camera.setParameters(parameters);
			}
			// Read back from the camera instead of taken from best, so it is the size the camera
			// actually accepted.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(getDisplayOrientation(cameraOrientation));
			TTXLogger.log("==camera== preview size: " + previewSize.width + "x" + previewSize.height);
		} catch (RuntimeException e) {
			TTXLogger.log("==camera== open camera failed: " + e.getMessage());
			// Frees a half-opened camera and clears previewSize, so the config then only gets the
			// screen size.
			releaseCamera();
		}
		// Runs on both the success and failure paths.
		updateCameraConfig();
	}

	private Camera.Size findBestPreviewSize(List<Camera.Size> sizes) {
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Sum of the width and height gaps. For a 1280x720 screen, 1280x720 scores 0 and
				// 640x480 scores 640+240=880. Since only a smaller score replaces best, a tie
				// keeps the earlier size.
				int diff = Math.abs(size.width - screenWidth) + Math.abs(size.height - screenHeight);
				if (diff < bestDiff) {
					best = size;
					bestDiff = diff;
				}
			}
		}
		return best;
	}

	/**
	 * Turns the landscape camera image upright for the current display rotation.
	 */
	private int getDisplayOrientation(int cameraOrientation) {
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		// Adding 360 keeps the value non-negative. A back camera at 90 gives 90 at ROTATION_0, 0
		// at ROTATION_90 and (90-270+360)%360 = 180 at ROTATION_270.
		return (cameraOrientation - degrees + 360) % 360;
	}

	private void releaseCamera() {
		if (camera != null) {
			// The preview is stopped before release. Several paths call releaseCamera, and a
			// second call finds camera null and only resets the flags.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		isPreviewing = false;
		previewSize = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Reopens the camera released by an earlier surfaceDestroyed when the surface comes back.
		if (camera == null) {
			openCamera();
		}
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
				// Without a display the camera is released, so surfaceChanged finds it null and
				// starts no preview.
				releaseCamera();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview size and orientation are fixed when the camera opens, so a running preview
		// is left as it is; restarting it could drop a frame request already made.
		if (camera != null && !isPreviewing) {
			// setPreviewDisplay has already run in surfaceCreated, which Android calls before
			// surfaceChanged.
			camera.startPreview();
			isPreviewing = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The camera is released before the view finishes detaching.
		releaseCamera();
		super.onDetachedFromWindow();
	}
}
