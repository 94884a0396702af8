/*
 * Pairs a relationship type with a boxed user id, so getUserId returns null until setUserId is
 * called, while the type defaults to 0.
 */
package com.fenvovel.ttx.data.protocol.beans;

public class UserAddressBookBean {
    private int relationShipType;
    private Long userId;

    public int getRelationShipType() {
        return this.relationShipType;
    }

    public void setRelationShipType(int relationShipType) {
        this.relationShipType = relationShipType;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
