/*
 * Callback for a voice search: success carries the result text, and fail signals that there is
 * none.
 */
package com.zenvetix.ttx.module.common;

public interface VoiceSearchCallback {
	void fail();
	void success(String result);
}
