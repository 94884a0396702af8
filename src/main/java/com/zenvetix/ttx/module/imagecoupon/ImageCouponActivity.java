/*
 * Shows the child coupons of the current coupon instance, taken from CouponManager, as swipeable
 * pages in a ViewPager, with buttons to favourite, share, pick a POI and file complaints. onCreate
 * puts favourited children first and inflates one page per child. It then selects the page whose
 * id matches the "couponId" extra and finally calls initView to wire up the buttons. The page
 * listener keeps childIndex up to date, and every button handler uses it to find the coupon it
 * acts on. Tapping any page flips isMessageOn and shows or hides the message container on all
 * pages at once.
 */
package com.zenvetix.ttx.module.imagecoupon;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.coupondetail.CouponComplaintsActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.ImageData;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class ImageCouponActivity extends CommonActivity
{

    /**
     * Item indices for the complaint popup; onMenuItemSelected switches on these same values, so
     * they must stay distinct.
     */
    private final static int COUPON_IS_NOT_EXIST = 0;
    private final static int COUPON_IS_INCORRECT = 1;
    private final static int OTHER_REASON = 2;

    /**
     * Child coupons with favourited ones first; an index here matches the page at the same
     * position in listViews and in the pager.
     */
    private ArrayList<CouponBean> childCouponList = new ArrayList<CouponBean>();

    private ViewPager viewPager;
    /**
     * One inflated page per child coupon, in childCouponList order; the adapter reads this list
     * directly and never copies it.
     */
    private List<View> listViews;
    /**
     * Position of the page on screen. It stays 0 when no child matches the requested id.
     */
    private int childIndex;
    /**
     * Starts true, so the first switchMessageOn call from initView makes every message container
     * visible.
     */
    private boolean isMessageOn = true;
    /**
     * The parent coupon instance; a null value makes onCreate finish before any view is built.
     */
    private CouponInstBean couponInstBean;

    /**
     * Set while a like or dislike request is outstanding and cleared in both its callbacks, so a
     * second tap cannot start a parallel request.
     */
    private boolean isSendingLikeOrDislike = false;

    /**
     * Posts the icon change through runOnUiThread, so any thread can call it, including the
     * favourite callbacks. Only the favourite icon is refreshed.
     */
    private void updateCoupon(final CouponBean currentCoupon)
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // The icon follows the flag of the coupon passed in, which may differ from the
                // page now shown if the user swiped during a request.
                if (currentCoupon.isBrandFav())
                ((ImageView) findViewById(R.id.fav_image)).setImageResource(R.drawable.bottom_menu_icon_fav_on);
                else
                    ((ImageView) findViewById(R.id.fav_image)).setImageResource(R.drawable.bottom_menu_icon_fav);
            }
        });
    }

    /**
     * Applies isMessageOn to every page, including pages the pager has not attached, so a swipe
     * never shows a stale state.
     */
    private void switchMessageOn()
    {
        for (View currentView : listViews)
        {
            if (isMessageOn)
            {
                currentView.findViewById(R.id.message_container).setVisibility(View.VISIBLE);
            }
            else
            {
                currentView.findViewById(R.id.message_container).setVisibility(View.GONE);
            }
        }
    }

    private void initView()
    {
        // Sets the favourite icon for the page chosen in onCreate before any swipe happens.
        updateCoupon(childCouponList.get(childIndex));
        findViewById(R.id.fav_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // While a request is pending a tap only shows a toast; the flag and the icon stay
                // as they are.
                if (isSendingLikeOrDislike)
                {
                    ViewUtil.showToastMessage(ImageCouponActivity.this, R.string.like_sending_msg);
                    return;
                }

                final CouponBean couponBean = childCouponList.get(childIndex);
                // Marked as changed before the outcome is known, even when the unfavourite path
                // sends no request.
                FavCouponManager.getInstance().setDataChanged(true);
                // Unfavourite clears the flag locally first. A dislike for the whole instance is
                // sent only when no child is still favourited. Example: children A and B are both
                // favourited; unfavouriting A sends nothing because B still is, and unfavouriting
                // B afterwards sends the dislike.
                if (couponBean.isBrandFav())
                {
                    // unfav
                    couponBean.setBrandFav(false);
                    boolean isBrandFav = false;
                    for (CouponBean temp : childCouponList)
                    {
                        if (temp.isBrandFav())
                        {
                            isBrandFav = true;
                            break;
                        }
                    }

                    if (!isBrandFav)
                    {
                        isSendingLikeOrDislike = true;
                        FavCouponManager.getInstance().dislike(couponInstBean, new FavCouponManager.IFavCouponCallback()
                        {

                            @Override
                            public void success(List<CouponInstBean> result)
                            {
                                isSendingLikeOrDislike = false;
                                updateCoupon(couponBean);
                            }

                            @Override
                            public void fail()
                            {
                                isSendingLikeOrDislike = false;
                                // Restores the flag that was cleared before the request, so the
                                // local state returns to favourited.
                                couponBean.setBrandFav(true);
                            }
                        });
                    }

                }
                else
                {
                    // fav
                    isSendingLikeOrDislike = true;
                    // The like applies to the parent instance; the child's flag is set only after
                    // success, unlike the unfavourite path.
                    FavCouponManager.getInstance().like(couponInstBean, new FavCouponManager.IFavCouponCallback()
                    {

                        @Override
                        public void success(List<CouponInstBean> result)
                        {
                            isSendingLikeOrDislike = false;
                            couponBean.setBrandFav(true);
                            updateCoupon(couponBean);
                            ViewUtil.showToastMsgWithImageText(ImageCouponActivity.this,
                                    R.string.poi_detail_add_like_success, R.drawable.toast_star, null);
                        }

                        @Override
                        public void fail()
                        {
                            isSendingLikeOrDislike = false;
                        }
                    });
                }
            }
        });

        // Brings every page's message container in line with isMessageOn before any tap.
        switchMessageOn();

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Sharing needs the parent instance; without it the tap is ignored.
                if (couponInstBean != null)
                {
                    ClientLogger.logEvent("EVENT_COUPON_DETAIL_OPERATE", ImageCouponActivity.this,
                            "coupon_detail_operate", "share_button_click", "poi_id",
                            String.valueOf(couponInstBean.findPoiId()), "coupon_id",
                            String.valueOf(couponInstBean.getCouponBeanId()));
                    CouponBean couponBean = childCouponList.get(childIndex);
                    // Round-tripping through JSON gives a separate CouponInstBean. The shown
                    // child's title and dynamic properties can then go on the copy without
                    // changing couponInstBean.
                    String couponJson = JsonSerializer.getInstance().toJson(couponInstBean);
                    CouponInstBean couponInst = JsonSerializer.getInstance().fromJsonString(couponJson,
                            CouponInstBean.class);
                    couponInst.getCouponJson().setTitle(couponBean.getTitle());
                    couponInst.getCouponJson().setDynamicProp(couponBean.getDynamicProp());
                    TTXShareFlowUtil.startShareCouponFlow(ImageCouponActivity.this, couponInst);
                }
            }
        });

        findViewById(R.id.poi_list).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Opens the POI selector for a result tagged with COUPON_CAPTURE_POI_REQUEST.
                ActivityFlowUtil.startPoiSelector(ImageCouponActivity.this, true, CommonActivityRequestCode.COUPON_CAPTURE_POI_REQUEST);
            }
        });

        findViewById(R.id.appeal_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The popup handler builds three items in getMenuData and reacts to the one chosen
                // in onMenuItemSelected.
                ViewUtil.startPopupMenu(ImageCouponActivity.this, v, new CommonPopupMenu.ICommonPopupMenuHandler()
                {

                    @Override
                    public Vector<CommonPopupMenuItem> getMenuData(int menuId)
                    {
                        Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
                        menuItems.add(new CommonPopupMenuItem(ImageCouponActivity.this
                                .getString(R.string.complaints_coupon_is_not_exist), COUPON_IS_NOT_EXIST));
                        menuItems.add(new CommonPopupMenuItem(ImageCouponActivity.this
                                .getString(R.string.complaints_coupon_is_incorrect), COUPON_IS_INCORRECT));
                        menuItems.add(new CommonPopupMenuItem(ImageCouponActivity.this
                                .getString(R.string.complaints_coupon_other_reason), OTHER_REASON));
                        return menuItems;
                    }

                    @Override
                    public void onMenuItemSelected(CommonPopupMenuItem item)
                    {
                        // The first two choices send feedback directly, using the item's title as
                        // the reason. The third opens the complaint screen instead.
                        switch (item.getItemIndex())
                        {
                        case COUPON_IS_NOT_EXIST:
                            if (couponInstBean != null)
                            {

                                CouponBean couponBean = couponInstBean.getCouponJson();
                                PoiBean poiBean = couponInstBean.getPoiInfo();

                                // This choice is logged with complaint type "not_match_desc"
                                // before the feedback is sent.
                                ClientLogger.logEvent("EVENT_23_COUPON_COMPLAINT", ImageCouponActivity.this, "poi_id", String.valueOf(poiBean.getId()), "coupon_id", String.valueOf(couponBean.getId()), "complaint_type", "not_match_desc");

                                sendCouponComplaints(item.getItemTitle());
                            }
                            break;

                        case COUPON_IS_INCORRECT:
                            if (couponInstBean != null)
                            {
                                CouponBean couponBean = couponInstBean.getCouponJson();
                                PoiBean poiBean = couponInstBean.getPoiInfo();
                                // This choice is logged as "refused" before the feedback is sent.
                                ClientLogger.logEvent("EVENT_23_COUPON_COMPLAINT", ImageCouponActivity.this, "poi_id", String.valueOf(poiBean.getId()), "coupon_id", String.valueOf(couponBean.getId()), "complaint_type", "refused");
                                sendCouponComplaints(item.getItemTitle());
                            }
                            break;

                        case OTHER_REASON:
                            if (couponInstBean != null)
                            {
                                CouponBean couponBean = couponInstBean.getCouponJson();
                                PoiBean poiBean = couponInstBean.getPoiInfo();
                                Intent intent = new Intent();
                                intent.setClass(ImageCouponActivity.this, CouponComplaintsActivity.class);
                                // CLEAR_TOP makes Android reuse an existing complaint screen in
                                // the task and drop the activities above it, so taps do not stack
                                // new ones.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("couponId", couponBean.getId());
                                intent.putExtra("poiId", poiBean.getId());
                                intent.putExtra("tnPoiId", poiBean.getTnPoiId());
                                startActivity(intent);

                                ClientLogger.logEvent("EVENT_23_COUPON_COMPLAINT", ImageCouponActivity.this, "poi_id", String.valueOf(poiBean.getId()), "coupon_id", String.valueOf(couponBean.getId()), "complaint_type", "other");

                            }
                            break;
                        }

                    }
                });
            }
        });
    }

    /**
     * Builds a JSON map of coupon id, POI id, tnPoiId and the reason, and sends it as a
     * FeedbackRequest of type "COUPON". A toast appears only on success; a failed response gives
     * no message.
     */
    private void sendCouponComplaints(String reason)
    {

        if (this.couponInstBean != null)
        {
            CouponBean couponBean = couponInstBean.getCouponJson();
            PoiBean poiBean = couponInstBean.getPoiInfo();

            Map<String, Object> jsonMapper = new HashMap<String, Object>();
            jsonMapper.put("couponId", couponBean.getId());
            jsonMapper.put("poiId", poiBean.getId());
            jsonMapper.put("tnPoiId", poiBean.getTnPoiId());
            jsonMapper.put("reason", reason);

            String json = JsonSerializer.getInstance().toJson(jsonMapper);
            // The third argument is always an empty string here.
            FeedbackRequest request = new FeedbackRequest(json, "COUPON", "");
            NetworkTask.execute(request, new IActionListener()
            {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response)
                {
                    // The raw HTTP response is wrapped in a FeedbackResponse to read its success
                    // flag.
                    FeedbackResponse feedbackResponse = new FeedbackResponse(response);
                    if (feedbackResponse.isSuccess())
                    {
                        ViewUtil.showToastMessage(ImageCouponActivity.this, R.string.complaints_coupon_success);

                    }
                }
            });
        }
    }

    /**
     * The base activity's current POI is the one recommended for this coupon instance.
     */
    @Override
    protected PoiBean getCurrentPoi()
    {
        return getRecommandPoi();
    }

    /**
     * With a known last location and a non-empty POI list, CouponManager.getPoiForCoupon chooses
     * among the coupon's POIs by latitude and longitude. Otherwise the instance's own POI is
     * returned. This method needs couponInstBean to be non-null.
     */
    private PoiBean getRecommandPoi()
    {
        Location location = TTXLocationManager.getInstance().getLastLocation();
        List<PoiBean> poiList = couponInstBean.getCouponJson().getPois();

        PoiBean poibean = null;
        if (null != location && null != poiList && poiList.size() > 0)
        {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            poibean = CouponManager.getPoiForCoupon(lat, lon, poiList);
        }
        else
        {
            poibean = couponInstBean.getPoiInfo();
        }

        return poibean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        checkProfileNickname();

        setContentView(R.layout.image_coupon);
        // The coupon comes from CouponManager's current instance, not from the intent; only the
        // child id is read from the extras.
        couponInstBean = CouponManager.getInstance().getCurrentCouponInst();
        if (couponInstBean == null)
        {
            finish();
        }
        else
        {
            // Id of the child coupon whose page should open first.
            long currentChildId = getIntent().getExtras().getLong("couponId");

            childCouponList.clear();

            CouponBean[] childCoupon = couponInstBean.getCouponJson().getChildCoupon();
            // With no children there is nothing to page through, so the activity closes.
            if (childCoupon == null || childCoupon.length == 0)
            {
                finish();
            }
            else
            {
                // faved coupons come first
                ArrayList<CouponBean> favList = new ArrayList<CouponBean>();
                // Splitting the children into two lists keeps their order within each group.
                // Example: [A, B(fav), C, D(fav)] becomes [B, D, A, C].
                ArrayList<CouponBean> normalList = new ArrayList<CouponBean>();
                for (CouponBean coupon : childCoupon)
                {
                    if (coupon.isBrandFav())
                    {
                        favList.add(coupon);
                    }
                    else
                    {
                        normalList.add(coupon);
                    }
                }
                childCouponList.addAll(favList);
                childCouponList.addAll(normalList);

                listViews = new ArrayList<View>();
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                // The adapter reads listViews when asked; it is set before the list is filled and
                // is notified once the same list object has been filled below.
                viewPager.setAdapter(new ImageCouponAdapter());

                LayoutInflater inflater = getLayoutInflater();
                for (int i = 0; i < childCouponList.size(); i++)
                {
                    // Inflated without a parent; the pager attaches each page later in
                    // instantiateItem.
                    final View view = inflater.inflate(R.layout.image_coupon_item, null);
                    // A tap anywhere on a page toggles the message containers of all pages
                    // together.
                    view.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            isMessageOn = !isMessageOn;
                            switchMessageOn();
                        }
                    });

                    LazyLoadingImageView image = (LazyLoadingImageView) view.findViewById(R.id.coupon_image);

                    // The cast assumes each child carries ImageData; any other data type throws
                    // ClassCastException here.
                    Coupon coupon = new Coupon(childCouponList.get(i));
                    final ImageData couponData = (ImageData) coupon.getCouponData();
                    ((TextView) view.findViewById(R.id.title)).setText(coupon.getCouponBean().getTitle());
                    ((TextView) view.findViewById(R.id.content)).setText(couponData.getContent());
                    // Only the first clause is shown; with no clauses the clause text keeps its
                    // layout default.
                    if (couponData.getClause() != null && couponData.getClause().size() > 0)
                    {
                        ((TextView) view.findViewById(R.id.clause)).setText(couponData.getClause().get(0));
                    }

                    image.setImageGotListener(new LazyLoadingImageView.ImageGotListener()
                    {

                        @Override
                        public void imageGot(boolean isSuccess, String imageId)
                        {
                            // The loading indicator is hidden whether or not the image arrived.
                            view.findViewById(R.id.common_screen_loading).setVisibility(View.GONE);
                        }
                    });

                    // Only the first photo id is loaded. A null or empty list leaves the image unset,
                    // and the loading indicator then stays until an image arrives.
                    if (couponData.getPhotoId() != null && couponData.getPhotoId().size() > 0)
                        image.setImage(couponData.getPhotoId().get(0));

                    listViews.add(view);

                    // Ids are compared exactly; when several children share the id, the last one
                    // wins.
                    if (childCouponList.get(i).getId() == currentChildId)
                    {
                        childIndex = i;
                        viewPager.setCurrentItem(i);
                    }
                }

                // The adapter was set while listViews was empty, so this tells the pager about the
                // pages added since.
                viewPager.getAdapter().notifyDataSetChanged();

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {

                    @Override
                    public void onPageSelected(int position)
                    {
                        // Keeps childIndex in step with the pager, because the button handlers
                        // index childCouponList with it.
                        childIndex = position;
                        CouponBean currentCoupon = childCouponList.get(childIndex);
                        updateCoupon(currentCoupon);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2)
                    {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0)
                    {

                    }
                });
                // Runs last because initView reads childIndex and listViews, and both are only
                // final here.
                initView();
            }
        }
    }

    /**
     * Serves prebuilt pages from listViews. instantiateItem attaches a page and returns the view
     * itself as its key, and destroyItem detaches the same view, so no page is ever inflated
     * again.
     */
    private class ImageCouponAdapter extends PagerAdapter
    {

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        @Override
        public int getCount()
        {
            return listViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
