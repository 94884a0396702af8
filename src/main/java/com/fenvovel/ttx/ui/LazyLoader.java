/*
 * Base for loaders bound weakly to a target view: subclasses start work in doLoad, receive results
 * in updateWithData with a task id, and update the view's loading and failure state.
 */
package com.fenvovel.ttx.ui;

import android.view.View;

import com.fenvovel.ttx.data.image.IImageCache;
import com.fenvovel.ttx.serviceproxy.IServiceProxyFactory;

import java.lang.ref.WeakReference;

public abstract class LazyLoader {
	protected WeakReference<View> targetViewRef;
	protected IImageCache logoCache;
	
	protected LazyLoader(View targetView){
		targetViewRef = new WeakReference<View>(targetView);
	}
	
	public abstract void doLoad(long index, IServiceProxyFactory serviceProxyFactory, IImageCache imageCache);
	
	public abstract void updateWithData(Object data, long taskId);
	
	protected abstract void setLoadFail();
	
	protected abstract void setLoadingStatus(boolean loadingFlag);
	
}
