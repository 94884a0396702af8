/*
 * Wraps a CouponBean and derives a typed coupon-data object from it. Whenever a different bean is
 * set, the bean's type string selects which CommonCouponData subclass parses the bean's
 * dynamic-property map, and the base class is the fallback for unknown types. Parcelling writes
 * only the bean, serialized to a JSON string by JsonSerializer. The parcel constructor
 * deserializes that string and goes through setCouponBean, so the typed data is rebuilt rather
 * than transported.
 */
package com.fenvovel.ttx.data.feed.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;
import java.util.Map;

/**
 * POI/Coupon ref from the feed perspective
 */
public class Coupon implements Parcelable
{
    private CouponBean couponBean;
    /**
     * Derived from couponBean. It is null until the first successful reset and keeps its previous
     * value if a reset throws.
     */
    private CommonCouponData couponData;

    public Coupon(CouponBean couponBean)
    {
        setCouponBean(couponBean);
    }

    public void setCouponBean(CouponBean couponBean)
    {
        // Reference comparison: setting the same bean instance again skips reparsing, so later
        // edits to that bean's dynamic properties are not reflected in couponData.
        boolean changed = (couponBean != this.couponBean);
        this.couponBean = couponBean;
        if (changed)
        {
            // Any exception while parsing is caught here and not rethrown, leaving couponData as
            // it was. Examples are a null bean, a null dynamic-property map or a value of the
            // wrong class.
            try
            {
                resetCouponData();
            }
            catch (Exception ex)
            {

            }
        }

    }

    /**
     * Case-sensitive exact match against the bean's type. A null argument returns false, but a
     * null couponBean throws NullPointerException.
     */
    public boolean isCouponDataType(
            String type)
    {
        return (type == null ? false : type.equals(couponBean.getType()));
    }

    public CommonCouponData getCouponData()
    {
        return couponData;
    }

    /**
     * Tests the known type names in a fixed order, and exact equality lets at most one match.
     * Example: type "CASH" builds CashData, whose price comes from the map's "price" key. A type
     * such as "cash", or a null type, falls through to plain CommonCouponData.
     */
    private void resetCouponData()
    {
        if (isCouponDataType("PLAIN"))
        {
            couponData = new PlainData(couponBean.getDynamicProp());
        }
        else if (isCouponDataType("CASH"))
        {
            couponData = new CashData(couponBean.getDynamicProp());
        }
        else if (isCouponDataType("ARRIVED"))
        {
            couponData = new ArrivedData(couponBean.getDynamicProp());
        }
        else if (isCouponDataType("DISCOUNT"))
        {
            couponData = new DiscountData(couponBean.getDynamicProp());
        }
        else if (isCouponDataType("PRICEOFF"))
        {
            couponData = new PriceOffData(couponBean.getDynamicProp());
        }
        else if (isCouponDataType("OTHER"))
        {
            couponData = new OtherData(couponBean.getDynamicProp());
        }
        else if(isCouponDataType("IMAGE"))
        {
            couponData = new ImageData(couponBean.getDynamicProp());
        } else if(isCouponDataType("BRAND")) {
            couponData = new BrandData(couponBean.getDynamicProp());
        } else if(isCouponDataType("CREDITCARD")) {
            couponData = new CreditcardData(couponBean.getDynamicProp());
        }
        else
        {
            couponData = new CommonCouponData(couponBean.getDynamicProp());
        }
    }

    public CouponBean getCouponBean()
    {
        return couponBean;
    }


    /**
     * Base parser shared by every coupon type. It keeps the clause list, highlight text and photo
     * id list from the map, each null when absent. A value of the wrong kind throws
     * ClassCastException.
     */
    public static class CommonCouponData
    {
        private List<String> clause;
        private String highlight;
        private List<String> photoId;

        protected CommonCouponData(Map jsonMapper)
        {
            if (jsonMapper.containsKey("clause"))
            {
                this.clause = (List<String>)jsonMapper.get("clause");
            }
            this.highlight = (String)jsonMapper.get("highlight");
            this.photoId = (List<String>)jsonMapper.get("photoId");
        }

        public List<String> getClause()
        {
            return clause;
        }

        public String getHighlight()
        {
            return highlight;
        }

        public List<String> getPhotoId()
        {
            return photoId;
        }
    }

    /**
     * Counterpart of writeToParcel: it reads back the single JSON string written there.
     */
    public Coupon(Parcel source)
    {
        String couponBeanStr = source.readString();
        CouponBean couponBean = JsonSerializer.getInstance().fromJsonString(couponBeanStr, CouponBean.class);
        setCouponBean(couponBean);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String couponStr = JsonSerializer.getInstance().toJson(couponBean);
        dest.writeString(couponStr);
    }

    /**
     * Required by the Parcelable contract for unmarshalling; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
