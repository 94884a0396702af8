/*
 * After each autofocus result, successful or not, arms a single preview-frame callback on the
 * camera, but only when one has been set.
 */
package com.zenvetix.ttx.module.camera;

import android.hardware.Camera;

public class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

	private Camera.PreviewCallback previewCallback;
	
	protected void setPreviewCallback(Camera.PreviewCallback cb) {
		this.previewCallback = cb;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if(previewCallback != null && camera != null) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
