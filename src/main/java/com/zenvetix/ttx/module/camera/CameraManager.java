/*
 * Eagerly built singleton that wires a preview view, its shared config and a handler to the camera
 * callbacks. Call initCameraConfig before any request. requestPreview chains autofocus into one
 * preview frame. requestPicture routes the taken picture's bytes to the handler.
 */
package com.zenvetix.ttx.module.camera;

import android.graphics.Point;
import android.hardware.Camera;

public class CameraManager {

	private static CameraManager instance = new CameraManager();
	
	private CameraConfig cameraConfig;
	private CameraPreview preview;
	private AutoFocusCallback autoFocusCallback;
	private CameraPreviewCallback previewCallback;
	private CameraPictureCallback pictureCallback;
	private ICameraHandler handler;

	public static CameraManager getInstance() {
		return instance;
	}

	private CameraManager() {
		cameraConfig = new CameraConfig();
		autoFocusCallback = new AutoFocusCallback();
		previewCallback = new CameraPreviewCallback();
		pictureCallback = new CameraPictureCallback();
	}
	
	/**
	 * Must run before the request methods, which dereference preview.
	 */
	public void initCameraConfig(CameraPreview preview, ICameraHandler handler) {
		this.preview = preview;
		this.handler = handler;
		this.preview.setCameraConfig(cameraConfig);
	}

	public Camera.Size getPreviewSize() {
		return preview.getPreviewSize();
	}
	
	public Point getCameraResolution(){
		return cameraConfig.getCameraResolution();
	}
	
	public Point getScreenResolution(){
		return cameraConfig.getScreenResolution();
	}
	
	public void requestPicture() {
		pictureCallback.setHandler(handler);
		preview.takePicture(null, null, pictureCallback);
	}
	
	public void requestPreview() {
		previewCallback.setHandler(handler);
		autoFocusCallback.setPreviewCallback(previewCallback);
		// Focus comes first, and the focus callback then arms the one-shot preview callback.
		preview.autoFocus(autoFocusCallback);
	}
	
	/**
	 * Unlinks the handler from every callback so no later callback delivers data. initCameraConfig
	 * is needed again before new requests.
	 */
	public void stopPreview() {
		preview = null;
		handler = null;
		pictureCallback.setHandler(null);
		previewCallback.setHandler(null);
		autoFocusCallback.setPreviewCallback(null);
	}

}
