/*
 * Shows the details of one topic: title, date range, prize, description, photos, attributes,
 * address and phone, join statistics and the latest comments. onCreate gets a TopicBean either by
 * fetching it by id from the network or from an intent JSON extra, falling back to TopicManager's
 * current topic, and the screen closes when none is found. With the bean in place, updateTopicInfo
 * fills the header and then runs the description, photo, attribute and report updates in that
 * order. Every section reads the shared topicBean field, and the isHotPoint flag switches many
 * sections between two layouts. Network callbacks hand their results back to the UI thread through
 * runOnUiThread before any view is touched.
 */
package com.zenvetix.ttx.module.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.common.FeedListCache;
import com.zenvetix.ttx.module.common.FeedListManager;
import com.zenvetix.ttx.module.common.FeedViewRecord;
import com.zenvetix.ttx.module.common.TopicManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiFeedResponse;
import com.zenvetix.ttx.network.protocal.TopicFeedRefreshRequest;
import com.zenvetix.ttx.network.protocal.TopicGetByIdRequest;
import com.zenvetix.ttx.network.protocal.TopicGetByIdResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PoiUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.FeedStreamBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicAttributeBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.TopicPoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicReportBean;
import com.fenvovel.ttx.data.protocol.beans.TopicReportDataBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Every method below except onCreate reads topicBean without a null check, so they must run only
 * after onCreate or requestTopicBean has assigned it.
 */
public class TopicDetailActivity extends CommonActivity {

    /**
     * Set once per screen, either from the network response or from the intent or TopicManager;
     * all update methods render from it.
     */
    private TopicBean topicBean;
    /**
     * Row containers for the join report chart in display order; its length of eight caps how many
     * report entries updateReportsInfo can draw.
     */
    private int[] reportsViewRes = { R.id.reports_container1, R.id.reports_container2, R.id.reports_container3,
            R.id.reports_container4, R.id.reports_container5, R.id.reports_container6, R.id.reports_container7,
            R.id.reports_container8 };

