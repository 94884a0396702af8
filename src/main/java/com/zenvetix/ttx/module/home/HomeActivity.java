package com.zenvetix.ttx.module.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.ILocationCallback;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.ui.IViewGenerater;
import com.zenvetix.ttx.ui.TtxViewPager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TTXUriHelper;
import com.zenvetix.ttx.util.TimerUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class HomeActivity extends CommonActivity implements Observer, RecognizerDialogListener {

    /**
     * Default banner rotation period, 4000 ms.
     */
    private static long DEFAULT_ADV_SCROLL_INTERVEL = 4 * 1000;

    private long advScrollIntervel = DEFAULT_ADV_SCROLL_INTERVEL;

    private TimerTask task;

    private long lastTouchAdvViewsTime = 0;

    private boolean isAdvScrolling;

    private RecognizerDialog iatDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_main);

        initAddressInfo();

        initAdvView();

        initVoidRecognizerDialog();

        // true allows the city-change dialog on launch. A manual refresh passes false and adopts
        // the new city directly.
        requestUpdateAddress(true);

        // A link that started the app comes on with the splash's data.
        if (getIntent().getData() != null) {
            TTXUriHelper.distribute(this);
        }
    }

    private void initVoidRecognizerDialog() {
        // Speech settings.
        iatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
        iatDialog.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are recomputed on resume because message notifications are not observed while the
        // activity is stopped.
        updateMessageBadge();
    };

    @Override
    protected void onStart() {
        super.onStart();

        // These names must match the strings compared in update(). A name registered here but not
        // handled there is ignored.
        TNMessageCenter.defaultMessageCenter().registerObserver(
                this, "ttx.notification.advertisement.load");
        TNMessageCenter.defaultMessageCenter().registerObserver(this,
                "ttx.notification.location.change");
        TNMessageCenter.defaultMessageCenter().registerObserver(this,
                "ttx.notification.receive.messages");
        TNMessageCenter.defaultMessageCenter().registerObserver(this,
                "ttx.notification.receive.friends.invite");
        TNMessageCenter
                .defaultMessageCenter()
                .registerObserver(
                        this,
                        "ttx.notification.push.service.im.message.come");
        // The banner timer and location service start only when handleRedirection() returns false.
        if (!handleRedirection()) {
            checkAdvScrollTimerState(advScrollIntervel);
            TTXLocationManager.getInstance().startBaiduService();
        }
    }

    @Override
    protected void onStop() {
        // This removes every registration made in onStart, so notifications arrive only while the
        // activity is started. The timer is cancelled here and rebuilt in onStart.
        TNMessageCenter.defaultMessageCenter().removeObserver(this);
        releaseAdvScrollTimer();
        super.onStop();
    }

    private int getCurrentShowingAdvCount() {
        TtxViewPager viewPager = ((TtxViewPager) findViewById(R.id.ads_viewpagger));
        // A missing pager counts as zero banners, which keeps the timer off and the indicator
        // hidden.
        return viewPager != null ? viewPager.getViewPageCount() : 0;
    }

    private void checkAdvScrollTimerState(long intervelTime) {
        final int advsCount = getCurrentShowingAdvCount();
        if (advsCount > 1) {
            // A zero or negative interval falls back to the 4000 ms default. This is the only
            // clamp on the value passed in from update().
            if (intervelTime <= 0) {
                intervelTime = DEFAULT_ADV_SCROLL_INTERVEL;
            }
            // A running task is rebuilt only when the interval changes. With an equal interval,
            // the existing task and its schedule keep running.
            if (task != null) {
                if (advScrollIntervel != intervelTime) {
                    releaseAdvScrollTimer();
                }
            }
            advScrollIntervel = intervelTime;
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // This check runs on the timer thread, so nothing is posted to the UI
                        // thread while a finger is on the banner.
                        if (!isAdvScrolling) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because a touch can start
                                    // between the timer-thread check and this post. A page turn
                                    // also waits a full interval after the last touch: with a 4000
                                    // ms interval and a touch at time t, the next automatic turn
                                    // happens at t + 4000 or later.
                                    if (!isAdvScrolling
                                            && (System.currentTimeMillis()
                                                    - lastTouchAdvViewsTime >= advScrollIntervel)) {
                                        // advsCount is the count captured when this task was
                                        // built. A later banner reload with the same interval
                                        // keeps this task, so the captured count is reused.
                                        if (advsCount > 1) {
                                            ViewPager viewPager = (ViewPager) findViewById(R.id.ads_viewpagger);
                                            int currentItem = viewPager
                                                    .getCurrentItem();
                                            viewPager.setCurrentItem(
                                                    currentItem + 1, true);
                                        }
                                    }
                                }
                            });

                        }
                    }
                };
                // The first page turn comes one interval after scheduling, then one every
                // interval.
                TimerUtil.schedule(task, advScrollIntervel, advScrollIntervel);
            }
        } else {
            // With one banner or none there is nothing to rotate, so any running timer is
            // cancelled.
            releaseAdvScrollTimer();
        }
    }

    private void releaseAdvScrollTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void updateMessageBadge() {

        int innerMessageCount = TTXInnerMsgManager.getInstance()
                .getUnReadMessageCount();
        int remindMessageCount = TTXRemindMsgManager.getInstance()
                .getUnReadMessageCount();
        int inviteMessageCount = TTXInviteMsgManager.getInstance()
                .getInvitedCount();
        int recommendMessageCount = AddrBookManager.getInstance()
                .getAddressRecommendContacts().size();
        int unreadImMessageSnapshotCount = TTXImChatSnapShotManager
                .getInstance().getUnReadChatSnapCount();

        int messageCount = innerMessageCount + remindMessageCount
                + inviteMessageCount + recommendMessageCount
                + unreadImMessageSnapshotCount;
        // The profile badge sums five unread sources. The moment badge below reflects remind
        // messages only.
        if (messageCount > 0) {
            findViewById(R.id.profile_container).findViewById(
                    R.id.message_badge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.profile_container).findViewById(
                    R.id.message_badge).setVisibility(View.INVISIBLE);
        }

        if (remindMessageCount > 0) {
            findViewById(R.id.moment_container).findViewById(R.id.message_badge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.moment_container).findViewById(R.id.message_badge).setVisibility(View.INVISIBLE);
        }

    }

    private void resetAdvViewPagerAdapter(TtxViewPager viewPager,
            ArrayList<IViewGenerater> adsViews) {
        viewPager.setViews(adsViews);
    }

    private void initAdvView() {
        ArrayList<IViewGenerater> viewGenerater = AdvManager.getInstance()
                .getAdvBannerViews("BN00");

        if (viewGenerater == null || viewGenerater.size() <= 0) {
            viewGenerater = AdvManager.getInstance().getDefaultBannerViews(
                    "BN00");
        }

        advScrollIntervel = AdvManager.getInstance().getAdvScrollIntervel(
                "BN00");

        // Only negative values are replaced here. Zero is kept in the field, and
        // checkAdvScrollTimerState later treats it as the default.
        if (advScrollIntervel < 0) {
            advScrollIntervel = DEFAULT_ADV_SCROLL_INTERVEL;
        }

        WindowManager windowManager = getWindowManager();
        int displayWidth = windowManager.getDefaultDisplay().getWidth();

        TtxViewPager viewPager = (TtxViewPager) findViewById(R.id.ads_viewpagger);

        // The banner height keeps a 640:280 ratio with integer division. For example, a 720 px
        // width gives 720 * 280 / 640 = 315 px.
        viewPager.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, displayWidth * 280 / 640));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int id) {
                ViewUtil.showSlideIndicator(HomeActivity.this, id,
                        R.drawable.introduce_unfocused_bg,
                        R.drawable.introduce_focused_bg);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        resetAdvViewPagerAdapter(viewPager, viewGenerater);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isAdvScrolling = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    isAdvScrolling = false;
                    break;
                default:
                    break;
                }
                // Every touch event, moves included, refreshes this timestamp. Returning false
                // lets the ViewPager still handle the swipe.
                lastTouchAdvViewsTime = System.currentTimeMillis();
                return false;
            }
        });
        updateAdvIndicator();
    }

    private void updateAdvIndicator() {
        int advsCount = getCurrentShowingAdvCount();
        // Dots are shown only for two or more banners, with the first one focused after each
        // reset.
        if (advsCount > 1) {
            findViewById(R.id.indicator).setVisibility(View.VISIBLE);

            ViewUtil.initSlideIndicator(this, advsCount);
            ViewUtil.showSlideIndicator(this, 0,
                    R.drawable.introduce_unfocused_bg,
                    R.drawable.introduce_focused_bg);
        } else {
            findViewById(R.id.indicator).setVisibility(View.GONE);
        }
    }

    private void initAddressInfo() {
        String cityName = CityManager.getInstance().getCityName();
        final String cityCode = CityManager.getInstance().getCityCode();

        // With no stored city name and code, the labels keep their layout defaults until a
        // location arrives.
        if (cityName != null && cityName.length() > 0 && cityCode != null
                && cityCode.length() > 0) {
            String address = null;
            // The street is shown only for a current-location search; otherwise it stays null and
            // the fallback text is used.
            if (CityManager.getInstance().isCurrentLocalSearch()) {
                address = CityManager.getInstance().getGeoAddress().getStreet();
            }
            updateAddressUi(cityName, address);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        // These request codes must match the ones passed in onSearchBoxClicked and
        // onChangeCityClicked.
        case CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD: {
            if (resultCode == RESULT_OK) {
                final String keyword = data
                        .getStringExtra("extra.search.keyword");
                List<PoiCategory> poiCatergroylist = CategoryManager
                        .getInstance().getPoiCategory();
                // Keyword search always runs under the first POI category. Nearby and coupon use
                // the third (index 2).
                CategoryManager.getInstance().setCurrentPoiCategory(
                        poiCatergroylist.get(0));
                String cityCode = CityManager.getInstance().getCityCode();
                ActivityFlowUtil.startSearchByKeyword(HomeActivity.this, "",
                        keyword, cityCode);
            }
            break;
        }
        case CommonActivityRequestCode.CITY_SEARCH_REQUEST: {
            if (resultCode == RESULT_OK) {
                String cityName = data
                        .getStringExtra("extra.city.search.name");
                String cityCode = data
                        .getStringExtra("extra.city.search.code");
                CityManager.getInstance().setCityName(cityName.trim());
                CityManager.getInstance().setCityCode(cityCode.trim());
                CityManager.getInstance().setNeedCheckCity(false);

                String street = null;
                CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
                if (cityInfo != null) {
                    String localCityCode = cityInfo.getCity();
                    // The geo street is shown only when the chosen city is the located city;
                    // otherwise the label falls back to the city name.
                    if (cityCode.equals(localCityCode)) {
                        street = cityInfo.getStreet();
                    }
                }

                updateAddressUi(cityName, street);

                ClientLogger.logEvent("EVENT_HOME_CITY_SEL", this,
                        "city_name", cityName);
            }
            break;
        }
        default:
            break;
        }
    }

    public void updateAddressUi(final String cityName,
            final String street) {
        // All label updates go through the UI thread, so this method may be called from the
        // location callback or from notification handling.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView cityNameTextView = (TextView) findViewById(R.id.home_city_name);
                cityNameTextView.setText(cityName);
                String addressInfo = street;
                // A null street shows the "selected city" text followed by the city name instead.
                if (addressInfo == null) {
                    StringBuffer addressInfoBuffer = new StringBuffer(
                            getString(R.string.home_city_selected_is));
                    addressInfoBuffer.append(cityName);
                    addressInfo = addressInfoBuffer.toString();
                }

                TextView cityInfoDetailTextView = (TextView) findViewById(R.id.address_detail_info);
                cityInfoDetailTextView.setText(addressInfo);
            }
        });

    }

    int requestAddressTimes = 0;

    private void requestUpdateAddress(final boolean needShowCityChangeTip) {
        showAddressRefreshing();
        TTXLocationManager.getInstance().requestLocation(
                new ILocationCallback() {

                    @Override
                    public void updateLocation() {

                        hideAddressRefreshing();
                        CityInfo cityInfo = CityManager.getInstance()
                                .getGeoAddress();
                        if (cityInfo == null) {
                            // A null geo address is retried up to three more times, so there are
                            // four requests in all. The counter is reset on success and when
                            // giving up, so the next refresh starts from zero. The field is shared
                            // by all pending requests.
                            if (requestAddressTimes < 3) {
                                requestAddressTimes++;
                                requestUpdateAddress(needShowCityChangeTip);
                            } else {
                                requestAddressTimes = 0;
                                String cityCode = CityManager.getInstance()
                                        .getCityCode();
                                if (cityCode == null
                                        || cityCode.trim().length() == 0) {
                                    updateAddressUi(
                                            getString(R.string.home_city),
                                            getString(R.string.please_select_a_city));
                                } else {
                                    updateAddressUi(CityManager.getInstance()
                                            .getCityName(), null);
                                }
                            }
                        } else {
                            requestAddressTimes = 0;
                            String cityCode = cityInfo.getCity();
                            String cityName = CityListCache.getInstance()
                                    .findCityNameByCode(cityCode);
                            String street = cityInfo.getStreet();
                            String lastCityCode = CityManager.getInstance()
                                    .getCityCode();
                            // The user is asked only when the tip is wanted, the located city
                            // differs from the stored one, and a city was stored before. On a
                            // first run with no stored city, the located city is taken silently.
                            if (needShowCityChangeTip && !cityCode.equals(lastCityCode)
                                    && lastCityCode != null && lastCityCode.length() > 0) {
                                showCityChangesDialog(cityCode, cityName, street);
                            } else {
                                CityManager.getInstance().setCityName(cityName);
                                CityManager.getInstance().setCityCode(cityCode);
                                CityManager.getInstance().setNeedCheckCity(false);
                                
                                updateAddressUi(cityName, street);
                            }
                        }
                    }
                });
    }

    private void showCityChangesDialog(final String cityCode,
            final String cityName, final String street) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // needCheckCity is cleared before the user answers. Cancel leaves the stored city
                // and the labels unchanged.
                CityManager.getInstance().setNeedCheckCity(false);
                String message = getString(R.string.change_city_prompt);
                new AlertDialog.Builder(HomeActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                CityManager.getInstance()
                                .setCityCode(
                                        cityCode);
                                CityManager.getInstance()
                                .setCityName(
                                        cityName);
                                CityManager.getInstance()
                                .setNeedCheckCity(false);
                                updateAddressUi(cityName, street);
                            }
                        })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        });
    }

    public void showAddressRefreshing() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.location_refresh_button).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.location_refresh_progressbar).setVisibility(
                        View.VISIBLE);

                findViewById(R.id.location_button_container).setEnabled(false);
            }
        });
    }

    public void hideAddressRefreshing() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.location_refresh_button).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.location_refresh_progressbar).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.location_button_container).setEnabled(true);
            }
        });

    }

    public void onVoiceButtonClicked(View view) {
        iatDialog.setEngine("poi", null, null);
        iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        iatDialog.show();

        ClientLogger.logEvent("EVENT_HOME_SEARCH_VOICE", this);
    }

    public void onSearchBoxClicked(View view) {
        ActivityFlowUtil.startQuickSearch(HomeActivity.this,
                CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);

        ClientLogger.logEvent("EVENT_HOME_SEARCH_TEXT", this);
    }

    public void onMomentClicked(View view) {
        ClientLogger.logEvent("EVENT_HOME_MOMENTS_CLICK", this);
        ActivityFlowUtil.startMoments(HomeActivity.this);
    }

    public void onMomentEditClicked(View view) {
        ClientLogger.logEvent("EVENT_HOME_ADD_MOMENT_CLICK", this);
        ActivityFlowUtil.startMomentEdit(HomeActivity.this);
    }

    public void onProfileClickd(View view) {
        ActivityFlowUtil.startMyProfileFeed(HomeActivity.this);

        ClientLogger.logEvent("EVENT_HOME_PROFILE_CLICK", this);
    }

    public void onNearbyClicked(View view) {
        List<PoiCategory> poiCatergroylist = CategoryManager.getInstance()
                .getPoiCategory();
        CategoryManager.getInstance().setCurrentPoiCategory(
                poiCatergroylist.get(2));
        String cityCode = CityManager.getInstance().getCityCode();
        ActivityFlowUtil.startPoiResult(HomeActivity.this, 0, cityCode, false);

        ClientLogger.logEvent("EVENT_HOME_POI_CLICK", this);
    }

    public void onQfClicked(View view) {
        ActivityFlowUtil.startSurroundingTool(HomeActivity.this);

        ClientLogger.logEvent("EVENT_HOME_QF_CLICK", this);
    }

    public void onCouponClicked(View view) {
        List<PoiCategory> couponCatergroylist = CategoryManager.getInstance()
                .getPoiCategory();
        CategoryManager.getInstance().setCurrentPoiCategory(
                couponCatergroylist.get(2));
        String cityCode = CityManager.getInstance().getCityCode();
        // This is the same category and call as onNearbyClicked; only the last flag, true,
        // differs.
        ActivityFlowUtil.startPoiResult(HomeActivity.this, 0, cityCode, true);

        ClientLogger.logEvent("EVENT_HOME_COUPON_CLICK", this);
    }

    public void onTravelClicked(View view) {
        ActivityFlowUtil.startBookingTicket(HomeActivity.this);
    }

    public void onHotClicked(View view) {
        String cityCode = CityManager.getInstance().getCityCode();
        ActivityFlowUtil.startHotspotList(HomeActivity.this, cityCode);

        ClientLogger.logEvent("EVENT_HOME_HOT_CLICK", this);

    }

    public void onHistoryClicked(View view) {
        ActivityFlowUtil.startFavorite(HomeActivity.this);

        ClientLogger.logEvent("EVENT_HOME_HISTORY_CLICK", this);
    }

    public void onRefreshAddressClicked(View view) {
        requestUpdateAddress(false);

        ClientLogger.logEvent("EVENT_HOME_ADDR_CLICK", this);
    }

    public void onChangeCityClicked(View view) {
        ActivityFlowUtil.startCitySearch(HomeActivity.this,
                CommonActivityRequestCode.CITY_SEARCH_REQUEST);
        ClientLogger.logEvent("EVENT_HOME_CITY_CLICK", this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (data instanceof TNMessageCenter.ITnNotification) {
            TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
            String notificationName = notification.getName();
            if ("ttx.notification.advertisement.load"
                    .equals(notificationName)) {
                ArrayList<IViewGenerater> viewGenerater = AdvManager
                        .getInstance().getAdvBannerViews(
                                "BN00");
                // This local value shadows the field. It is passed to checkAdvScrollTimerState
                // unclamped, and that method replaces values of zero or below.
                final long advScrollIntervel = AdvManager.getInstance()
                        .getAdvScrollIntervel("BN00");
                if (viewGenerater == null || viewGenerater.size() == 0) {
                    viewGenerater = AdvManager.getInstance()
                            .getDefaultBannerViews("BN00");
                }
                final ArrayList<IViewGenerater> viewGeneraterFinal = viewGenerater;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TtxViewPager viewPager = (TtxViewPager) findViewById(R.id.ads_viewpagger);
                        // The indicator is rebuilt after the views are replaced, because the page
                        // count may have changed.
                        resetAdvViewPagerAdapter(viewPager, viewGeneraterFinal);
                        updateAdvIndicator();
                        // 如果多张图片需要进行切换的话，调用该方法
                        checkAdvScrollTimerState(advScrollIntervel);
                    }
                });
            } else if ("ttx.notification.receive.messages"
                    .equals(notificationName)
                    || "ttx.notification.receive.friends.invite"
                            .equals(notificationName)
                    || "ttx.notification.push.service.im.message.come"
                            .equals(notificationName)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateMessageBadge();
                    }
                });

            } else if ("ttx.notification.location.change"
                    .equals(notificationName)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (CityManager.getInstance().isCurrentLocalSearch()) {
                            // 如果当前正在进行当前城市搜索，需要实时更新当前位置信息
                            initAddressInfo();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for exit confirmation instead of finishing directly.
        exitConfirm();
    }

    @Override
    public void onEnd(SpeechError arg0) {

    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
        // Only the first recognition result is used, and the second argument is ignored.
        String text = results.get(0).text;
        String filtertext = getString(R.string.voice_filter_char);
        // A trailing filter string is cut off only when it occurs after position 0. For example,
        // with filter "X", "abcX" becomes "abc", while text starting with "X" is kept whole. An
        // empty result starts no search.
        if (text.lastIndexOf(filtertext) > 0) {
            text = text.substring(0, text.lastIndexOf(filtertext)).trim();
        }

        if (text.length() > 0) {
            String cityCode = CityManager.getInstance().getCityCode();
            ActivityFlowUtil.startSearchByKeyword(HomeActivity.this, "",
                    text, cityCode);
        }
    }
}
