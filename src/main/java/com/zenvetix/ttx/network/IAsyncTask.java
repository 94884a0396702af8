/*
 * Contract for a queued task: request, type, summary, media type and creation time.
 */
package com.zenvetix.ttx.network;

public interface IAsyncTask {
	public enum MEDIA_TYPE{
		TEXT_PAIN,MEDIA_IMAGE,MEDIA_SOUND
	}
	public long getCreateTime();
	public HttpRequest getRequest();
	public void setRequest(HttpRequest request);
	public String getTaskType();
	public String getTaskSummary();
	public MEDIA_TYPE getMediaType();
}