    /**
     * Used both as the page size of the comment request and as the cap on how many comment rows
     * are inflated.
     */
    private final static int MAX_COMMENT_COUNT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topic_detail);
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle is replaced by an empty one, so the lookups below return null or
        // 0 and the activity falls through to the TopicManager path.
        if (bundle == null) {
            bundle = new Bundle();
        }
        String title = bundle.getString("title");
        // A null or whitespace-only title still sets the screen title, to an empty string.
        if ((title != null) && (title.trim().length() > 0)) {
            ViewUtil.setScreenTitle(this, title);
        } else {
            ViewUtil.setScreenTitle(this, "");
        }
        long id = bundle.getLong("topicid", 0);
        if (id != 0) {
            // The info container stays hidden until the fetched bean arrives, so a half-filled
            // layout is not shown while loading.
            hideDetailInfoContainer();
            requestTopicBean(id, true, true);
        } else {
            String topicJson = bundle.getString("topicBean");
            TopicBean topicBeanFromOtherPage = JsonSerializer.getInstance().fromJsonString(topicJson,
                    TopicBean.class);
            if (topicBeanFromOtherPage != null) {
                topicBean = topicBeanFromOtherPage;
                // Stores the bean passed in from the other screen in TopicManager as the current
                // topic, where later getCurrentTopicBean calls can read it.
                TopicManager.getInstance().setCurrentTopicBean(topicBean);
            } else {
                topicBean = TopicManager.getInstance().getCurrentTopicBean();
            }
            if (topicBean == null) {
                // With neither an id nor a bean there is nothing to show, so the activity closes
                // before updateTopicInfo could dereference a null topicBean.
                finish();
            } else {
                updateTopicInfo();
            }
        }
    }

    private void hideDetailInfoContainer() {
        View topicDetailInfoView = findViewById(R.id.topic_detail_info_container);
        if (topicDetailInfoView != null) {
            topicDetailInfoView.setVisibility(View.GONE);
        }
    }

    private void showDetailInfoContainer() {
        View topicDetailInfoView = findViewById(R.id.topic_detail_info_container);
        if (topicDetailInfoView != null) {
            topicDetailInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches a topic by id on a background task and applies it on the UI thread. The loading
     * indicator is shown only when showLoaddng is set, but it is dismissed in every case.
     */
    private void requestTopicBean(long id, boolean showLoaddng, final boolean canJoinMask) {
        if (showLoaddng) {
            super.showLoading();
        }

        TopicGetByIdRequest request = new TopicGetByIdRequest(id);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // actionFinished is not assumed to run on the UI thread, so only parsing happens
                // here and all view work goes through runOnUiThread.
                TopicGetByIdResponse topicBeanResponse = new TopicGetByIdResponse(response);
                final TopicBean result = topicBeanResponse.getTopicBean();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            // A failed or empty response closes the screen instead of leaving an
                            // empty layout.
                            finish();
                        } else {
                            topicBean = result;
                            // canJoinMask can only narrow the server value. false forces canJoin
                            // to false, and true keeps whatever the server sent.
                            topicBean.setCanJoin(canJoinMask && topicBean.isCanJoin());
                            showDetailInfoContainer();
                            updateTopicInfo();
                        }
                        dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Fills the header area and the join button, then delegates to the four section updaters.
     * Those updaters add child views without clearing their containers, so a second call on the
     * same screen would add the rows and photos again.
     */
    public void updateTopicInfo() {
        // Hot-point topics have no header or photo title, so both are hidden and the title, prize
        // and time fields are left untouched.
        if (topicBean.isHotPoint()) {
            findViewById(R.id.topic_detail_header).setVisibility(View.GONE);
            findViewById(R.id.topic_photos_title_layout).setVisibility(View.GONE);
        } else {
            TextView topicTitle = (TextView) findViewById(R.id.topic_title);
            if (topicTitle != null) {
                topicTitle.setText(topicBean.getSpecialTitle());
            }

            String prize = topicBean.getPrize();
            // With a prize, the date range goes in the second info row and the prize in the third.
            // Without one, the prize row and its shadow are hidden and the third row is relabeled
            // to hold the date range instead.
            if ((prize != null) && (!prize.equals(""))) {
                TextView topicTime = (TextView) findViewById(R.id.topic_text2_content);
                TextView topicPrize = (TextView) findViewById(R.id.topic_text3_content);

                if (topicTime != null) {
                    // Start and end times are read as milliseconds since the epoch, because that
                    // is what the Date(long) constructor expects. They are formatted in the device
                    // locale's medium date style, e.g. "start - end".
                    Date startTime = new Date(topicBean.getStartTime());
                    String startStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(startTime);
                    Date endTime = new Date(topicBean.getEndTime());
                    String endStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(endTime);
                    topicTime.setText(startStr + " - " + endStr);
                }
                if (topicPrize != null) {
                    topicPrize.setText(topicBean.getPrize());
                }
            } else {
                View prizeContentView = findViewById(R.id.topic_info_layout2);
                View prizeShadowView = findViewById(R.id.topic_info_layout2_shadow);
                if (prizeContentView != null) {
                    prizeContentView.setVisibility(View.GONE);
                }
                if (prizeShadowView != null) {
                    prizeShadowView.setVisibility(View.GONE);
                }

                TextView topicTimeTitle = (TextView) findViewById(R.id.topic_text3_title);
                if (topicTimeTitle != null) {
                    topicTimeTitle.setText(getResources().getString(R.string.topic_time_title));
                }

                TextView topicTime = (TextView) findViewById(R.id.topic_text3_content);
                if (topicTime != null) {
                    Date startTime = new Date(topicBean.getStartTime());
                    String startStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(startTime);
                    Date endTime = new Date(topicBean.getEndTime());
                    String endStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(endTime);
                    topicTime.setText(startStr + " - " + endStr);
                }

            }
        }

        View beginRecord = findViewById(R.id.topic_begin_record);
        if (beginRecord != null) {
            // The join button is hidden for status 0 and status 2. For any other status it is
            // wired to the click listener below.
            if (0 == topicBean.getStatus()) {
                beginRecord.setVisibility(View.GONE);
            } else if (2 == topicBean.getStatus()) {
                beginRecord.setVisibility(View.GONE);
            } else {
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The handler checks the hot-point flag when clicked. Hot-point topics
                        // open the moment editor directly, and other topics go through the POI
                        // selector and its canJoin check.
                        ClientLogger.logEvent("EVENT_TOPIC_DETAIL", TopicDetailActivity.this,
                                "topic_detail_operate", "join_topic_click");
                        if (topicBean.isHotPoint()) {
                            ActivityFlowUtil.startMomentEdit(TopicDetailActivity.this);
                        } else {
                            startPoiSelector();
                        }
                    }
                };
                View beginRecordFocusView = findViewById(R.id.topic_begin_record_focus_view);
                // The same listener is set on both the focus view and the button, so a tap on
                // either starts the same flow. The focus view is dereferenced without a null
                // check, so the layout must contain it.
                beginRecordFocusView.setOnClickListener(listener);
                beginRecord.setOnClickListener(listener);
                if (topicBean.isHotPoint()) {
                    TextView text = (TextView) findViewById(R.id.topic_begin_record_text);
                    text.setText(R.string.topic_detail_record_button);
                }
            }
        }
        updateTopicDescriptionInfo();
        updateTopicPhotosInfo();
        updateTopicOtherInfo();
        updateReportsInfo();
    }

    /**
     * Blocks joining with a toast when canJoin is false. Otherwise, each TopicPoiBean's non-null
     * POI list is passed to PoiUtil.sortPoiByDistance before the topic goes to the selector
     * screen.
     */
    private void startPoiSelector() {
        if (!topicBean.isCanJoin()) {
            ViewUtil.showToastMessage(this, R.string.topic_can_not_join_msg);
        } else {
            List<TopicPoiBean> list = topicBean.getPois();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPois() != null) {
                        PoiUtil.sortPoiByDistance(list.get(i).getPois());
                    }
                }
            }
            ActivityFlowUtil.startTopicPoiSelector(this, topicBean);
        }
    }

    /**
     * Builds the attribute area in one of two layouts. Hot-point topics get a feature/average pair
     * plus the address and phone of the first POI. Other topics get one row for every attribute
     * that has a name.
     */
    public void updateTopicOtherInfo() {
        if (topicBean.isHotPoint()) {
            findViewById(R.id.topic_other_container).setVisibility(View.GONE);
            findViewById(R.id.topic_attr_container).setVisibility(View.VISIBLE);

            if (topicBean.getAttributes() != null && topicBean.getAttributes().size() > 0) {
                findViewById(R.id.topic_feature_avg_container).setVisibility(View.VISIBLE);

                LinearLayout featureView = (LinearLayout) findViewById(R.id.attr_feature_layout);
                LinearLayout avgView = (LinearLayout) findViewById(R.id.attr_avg_layout);

                int size = topicBean.getAttributes().size();
                // Only the first two attributes are shown. Index 0 goes into the feature layout,
                // index 1 into the average layout, and the loop then breaks. With five attributes,
                // entries 2 to 4 are never inflated.
                for (int i = 0; i < size; i++) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.topic_detail_attribute_item, null);

                    TextView nameView = (TextView) itemView.findViewById(R.id.label);
                    TextView valueView = (TextView) itemView.findViewById(R.id.content);

                    if (nameView != null) {
                        nameView.setText((topicBean.getAttributes().get(i)).getName());
                    }
                    if (valueView != null) {
                        valueView.setText((topicBean.getAttributes().get(i)).getValue());
                    }

                    // The shared attribute item layout has a right arrow that these rows don't
                    // use, so it is hidden.
                    itemView.findViewById(R.id.arrow_right).setVisibility(View.GONE);

                    if (i == 0) {
                        featureView.addView(itemView);
                    } else if (i == 1) {
                        avgView.addView(itemView);
                        break;
                    }
                }
            } else {
                findViewById(R.id.topic_feature_avg_container).setVisibility(View.GONE);
            }

            PoiBean poi = null;

            try {
                // Takes the first POI of the first group. A null or empty list anywhere in this
                // chain throws, the exception is caught, and poi stays null, which hides the
                // address and phone block below.
                List<TopicPoiBean> topicPoiBeanList = topicBean.getPois();
                TopicPoiBean topicPoiBean = topicPoiBeanList.get(0);
                List<PoiBean> poiBeanList = topicPoiBean.getPois();
                poi = poiBeanList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (poi != null) {
                findViewById(R.id.attr_address_phone_layout).setVisibility(View.VISIBLE);

                LinearLayout addressView = (LinearLayout) findViewById(R.id.attr_address_layout);
                LinearLayout phoneView = (LinearLayout) findViewById(R.id.attr_phone_layout);
                setupAddressView(addressView, poi);
                setupPhoneView(phoneView, poi);
            } else {
                findViewById(R.id.attr_address_phone_layout).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.topic_attr_container).setVisibility(View.GONE);
            findViewById(R.id.topic_other_container).setVisibility(View.VISIBLE);

            LinearLayout otherView = (LinearLayout) findViewById(R.id.topic_other_container);

            if ((otherView != null) && (topicBean.getAttributes() != null) && (topicBean.getAttributes().size() > 0)) {
                otherView.setVisibility(View.VISIBLE);

                for (int i = 0; i < topicBean.getAttributes().size(); i++) {

                    // Null entries and entries without a name are skipped. An entry with a name
                    // but a null value still gets a row.
                    if ((topicBean.getAttributes().get(i) != null)
                            && ((topicBean.getAttributes().get(i)).getName() != null)) {
                        View itemView = LayoutInflater.from(this).inflate(R.layout.topic_detail_other_item, null);

                        if (itemView != null) {
                            TextView nameView = (TextView) itemView.findViewById(R.id.topic_other_title);
                            TextView valueView = (TextView) itemView.findViewById(R.id.topic_other_content);

                            if (nameView != null) {
                                nameView.setText((topicBean.getAttributes().get(i)).getName());
                            }

                            if (valueView != null) {
                                valueView.setText((topicBean.getAttributes().get(i)).getValue());
                            }

                            otherView.addView(itemView);
                        }
                    }
                }
            } else {
                otherView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one labeled address row and makes the whole container open a map at the POI's latitude
     * and longitude, with the POI name as the label.
     */
    private void setupAddressView(ViewGroup addressView, final PoiBean poi) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.topic_detail_attribute_item, null);

        TextView nameView = (TextView) itemView.findViewById(R.id.label);
        TextView valueView = (TextView) itemView.findViewById(R.id.content);

        nameView.setText(R.string.topic_address);
        valueView.setText(poi.getAddress());
        addressView.addView(itemView);

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFlowUtil.startMap(TopicDetailActivity.this, poi.getLat(), poi.getLon(), poi.getName());
            }
        });
    }

    private void setupPhoneView(ViewGroup phoneView, PoiBean poi) {
        // Newlines are turned into semicolons so both act as separators. For example,
        // "111\n222;333" becomes "111;222;333" and splits into three numbers.
        String phone = TextUtil.replaceAll(poi.getPhone(), "\n", ";");
        if ((phone != null) && (phone.trim().length() > 0)) {
            final String[] phoneList = phone.split(";");
            // The popup lists one phone-icon item per number, with the array index as its id.
            // Selecting an item calls the number held in its title.
            final CommonPopupMenu.ICommonPopupMenuHandler popupMenuHandler = new CommonPopupMenu.ICommonPopupMenuHandler() {
                @Override
                public Vector<CommonPopupMenuItem> getMenuData(int id) {
                    Vector<CommonPopupMenuItem> menuData = new Vector<CommonPopupMenuItem>();

                    for (int i = 0; i < phoneList.length; i++) {
                        menuData.add(new CommonPopupMenuItem(phoneList[i], i).setIconResId(R.drawable.phone_icon));
                    }

                    return menuData;
                }

                @Override
                public void onMenuItemSelected(CommonPopupMenuItem item) {
                    ActivityFlowUtil.startPhoneCall(TopicDetailActivity.this, item.getItemTitle());
                }
            };

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.startPopupMenu(TopicDetailActivity.this, v, popupMenuHandler);
                }
            };

            StringBuffer phoneStr = new StringBuffer();

            // Every number is followed by four spaces, including the last one. The three numbers
            // above display as "111    222    333    ".
            for (int i = 0; i < phoneList.length; i++) {
                phoneStr.append(phoneList[i]);
                phoneStr.append("    ");
            }

            View itemView = LayoutInflater.from(this).inflate(R.layout.topic_detail_attribute_item, null);

            TextView nameView = (TextView) itemView.findViewById(R.id.label);
            TextView valueView = (TextView) itemView.findViewById(R.id.content);

            nameView.setText(R.string.topic_phone);
            valueView.setText(phoneStr);
            phoneView.addView(itemView);
            // The click listener is set on the container, not on the inflated row, so a tap
            // anywhere in the phone area opens the number popup.
            phoneView.setOnClickListener(listener);
        } else {
            // A null or blank phone hides the phone area completely, so no empty row or popup
            // appears.
            phoneView.setVisibility(View.GONE);
        }
    }

    public void updateTopicDescriptionInfo() {
        View view = findViewById(R.id.topic_description_container);
        if (view != null) {
            // A null or empty description hides the whole description section instead of showing
            // an empty text view.
            if ((topicBean.getDescription() == null) || (topicBean.getDescription().equals(""))) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                TextView topicDesc = (TextView) findViewById(R.id.topic_description);
                if (topicDesc != null) {
                    topicDesc.setText(topicBean.getDescription());
                }
            }
        }
    }

    /**
     * Adds one small thumbnail per photo URL and wires each thumbnail to open the enlarged view.
     * It also wires the enlarged view's container so a tap on it closes it.
     */
    public void updateTopicPhotosInfo() {
        View view = findViewById(R.id.topic_photos_container);
        if (view != null) {
            if ((topicBean.getPhotos() == null) || (topicBean.getPhotos().size() <= 0)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                LinearLayout photosViewContainer = (LinearLayout) findViewById(R.id.topic_photos_layout);
                if (photosViewContainer != null) {
                    for (int i = 0; i < topicBean.getPhotos().size(); i++) {
                        View itemView = LayoutInflater.from(this).inflate(R.layout.topic_image_item, null);
                        LazyLoadingImageView itemImage = (LazyLoadingImageView) itemView
                                .findViewById(R.id.topic_image_item);
                        // setImage only records the image type and source, and register is called
                        // after it for each thumbnail.
                        itemImage.setImage(LazyLoadingImageView.TYPE_POI_SMALL, topicBean.getPhotos().get(i));
                        itemImage.register();
                        photosViewContainer.addView(itemView);

                        // The loop index is copied into a final local because the anonymous
                        // listener can only capture final variables. Each thumbnail keeps its own
                        // position.
                        final int index = i;
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClientLogger.logEvent("EVENT_TOPIC_DETAIL", TopicDetailActivity.this,
                                        "topic_detail_operate", "look_pictrue_click");
                                LazyLoadingImageView imageView = (LazyLoadingImageView) v
                                        .findViewById(R.id.topic_image_item);
                                // The thumbnail's current drawable is passed on as the placeholder
                                // for the enlarged view. If nothing has been drawn yet, the null
                                // check skips the tap and nothing opens.
                                Drawable drawable = imageView.getDrawable();
                                BitmapDrawable bd = (BitmapDrawable) drawable;
                                if (null != bd) {
                                    Bitmap bitmap = bd.getBitmap();
                                    showLargePhoto(index, bitmap);
                                }
                            }
                        });
                    }
                }
            }
        }

        // Large photo container
        View largePhotoContainer = findViewById(R.id.topic_large_photo_container);
        largePhotoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLargePhoto();
            }
        });
    }

    /**
     * Holds whichever enlarge or shrink animation was started last. Each show or hide call
     * replaces it.
     */
    private Animation animation;

    /**
     * Opens the enlarged photo at a given position. An index at or beyond the photo count is
     * ignored. For example, with three photos, index 3 does nothing.
     */
    public void showLargePhoto(final int index, Bitmap defaultImage) {
        if ((topicBean.getPhotos() != null) && (topicBean.getPhotos().size() > index)) {
            View view = findViewById(R.id.topic_large_photo_container);
            if (view != null) {
                view.setVisibility(View.VISIBLE);

                final LazyLoadingImageView itemImage = (LazyLoadingImageView) view.findViewById(R.id.topic_large_photo);
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                int width = display.getWidth();

                // The image height is set to the screen width, so the enlarged area is a
                // full-width square. For example, a 1080-pixel-wide display gives a 1080 by 1080
                // frame.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);

                itemImage.setLayoutParams(layoutParams);
                // The thumbnail bitmap fills the frame right away, so the grow animation has
                // something to show.
                itemImage.setImageBitmap(defaultImage);

                animation = AnimationUtils.loadAnimation(this, R.anim.scale_gone_to_normal_long_time);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The larger image type is requested only after the grow animation ends,
                        // and until then the thumbnail stays visible.
                        itemImage.setImage(LazyLoadingImageView.TYPE_COUPON_LARGE_IMAGE, topicBean.getPhotos()
                                .get(index));
                        itemImage.register();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                itemImage.startAnimation(animation);
            }
        }
    }

    /**
     * Plays the shrink animation and hides the container only once it ends, so the photo shrinks
     * away instead of vanishing. If the image view is missing, the container is hidden right away.
     */
    public void hideLargePhoto() {
        final View view = findViewById(R.id.topic_large_photo_container);
        if (view != null) {
            final LazyLoadingImageView itemImage = (LazyLoadingImageView) view.findViewById(R.id.topic_large_photo);
            if (itemImage != null) {
                animation = AnimationUtils.loadAnimation(this, R.anim.scale_normal_to_gone_long_time);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                itemImage.startAnimation(animation);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders the join statistics. It hides the section when nobody has joined or the status is 2.
     * Otherwise it fills the join label or count, draws up to eight report bars, starts the
     * comment fetch and sets up the feed button text.
     */
    public void updateReportsInfo() {
        if ((topicBean.getTotalJoinUser() == 0) || (topicBean.getStatus() == 2)) {
            View view = findViewById(R.id.topic_reports_container);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            TextView joinNumLabel = (TextView) findViewById(R.id.topic_join_num_title);
            // Hot-point topics relabel the join title with the record string and hide the numeric
            // count. Other topics show getTotalJoinUser as text.
            if (topicBean.isHotPoint()) {
                TextView joinLabel = (TextView) findViewById(R.id.topic_join_title);
                joinLabel.setText(R.string.record);
                joinNumLabel.setVisibility(View.GONE);
            } else {
                joinNumLabel.setVisibility(View.VISIBLE);
                joinNumLabel.setText("" + topicBean.getTotalJoinUser());
            }

            List<TopicReportBean> topicReportBean = topicBean.getReports();
            // Only the first report is used. If there is no report, or its data is null or empty,
            // the chart and its shadow are hidden.
            if ((topicReportBean == null) || (topicReportBean.size() == 0)
                    || (topicReportBean.get(0).getData() == null) || (topicReportBean.get(0).getData().size() == 0)) {
                View contentView = findViewById(R.id.reports_container);
                View shadowView = findViewById(R.id.reportShadow);

                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (shadowView != null) {
                    shadowView.setVisibility(View.GONE);
                }
            } else {

                ArrayList<TopicReportDataBean> reportData = (ArrayList<TopicReportDataBean>) topicReportBean.get(0).getData();
                if ((reportData != null) && (reportData.size() > 0)) {
                    // The largest value in the report data becomes the scale for every bar, so the
                    // entry with the highest value gets the widest bar.
                    int maxValue = reportData.get(0).getValue();

                    for (int i = 0; i < reportData.size(); i++) {
                        if ((reportData.get(i)).getValue() > maxValue) {
                            maxValue = (reportData.get(i)).getValue();
                        }
                    }

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    final float scale = getResources().getDisplayMetrics().density;
                    // Bars may span the screen width minus 42 dp. The dp value is converted to
                    // pixels and rounded. For example, 1080 pixels at density 3 gives
                    // 42*3+0.5=126.5, truncated to 126, so the maximum width is 954.
                    int maxJoinViewWidth = width - (int) (42 * scale + 0.5f);

                    // At most eight rows are filled, matching the length of reportsViewRes. Any
                    // data past the eighth entry is not drawn.
                    for (int i = 0; (i < reportData.size()) && (i < 8); i++) {
                        View view = findViewById(reportsViewRes[i]);

                        if (view != null) {
                            view.setVisibility(View.VISIBLE);

                            TextView brandName = (TextView) view.findViewById(R.id.brand_name);
                            brandName.setText(reportData.get(i).getLabel());
                            TextView joinNum = (TextView) view.findViewById(R.id.topic_join_num);
                            joinNum.setText("" + reportData.get(i).getValue()
                                    + getResources().getString(R.string.join_num_unit));

                            View joinView = view.findViewById(R.id.topic_join_view);

                            int currentValue = reportData.get(i).getValue();
                            double doubleWidth;
                            // When the largest value is 0, every bar uses the 68-pixel minimum,
                            // which also avoids dividing by zero.
                            if (maxValue == 0) {
                                doubleWidth = 68;
                            } else {
                                // The bar width scales linearly from 68 pixels up to the maximum.
                                // For example, value 50 with max 200 and maximum width 954 gives
                                // (954-68)*50/200+68 = 289.5, truncated to 289. A value of 0 gives
                                // exactly 68.
                                doubleWidth = (1.0 * (maxJoinViewWidth - 68) * currentValue / maxValue + 68);
                            }

                            int intWidth = (int) doubleWidth;

                            // Clamps any width below 68, for example from a negative value, up to
                            // the 68-pixel minimum.
                            if (intWidth < 68) {
                                intWidth = 68;
                            }

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(intWidth,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                            joinView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
            updateJoinUserInfo();

            if (topicBean.isHotPoint()) {
                TextView text = (TextView) findViewById(R.id.topic_feed_btn_text);
                text.setText(R.string.topic_feed_all);
            }
            findViewById(R.id.topic_feed_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

    }

    /**
     * Requests the latest MAX_COMMENT_COUNT feed entries for the topic, with Long.MIN_VALUE as the
     * request's second argument. The entries are loaded into the topic's FeedListCache from
     * FeedListManager.
     */
    private void updateJoinUserInfo() {

        final FeedListCache topicFeedListCache = FeedListManager.getInstance().generateTopicFeedListCache(
                topicBean.getId());

        TopicFeedRefreshRequest request = new TopicFeedRefreshRequest(topicBean.getId(), Long.MIN_VALUE,
                MAX_COMMENT_COUNT);

        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Only an HTTP 200 response is handled. Any other status leaves the comment area
                // as it was.
                if (response.getStatus() == 200) {
                    PoiFeedResponse poiFeedResponse = new PoiFeedResponse(response);

                    FeedStreamBean feedStreamBean = poiFeedResponse.getFeedStreamBean();
                    try {
                        // handleFeedStream is called with true. If it throws, the error is printed
                        // and setupCommentContainer still runs on whatever the cache then holds.
                        topicFeedListCache.handleFeedStream(feedStreamBean, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setupCommentContainer(topicFeedListCache);
                }
            }
        });
    }

    /**
     * Called from the network callback. A null or empty record list returns early. Otherwise the
     * rows are built on the UI thread.
     */
    private void setupCommentContainer(FeedListCache topicFeedListCache) {
        final List<FeedViewRecord> feedViewRecordList = topicFeedListCache.getFeedViewRecordList();

        if ((feedViewRecordList == null) || (feedViewRecordList.size() == 0)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                int count = feedViewRecordList.size();
                // The cache can hold more records than were asked for, so the display is capped at
                // MAX_COMMENT_COUNT. Eight cached records still produce five rows.
                if (count > MAX_COMMENT_COUNT) {
                    count = MAX_COMMENT_COUNT;
                }

                LinearLayout commentContainer = (LinearLayout) findViewById(R.id.topic_comment_container);
                // The container is cleared first, so a repeated fetch replaces the rows instead of
                // adding to them.
                commentContainer.removeAllViews();

                for (int i = 0; i < count; i++) {
                    View itemView = LayoutInflater.from(TopicDetailActivity.this).inflate(
                            R.layout.topic_detail_comment_item, null);

                    FeedViewRecord feedViewRecord = feedViewRecordList.get(i);
                    setupCommentItem(itemView, feedViewRecord);
                    commentContainer.addView(itemView);
                }
            }
        });

    }

    /**
     * Fills one comment row from a feed record. The user info, feed bean and the nickname, time
     * and comment views are all dereferenced without null checks.
     */
    private void setupCommentItem(View itemView, FeedViewRecord feedViewRecord) {
        LazyLoadingImageView userIcon = (LazyLoadingImageView) itemView.findViewById(R.id.user_icon);
        TextView nicknameView = (TextView) itemView.findViewById(R.id.nick_name);
        TextView jointimeView = (TextView) itemView.findViewById(R.id.join_time);
        TextView commentView = (TextView) itemView.findViewById(R.id.comment);

        UserInfoBean user = feedViewRecord.getFeed().getUserInfo().getUserInfoBean();

        if (userIcon != null) {
            // The default avatar is set first, and the user photo is requested only when a photo
            // reference exists. Users without a photo keep the default.
            userIcon.setImageResource(R.drawable.default_avatar_icon);
            if (user.getPhoto() != null) {
                userIcon.setImage(LazyLoadingImageView.TYPE_USER_ICON, user.getPhoto());
                userIcon.register();
            }
        }

        String content = feedViewRecord.getFeed().getFeedBean().getContent();
        commentView.setText(content);

        String photo = feedViewRecord.getFeed().getFeedBean().getPhoto();
        if ((photo != null) && (photo.length() > 0)) {
            itemView.findViewById(R.id.has_photo).setVisibility(View.VISIBLE);
            // When a photo is attached but the text is empty, a fixed "has photo" string replaces
            // the empty comment.
            if ((content == null) || (content.length() == 0)) {
                commentView.setText(R.string.topic_comment_has_photo);
            }
        } else {
            itemView.findViewById(R.id.has_photo).setVisibility(View.GONE);
        }

        nicknameView.setText(user.getNickName());

        // The creation time is shown as relative text from TextUtil.timeTillNow instead of as a
        // date.
        jointimeView.setText(TextUtil.timeTillNow(feedViewRecord.getFeed().getFeedBean().getCreateTime(), this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
