/*
 * Shared holder for the two sizes: CameraPreview writes them through the package-private setters,
 * and other code reads them. The getters hand out copies, so no reader can change the stored
 * points.
 */
package com.zenvetix.ttx.module.camera;

import android.graphics.Point;

/**
 * Sizes the barcode scanner works with, both in landscape terms (x is the longer side), as the
 * camera delivers its frames. CameraPreview fills them: the screen size at once, the camera's once
 * it is open.
 */
public class CameraConfig {

	private Point screenResolution = new Point();
	private Point cameraResolution = new Point();

	/**
	 * Returns a copy, so callers such as CameraUtil may change it freely.
	 */
	public Point getScreenResolution() {
		return new Point(screenResolution);
	}

	/**
	 * The display size in pixels, landscape: 720x1280 in portrait gives (1280, 720).
	 */
	void setScreenResolution(int width, int height) {
		screenResolution.set(Math.max(width, height), Math.min(width, height));
	}

	/**
	 * Returns a copy of the preview frame size, e.g. (640, 480). It stays (0, 0) until a camera
	 * was opened.
	 */
	public Point getCameraResolution() {
		return new Point(cameraResolution);
	}

	void setCameraResolution(int width, int height) {
		// Stored as given, without the max/min swap used for the screen size.
		cameraResolution.set(width, height);
	}
}
