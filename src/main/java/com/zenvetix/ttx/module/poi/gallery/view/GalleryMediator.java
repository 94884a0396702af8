/*
 * Shows a POI's photos in a swipeable pager whose screen title reads the current position over the
 * total. A SHOW_POI_PHOTO_MAIN notification supplies the GalleryProxy, sets the layout, parses the
 * POI from a JSON intent extra, and then sends SHOW_POI_FEED_GALLERY. Handling that second
 * notification sets the title and builds the pages. The proxy must therefore arrive before the
 * gallery notification is handled. Page views are inflated once into photoList, and the inner
 * adapter hands them to the pager by position.
 */
package com.zenvetix.ttx.module.poi.gallery.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryProxy;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class GalleryMediator extends CommonMediator {

    /**
     * Set by SHOW_POI_PHOTO_MAIN and read by every later step, so the gallery branch depends on
     * that notification having been handled first.
     */
    private GalleryProxy proxy;

    private Poi poi;

    /**
     * Holds one inflated page per proxy entry, in proxy order, so the adapter can index straight
     * into it by pager position.
     */
    private List<View> photoList;

    public GalleryMediator(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public String[] listNotificationInterestsDelegate() {
        return new String[] {
                "SHOW_POI_PHOTO_MAIN", //
                "SHOW_POI_FEED_GALLERY", //
                "SHOW_POI_FEED_GRID", //
                "UPDATE_POI_FEED_GRID",//
        };
    }

    @Override
    public void handleNotificationDelegate(INotification notification) {
        String name = notification.getName();
        CommonMvcActivity activity = getActivity();
        if ("SHOW_POI_PHOTO_MAIN".equals(name)) {
            proxy = (GalleryProxy) notification.getBody();
            activity.setContentView(R.layout.poi_detail_image_gallery);
            String value = activity.getIntent().getStringExtra("extra.detail.poi.bean");
            poi = JsonSerializer.getInstance().fromJsonString(value, Poi.class);
            activity.checkRecordMenuEnable(poi.getPoiBean());
            // Sent only after proxy and poi are assigned, so the gallery branch can read them.
            sendNotification("SHOW_POI_FEED_GALLERY");
        } else if ("SHOW_POI_FEED_GALLERY".equals(name)) {
            // The title is one-based: image index 0 of 5 photos shows "1/5".
            ViewUtil.setScreenTitle(activity, (proxy.getImageIndex() + 1) + "/" + proxy.getCount());
            initViewPager();
        } else if ("UPDATE_POI_FEED_GRID".equals(name)) {

        }
    }

    private void initViewPager() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.poi_image_gallery_margin);
        // Each page is a square whose side is the screen width minus a margin on both sides. For
        // example, a width of 480 with a margin of 10 gives 460x460.
        width = width - margin * 2;
        ViewPager viewPager = (ViewPager) findViewById(R.id.poi_image_gallery);
        viewPager.setCurrentItem(proxy.getImageIndex(), false);
        if (photoList == null) {
            photoList = new ArrayList<View>();
            final int count = proxy.getCount();
            for (int i = 0; i < count; ++i) {
                View view = activity.getLayoutInflater().inflate(
                        R.layout.poi_detail_image_gallery_item, null, false);
                final LazyLoadingImageView upic = (LazyLoadingImageView) view
                        .findViewById(R.id.gallery_feed_image);
                final LazyLoadingImageView userImage = (LazyLoadingImageView) view
                        .findViewById(R.id.user_info_image);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                params.setMargins(margin, 0, margin, 0);
                view.findViewById(R.id.gallery_layout).setLayoutParams(params);
                final View loading = view.findViewById(R.id.common_screen_loading);
                final UserInfoBean userInfoBean = proxy.getUserInfoBean(i);
                // The avatar is shown only when the entry has a user. It keeps the default icon
                // when the user has no photo id, and tapping it opens that user's profile feed.
                if (userInfoBean != null) {
                    proxy.getFeed(i);
                    userImage.setVisibility(View.VISIBLE);
                    userImage.setImageResource(R.drawable.default_avatar_icon);
                    String userBeanId = userInfoBean.getPhoto();
                    if (userBeanId != null) {
                        userImage.setImage(LazyLoadingImageView.TYPE_USER_ICON, userBeanId);
                    }
                    userImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityFlowUtil.startProfileFeed(activity,
                                    userInfoBean);
                        }
                    });
                } else {
                    userImage.setVisibility(View.GONE);
                }
                // The loading view is hidden once the fetch reports back, whether ok is true or
                // false. It is only hidden when the entry has a photo id.
                if (proxy.getPhoto(i) != null) {
                    upic.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {

                        @Override
                        public void imageGot(boolean ok, String imageId) {
                            loading.setVisibility(View.GONE);
                        }
                    });
                    upic.setImage(
                            LazyLoadingImageView.TYPE_POI_SMALL, LazyLoadingImageView.TYPE_POI_LARGE,
                            proxy.getPhoto(i));
                }
                photoList.add(view);
            }
            viewPager.setAdapter(new ViewPagerAdapter());
            // Set again after the adapter is attached, so the pager actually opens at the proxy's
            // index.
            viewPager.setCurrentItem(proxy.getImageIndex());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Keeps the title in step with swipes, using the same one-based format as the
                    // initial title.
                    ViewUtil.setScreenTitle(activity, (position + 1) + "/" + proxy.getCount());
                }

                @Override
                public void onPageScrolled(int index, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    /**
     * Serves the prebuilt photoList views instead of creating new ones. destroyItem only detaches
     * a view from the pager, and the view stays in the list for when its page returns.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(photoList.get(position));
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(photoList.get(position), 0);
            return photoList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
