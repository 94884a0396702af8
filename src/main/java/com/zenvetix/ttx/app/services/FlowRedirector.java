/*
 * A process-wide holder for one pending navigation: an action string plus an extras bundle. The
 * notification click handler fills it, and getIntnet turns it into an Intent.
 */
package com.zenvetix.ttx.app.services;

import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Map;

public class FlowRedirector {

    public static final long FLOW_SHOW_IM_LIST = 1000l;
    
    private static FlowRedirector instance;

    private static final String KEY_FLOW_ACTION = "flow.action";
    private static final String KEY_FLOW_EXTRA = "flow.extra";
    
    /**
     * Keys are the two constants below; values are the action string and the extras bundle.
     */
    private Map<String , Object> dataMapper = new Hashtable<String, Object>();
    
    private FlowRedirector(){
        
    }
    
    public static FlowRedirector getInstance(){
        if (instance == null) {
            instance = new FlowRedirector();
        }
        
        return instance;
    }
    
    /**
     * True once either the action or the bundle exists. Calling getFlowExtraBundle alone also
     * makes it true.
     */
    public boolean hasData(){
        return dataMapper.size() > 0 ;
    }
    
    public void clearData(){
        dataMapper.clear();
    }
    
    public void setFlowAction(String action){
        dataMapper.put(KEY_FLOW_ACTION, action);
    }
    
    /**
     * Stores the bundle it creates, so later puts by callers land in the held data.
     */
    public Bundle getFlowExtraBundle(){
        Bundle bundle = (Bundle) dataMapper.get(KEY_FLOW_EXTRA);
        if (bundle == null) {
            bundle = new Bundle();
            dataMapper.put(KEY_FLOW_EXTRA, bundle);
        }
        
        return bundle;
    }
    
    public Intent getIntnet(){
        final Intent intent = new Intent();
        // The action is null when setFlowAction was never called.
        intent.setAction((String)dataMapper.get(KEY_FLOW_ACTION));
        intent.putExtras(getFlowExtraBundle());
        return intent;
    }
}
