/*
 * Keeps the process-wide search city (name and code), the located city from geolocation, and the
 * activation city already sent to the server, persisting them in the SharedPreferences file
 * poi_search_city. init must run first: it loads the three saved values and sets the check flag.
 * store saves only name and code; the activation city is written on its own after a successful
 * profile update. setGeoAddress fills in the search city from the location only while no code is
 * set. clear drops all state, and isMemoryReleased stays true until init runs again.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileRequest;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXLogger;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

/**
 * CityManager for searching operation.
 */
public class CityManager implements IManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CityManager cityManager         = new CityManager();

        private boolean            isNeedCheckCity;

        private Context            context             = null;

        private CityInfo     geoAddress;

        private String             cityName            = null;

        private String             cityCode            = null;

        private String             activationCity    = null;

        private static final String FILE_NAME = "poi_search_city";
        
    public static CityManager getInstance() {
        return cityManager;
    }
    
    public void init(Context context) {
        this.context = context;
        isNeedCheckCity = true;
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, 0);
        cityName = pref.getString("city_name", null);
        cityCode = pref.getString("city_code", null);
        activationCity = pref.getString("activation_city", null);
        
    }

    /**
     * Does nothing before init or after clear; commit writes synchronously.
     */
    public void store() {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(FILE_NAME, 0);
            Editor editor = pref.edit();
            editor.putString("city_name", cityName);
            editor.putString("city_code", cityCode);
            editor.commit();
        }
    }
    
    /**
     * store the city that has been sent to server.
     * @param cityCode city code.
     */
    private void storeActivationCity(String cityCode) {
    	// Updated in memory even without a context, so later checkActivationSendCity calls in this
    	// process see a value and send nothing.
    	activationCity = cityCode;
    	if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(FILE_NAME, 0);
            Editor editor = pref.edit();
            editor.putString("activation_city", cityCode);
            editor.commit();
        }
    }
    
    /**
     * set city name for search.
     * @param cityName city name.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * set city code for search.
     * @param cityCode city code.
     */
    public void setCityCode(String cityCode) {
        // Surrounding spaces are removed, so " 010 " is stored as "010"; null passes through
        // unchanged.
        if(cityCode!=null){
        	cityCode = cityCode.trim();
        }
    	this.cityCode = cityCode;
    	// Receives the trimmed code, which may be null.
    	CategoryManager.getInstance().switchCbdCategory(cityCode);
    }

    /**
     * get city name for search.
     * @return result.
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * get city code for search.
     * @return result.
     */
    public String getCityCode() {
        return cityCode;
    }

    /**
     * @return the geoAddress
     */
    public CityInfo getGeoAddress() {
        return geoAddress;
    }

    /**
     * @param geoAddress the geoAddress to set
     */
    public void setGeoAddress(CityInfo geoAddress) {
        this.geoAddress = geoAddress;
        // Only fills an empty search city; once a code is set, later locations update geoAddress
        // alone.
        if(cityCode == null) {
        	// This local shadows the field, which setCityCode assigns below.
        	String cityCode = null;
        	if(geoAddress!=null){
        		cityCode = geoAddress.getCity();
            }
        	
        	if(cityCode != null)  {
            	String cityName = CityListCache.getInstance().findCityNameByCode(cityCode);
                setCityName(cityName);
                setCityCode(cityCode);
            }
        }
    }

    /**
     * @return the isNeedCheckCity
     */
    public boolean isNeedCheckCity() {
        return isNeedCheckCity;
    }

    /**
     * @param isNeedCheckCurrentCity the isNeedCheckCity to set
     */
    public void setNeedCheckCity(boolean isNeedCheckCurrentCity) {
        this.isNeedCheckCity = isNeedCheckCurrentCity;
    }

    /**
     * whether the search city is the located city.
     * 
     * @return true when is current local search.
     */
    public boolean isCurrentLocalSearch() {
        boolean isSame = false;
        // Compares by code: located city "021" and search code "021" give true; a missing located
        // city gives false.
        if (geoAddress != null&&geoAddress.getCity() != null) {
        	TTXLogger.log("[CityManager.isCurrentLocalSearch]: getCurrentCity city code="+geoAddress.getCity());
            isSame = geoAddress.getCity().equals(cityCode);
        } else {
        	TTXLogger.log("[CityManager.isCurrentLocalSearch]: getCurrentCity city info is null");
        }
        return isSame;
    }
    
    public void checkActivationSendCity() {
    	// A final copy lets the callback store the city that was actually sent, even if the field
    	// changes meanwhile.
    	final CityInfo geoAddress = this.geoAddress;
        // Sends only while no activation city is recorded and the located city is known.
        if (activationCity == null && geoAddress != null&& geoAddress.getCity() != null) {
        	try {
        		// An exception anywhere in this lookup chain is caught below and printed, and no
        		// request is sent.
        		final UserInfoBean userInfoBean = ContextManager
        				.getInstance().getAccount().getAccountBean()
        				.getUserInfo();
        		if (userInfoBean != null) {
        			userInfoBean.setCity(geoAddress.getCity());
        			ChangeUserProfileRequest mChang = new ChangeUserProfileRequest(
        					userInfoBean);
        			// Runs asynchronously; the outcome is handled only in actionFinished.
        			NetworkTask.execute(mChang, new IActionListener() {

        				@Override
        				public void actionFinished(
        						HttpRequest actionRequest,
        						HttpResponse actionResponse) {
        					ChangeUserProfileResponse changeResponse = new ChangeUserProfileResponse(
        							actionResponse);
        					// On failure nothing is stored, so the next call sends the city again.
        					if (changeResponse.isSuccess()) {
        						storeActivationCity(geoAddress.getCity());
        					}
        				}
        			});
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    @Override
    public boolean isMemoryReleased() {
        return context == null;
    }

    @Override
    public void clear() {
        // Clears the context too, so store and storeActivationCity write nothing until init is
        // called again.
        context = null;
        geoAddress = null;
        cityName = null;
        cityCode = null;
        activationCity = null;
    }
    
}
