/*
 * Base PureMVC proxy that keeps the owning CommonMvcActivity, so subclasses in this package can
 * reach it directly or through getActivity as a plain Activity.
 */
package com.zenvetix.ttx.module;

import android.app.Activity;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public abstract class CommonProxy extends Proxy {

    CommonMvcActivity activity;

    public CommonProxy(CommonMvcActivity activity) {
        super(null);
        this.activity = activity;
    }

    public CommonProxy(CommonMvcActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
