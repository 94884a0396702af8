/*
 * Forwards each camera preview frame to the ICameraHandler set through setHandler; setting null,
 * or never setting one, makes the callback drop frames.
 */
package com.zenvetix.ttx.module.camera;

import android.hardware.Camera;

public class CameraPreviewCallback implements Camera.PreviewCallback {

	private ICameraHandler handler;

	protected void setHandler(ICameraHandler handler) {
		this.handler = handler;
	}

	/**
	 * The frame is in the camera's preview format (NV21 by default) at the preview size; it is
	 * dropped when no handler is set.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handler != null && data != null)
			handler.handlePreview(data);
	}
}
