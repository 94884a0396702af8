/*
 * Wraps a UserInfoBean, exposes it as JSON through IJsonObject, and parcels it by writing that
 * same JSON string. The Parcel constructor rebuilds the bean from the string. isNameMatch filters
 * users by a search text.
 */
package com.fenvovel.ttx.data.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.ttx.data.IJsonObject;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class UserInfo implements IJsonObject, Parcelable {

    private UserInfoBean userInfoBean;

    public UserInfo(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    /**
     * Expects exactly the one string written by writeToParcel, which is the output of
     * toJsonString.
     */
    public UserInfo(Parcel source) {
        String userInfoString = source.readString();
        userInfoBean = JsonSerializer.getInstance().fromJsonString(userInfoString, UserInfoBean.class);
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    /**
     * A null or empty condition matches every user. Otherwise the nickname must contain the
     * condition as given, or the spell name must contain its upper-case form; for example "ab"
     * matches a spell name containing "AB" but not one containing only "ab".
     */
    public boolean isNameMatch(String condition){
    	
    	if (condition != null && condition.length() != 0){
    		// With no bean, only the empty-condition case above can match.
    		if (userInfoBean == null) return false;
    		if ((userInfoBean.getNickName() != null && userInfoBean.getNickName().contains(condition)) 
    				|| (userInfoBean.getSpellName() != null && userInfoBean.getSpellName().contains(condition.toUpperCase()))){
    			return true;
    		}
    		return false;
    	}
    	else {
    		return true;
    	}
    }
    
    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    // ---------------------------IJsonObject-------------------------

    @Override
    public String toJsonString() {
        return JsonSerializer.getInstance().toJson(userInfoBean);
    }

    // ---------------------------Parcelable-------------------------

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reusing toJsonString keeps the parcel contents identical to the object's JSON form.
        dest.writeString(toJsonString());
    }

}
