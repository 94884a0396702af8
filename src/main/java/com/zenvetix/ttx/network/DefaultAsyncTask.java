/*
 * Serializable IAsyncTask holding a request with a summary, a type, a media type and its creation
 * time. It is built either with new values or by reading a serialized object back from a file
 * path.
 */
package com.zenvetix.ttx.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class DefaultAsyncTask implements IAsyncTask, Serializable {

	private static final long serialVersionUID = -3724782646894539662L;
	private HttpRequest request;
	private String tType;
	private String tSummary;
	private MEDIA_TYPE mediaT;
	private long createTime;
	private DefaultAsyncTask(String summary, String type, MEDIA_TYPE mediaT) {
		this.tSummary = summary;
		this.tType = type;
		this.mediaT = mediaT;
		// Set only at construction; a task read back from a file keeps its stored time.
		createTime = System.currentTimeMillis();
	}

	public static DefaultAsyncTask createTask(String summary, String type, MEDIA_TYPE mediaT) {
		return new DefaultAsyncTask(summary, type, mediaT);
	}

	/**
	 * Returns null if the file cannot be opened or read, or if its object is not a
	 * DefaultAsyncTask, since every Throwable is caught.
	 */
	public static DefaultAsyncTask createTask(String serializeFilePath) {
		DefaultAsyncTask task = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					new File(serializeFilePath)));
			task = (DefaultAsyncTask) ois.readObject();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return task;
	}

	@Override
    public long getCreateTime() {
	    return createTime;
    }

	@Override
	public HttpRequest getRequest() {
		// Null until setRequest is called, because neither factory sets it.
		return request;
	}

	@Override
	public void setRequest(HttpRequest request) {
		this.request = request;
	}

	@Override
	public String getTaskType() {
		return tType;
	}

	@Override
	public String getTaskSummary() {
		return tSummary;
	}

	@Override
	public MEDIA_TYPE getMediaType() {
		return mediaT;
	}

}
