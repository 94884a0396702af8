/*
 * Receives camera byte data delivered by the camera callbacks.
 */
package com.zenvetix.ttx.module.camera;

public interface ICameraHandler {

	void handlePreview(byte[] buffer);
}
