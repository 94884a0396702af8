/*
 * Wraps an AccountBean so it can be passed between Android components: writeToParcel stores the
 * bean as one JSON string through JsonSerializer, and the Parcel constructor, called by CREATOR,
 * reads that same string back into a new bean. The two sides must stay in step, since each relies
 * on the other writing or reading exactly one string. isVerified and setVerified read and write
 * the bean's account status as 1 or 0.
 */
package com.fenvovel.ttx.data.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class Account implements Parcelable {

    private AccountBean accountBean;


    public Account(AccountBean accountBean) {
        this.accountBean = accountBean;
    }

    /**
     * Reads the single string that writeToParcel wrote; any field added to the parcel must be
     * written and read in the same order.
     */
    public Account(Parcel source) {
        String accountString = source.readString();
        accountBean = JsonSerializer.getInstance().fromJsonString(accountString, AccountBean.class);
    }

    public void setAccountBean(AccountBean accountBean) {
        this.accountBean = accountBean;
    }

    public AccountBean getAccountBean() {
        return accountBean;
    }

    /**
     * Only a status of exactly 1 counts as verified; any other value, or a null bean, gives false.
     */
    public boolean isVerified() {
        return accountBean != null ? accountBean.getAccountStatus() == 1 : false;
    }

    /**
     * When the bean is null nothing is stored, so isVerified keeps returning false.
     */
    public void setVerified(boolean isVerifiedAccount) {
        if (accountBean != null) {
            accountBean.setAccountStatus(isVerifiedAccount ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonSerializer.getInstance().toJson(accountBean));
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
