/*
 * Hands the taken picture's bytes to the handler through handlePreview, and drops them when no
 * handler is set.
 */
package com.zenvetix.ttx.module.camera;

import android.hardware.Camera;

public class CameraPictureCallback implements Camera.PictureCallback {

	private ICameraHandler handler;
	
	protected void setHandler(ICameraHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if(handler != null)
			handler.handlePreview(data);
	}
}
