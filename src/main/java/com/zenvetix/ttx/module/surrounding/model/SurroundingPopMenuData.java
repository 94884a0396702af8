/*
 * Records one filter menu state for a surrounding search: the data type it targets, the chosen
 * category name and code, and focus indexes and item-top values for the order, two-level category
 * and distance selectors. SurroundingManager reads the data type to choose which snapshot slot and
 * list a result belongs to. The array setters copy into the arrays held since construction rather
 * than replacing them, so those references stay the same and their lengths set how many entries
 * each setter takes.
 */
package com.zenvetix.ttx.module.surrounding.model;

public class SurroundingPopMenuData
{
    /**
     * These values double as indexes into the three-slot array SurroundingManager stores and
     * parses, so they must stay 0, 1 and 2.
     */
    public static final int POI = 0 ;
    public static final int COUPON = 1;
    public static final int ACTIVITY = 2;

    /** data type: POI, COUPON or ACTIVITY */
    private int surroundingDataType;

    /** select category name */
    private String categoryName;

    /** select category code*/
    private String categoryCode;

    /** select order type */
    private int[] orderFocusedIndex;

    /**
     * One slot in the default constructors, the same as orderFocusedIndex.
     */
    private int[] orderItemTop;

    /** focused indexes of the two category levels */
    private int[] categoryTwoFocusedIndex;

    /**
     * Two slots in the default constructors, the same as categoryTwoFocusedIndex.
     */
    private int[] categoryTwoItemTop;

    /** focused distance index */
    private int distanceFocusedIndex;

    /**
     * Defaults to the POI type with empty category name and code.
     */
    public SurroundingPopMenuData()
    {
        this(POI,"","");
    }

    public SurroundingPopMenuData(int surroundingDataType,
            String categoryName, String categoryCode)
    {
        // Allocates one-slot order arrays and two-slot category arrays filled with zeros; these
        // lengths fix how many entries the copying setters take later.
        this(surroundingDataType, categoryName, categoryCode, new int[1], new int[1], new int[2], new int[2], 0);
    }

    /**
     * Keeps the given arrays by reference, so the caller's arrays are the ones the setters later
     * write into.
     */
    public SurroundingPopMenuData(int surroundingDataType,
            String categoryName, String categoryCode, int[] orderFocusedIndex,
            int[] orderItemTop, int[] categoryTwoFocusedIndex,
            int[] categoryTwoItemTop, int distanceFocusedIndex)
    {
        this.categoryName = categoryName;
        this.categoryCode = categoryCode;
        this.orderFocusedIndex = orderFocusedIndex;
        this.orderItemTop = orderItemTop;
        this.categoryTwoFocusedIndex = categoryTwoFocusedIndex;
        this.categoryTwoItemTop = categoryTwoItemTop;
        this.distanceFocusedIndex = distanceFocusedIndex;
        this.surroundingDataType = surroundingDataType;
    }



    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public int[] getOrderFocusedIndex()
    {
        return orderFocusedIndex;
    }

    public void setOrderFocusedIndex(int[] orderFocusedIndex)
    {
        // Copies as many elements as this instance's array holds: a longer source is cut short, a
        // shorter one throws IndexOutOfBoundsException, and a null source throws
        // NullPointerException.
        System.arraycopy(orderFocusedIndex, 0, this.orderFocusedIndex, 0,
                this.orderFocusedIndex.length);
    }

    public int[] getOrderItemTop()
    {
        return orderItemTop;
    }

    public void setOrderItemTop(int[] orderItemTop)
    {
        System.arraycopy(orderItemTop, 0, this.orderItemTop, 0,
                this.orderItemTop.length);
    }

    public int[] getCategoryTwoFocusedIndex()
    {
        return categoryTwoFocusedIndex;
    }

    public void setCategoryTwoFocusedIndex(int[] categoryTwoFocusedIndex)
    {
        // Same copy rule as setOrderFocusedIndex, with two slots by default.
        System.arraycopy(categoryTwoFocusedIndex, 0,
                this.categoryTwoFocusedIndex, 0,
                this.categoryTwoFocusedIndex.length);
    }

    public int[] getCategoryTwoItemTop()
    {
        return categoryTwoItemTop;
    }

    public void setCategoryTwoItemTop(int[] categoryTwoItemTop)
    {
        System.arraycopy(categoryTwoItemTop, 0, this.categoryTwoItemTop, 0,
                this.categoryTwoItemTop.length);
    }

    public int getDistanceFocusedIndex()
    {
        return distanceFocusedIndex;
    }

    public void setDistanceFocusedIndex(int distanceFocusedIndex)
    {
        this.distanceFocusedIndex = distanceFocusedIndex;
    }

    public int getSurroundingDataType()
    {
        return surroundingDataType;
    }

    public void setSurroundingDataType(int surroundingDataType)
    {
        this.surroundingDataType = surroundingDataType;
    }

    /**
     * Copies every field from another menu state, arrays element by element, so anyone holding
     * this object or its arrays sees the new values. The other instance's arrays must be at least
     * as long as these.
     */
    public void updateSurroundingMenuData(
            SurroundingPopMenuData surroundingPopMenu)
    {
        setCategoryCode(surroundingPopMenu.getCategoryCode());
        setCategoryName(surroundingPopMenu.getCategoryName());
        setCategoryTwoFocusedIndex(surroundingPopMenu
                .getCategoryTwoFocusedIndex());
        setCategoryTwoItemTop(surroundingPopMenu.getCategoryTwoItemTop());
        setDistanceFocusedIndex(surroundingPopMenu.getDistanceFocusedIndex());
        setOrderFocusedIndex(surroundingPopMenu.getOrderFocusedIndex());
        setOrderItemTop(surroundingPopMenu.getOrderItemTop());
        setSurroundingDataType(surroundingPopMenu.getSurroundingDataType());
    }
}
