/*
 * Keeps the ad campaigns for the app's screens and decides which one each banner or full-screen
 * slot shows. startAdvRequestCycle fetches campaigns with the device's last location and keeps the
 * raw reply in UrlCacheManager under a per-token key, so init can restore the list on the next
 * launch. After each fetch, sendFullScreenImageRequest keeps one full-screen image and its URL as
 * files in the cache dir, and loadFullScreenImage reads them back. Banner slots are filled either
 * directly by setupBannerImageView or through BannerImageViewGenerater objects. advMap holds the
 * ads the user closed, by position, until init runs again.
 */
package com.zenvetix.ttx.module.adv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.AdvInfoRequest;
import com.zenvetix.ttx.network.protocal.AdvInfoResponse;
import com.zenvetix.ttx.network.protocal.GeneralHttpGetRequest;
import com.zenvetix.ttx.ui.IViewGenerater;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.TimerUtil;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.AdvInfoBean;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class AdvManager implements IManager {

    public static final String FULL_SCREEN = "FS01";

    public static final String HOME_BANNER = "BN00";

    public static final String TOOLS_BANNER = "BN03";

    public static final String SURROUNDING_POI_BANNER = "BN01";

    public static final String SURROUNDING_COUPON_BANNER = "BN04";

    public static final String SEARCH_RESULT_POI_BANNER = "BN02";

    public static final String SEARCH_RESULT_COUPON_BANNER = "BN05";

    private static final String ENCODING = "UTF-8";

    /**
     * One hour in milliseconds (3600 * 1000 = 3 600 000), passed to TimerUtil as the refresh cycle
     * of the ad request.
     */
    private static final long CYCLE_TIME = 3600 * 1000;

    private static final String ADVERTISEMENT_STORE_KEY = "advertisement_";

    private static final String FULL_SCREEN_IMG = "full_screen_adv";

    private static final String FULL_SCREEN_IMG_URL = "full_screen_adv_url";

    /**
     * Created eagerly, so getInstance never returns null, but the manager has no context until
     * init runs.
     */
    private static AdvManager instance = new AdvManager();

    /**
     * Replaced wholesale by the network callback and read through a local copy by the lookups, so
     * a lookup never sees the list change halfway through its loop.
     */
    private List<AdvInfoBean> advInfoList;

    private Context context;

    /**
     * URL of the full-screen image now stored on disk; compared with the server's URL to decide
     * whether a new download is needed.
     */
    private String fullScreenImageUrl;

    /**
     * Set only by setupBannerImageView for the SURROUNDING_POI_BANNER slot, so it reflects the
     * most recent bind of that slot.
     */
    private boolean isExistSurroundingAdv = false;

    /**
     * Position code to the adv numbers the user closed there; emptied only by init, so closed
     * banners stay hidden for the rest of the session.
     */
    private HashMap<String, List<Integer>> advMap = new HashMap<String, List<Integer>>();

    /**
     * Returns false only when advNo has been recorded as closed for that position; an unknown
     * position or number counts as open.
     */
    public boolean isAdvOpened(String position, int advNo) {
        if (advMap.containsKey(position)) {
            List<Integer> advNoArr = advMap.get(position);
            if (advNoArr.contains(advNo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds advNo at most once per position, creating the list on first use, then hides the given
     * view at once.
     */
    public void setAdvClosed(View view, String position, int advNo) {
        if (advMap.containsKey(position)) {
            List<Integer> advNoArr = advMap.get(position);
            if (!advNoArr.contains(advNo)) {
                advNoArr.add(advNo);
            }
        } else {
            List<Integer> advNoArr = new ArrayList<Integer>();
            advNoArr.add(advNo);
            advMap.put(position, advNoArr);
        }
        view.setVisibility(View.GONE);
    }

    public static AdvManager getInstance() {
        return instance;
    }

    /**
     * Context must be set first, because the full-screen and cache-file helpers read this.context.
     * The stored URL file lets sendFullScreenImageRequest skip re-downloading an image it already
     * has.
     */
    public void init(Context context) {
        this.context = context;
        File file = new File(context.getCacheDir(), FULL_SCREEN_IMG_URL);
        if (file.exists()) {
            fullScreenImageUrl = new String(FileHelper.load(file));
        }
        advInfoList = getAdvList();
        advMap.clear();
    }

    /**
     * Inflates the shared ad layout and binds its container; the container stays hidden until the
     * banner image arrives or is hidden outright when no ad matches.
     */
    public View getAdvView(Activity activity, String postion, int advNo) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.common_adv_layout, null);
        View advContainer = view.findViewById(R.id.common_adv_container);
        setupBannerImageView(activity, advContainer, postion, advNo);
        return view;
    }

    public void startAdvRequestCycle() {
        // The task goes to TimerUtil with 15 * 1000 and CYCLE_TIME ms, and each run requests the
        // ad list for the current location and app version.
        TimerUtil.schedule(new TimerTask() {
            public void run() {
                Location location = TTXLocationManager.getInstance().getLastLocation();
                // Without a known location, the request goes out with latitude and longitude 0.
                double latitude = 0, longitude = 0;
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                AdvInfoRequest request = new AdvInfoRequest(latitude, longitude, MainApplication.getPackageVersion());
                NetworkTask.execute(request, new IActionListener() {

                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        AdvInfoResponse advResponse = new AdvInfoResponse(response);
                        List<AdvInfoBean> advList = advResponse.getAdvList();
                        // A reply that yields no list leaves the old list and the cache untouched;
                        // only a parsed list replaces them and fires the load notification.
                        if (advList != null) {
                            UrlCacheManager.getInstance().put(getStoreKey(), response.getResponse());
                            advInfoList = advList;
                            TNMessageCenter.defaultMessageCenter().postNotification(
                                    "ttx.notification.advertisement.load", null);
                        }
                        // Runs even when the reply failed to parse, so the full-screen check then
                        // uses whichever list is current.
                        sendFullScreenImageRequest();
                    }
                });
            }
        }, 15 * 1000, CYCLE_TIME);

    }

    /**
     * The key ends with the signed-in token or, failing that, the anonymous one, so each identity
     * keeps its own cached ads.
     */
    private String getStoreKey() {
        return ADVERTISEMENT_STORE_KEY + getSsoToken();
    }

    /**
     * Returns an empty list when nothing is cached or when decoding or parsing throws, so init
     * does not fail on a corrupt cache entry.
     */
    private List<AdvInfoBean> getAdvList() {
        List<AdvInfoBean> advList = new ArrayList<AdvInfoBean>();
        byte[] advContent = UrlCacheManager.getInstance().get(getStoreKey());
        if (advContent != null) {
            try {
                AdvInfoResponse advResponse = new AdvInfoResponse(new String(advContent, ENCODING));
                advList = advResponse.getAdvList();
            } catch (Throwable e) {
                // do nothing
            }
        }
        return advList;
    }

    /**
     * Returns null when the list is unloaded or nothing matches. Ads with a blank banner image are
     * skipped, so the result can also be an empty list. A missing activity id becomes 0.
     */
    public ArrayList<IViewGenerater> getAdvBannerViews(String position) {
        final ArrayList<AdvInfoBean> advInfos = findAllAdvByPosition(position);
        if (advInfos != null && advInfos.size() > 0) {
            ArrayList<IViewGenerater> list = new ArrayList<IViewGenerater>();
            for (AdvInfoBean advInfoBean : advInfos) {
                String linkUrl = advInfoBean.getLinkUrl();
                String imageUrl = advInfoBean.getBannerImgUrl();
                if (imageUrl != null && imageUrl.trim().length() > 0) {
                    imageUrl = getFixedImageUrl(imageUrl);
                    BannerImageViewGenerater bvGenerater = new BannerImageViewGenerater();
                    bvGenerater.setPostion(position);
                    bvGenerater.setAction(linkUrl);
                    bvGenerater.setImageUrl(imageUrl);
                    bvGenerater.setAdvId(advInfoBean.getId());
                    Long activityId = advInfoBean.getActivityId();
                    bvGenerater.setAdvActivityId(activityId == null ? 0 : activityId.longValue());
                    list.add(bvGenerater);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * The single fallback item has no image URL and no action, so it shows the bundled drawable
     * and ignores taps.
     */
    public ArrayList<IViewGenerater> getDefaultBannerViews(String position) {
        ArrayList<IViewGenerater> defaultList = new ArrayList<IViewGenerater>();
        BannerImageViewGenerater bivGenerater = new BannerImageViewGenerater();
        bivGenerater.setPostion(position);
        bivGenerater.setResId(R.drawable.home_banner_1);
        defaultList.add(bivGenerater);
        return defaultList;
    }

    /**
     * The first matching ad's show time is in seconds; showTime 5 gives 5 * 1000L = 5000 ms.
     * Returns -1 when no ad matches.
     */
    public long getAdvScrollIntervel(String position) {
        AdvInfoBean advInfo = findAdvByPosition(position);
        return advInfo != null ? (advInfo.getShowTime() * 1000L) : -1;
    }

    public void setupBannerImageView(final Activity activity, final View view, final String position,
            final int advNo) {
        if (view != null) {
            AdvInfoBean advInfo = findAdvByPosition(position);
            // Records whether the surrounding-POI slot has an ad before the null check below, so
            // the flag is updated in both cases.
            if (SURROUNDING_POI_BANNER.equals(position)) {
                if (advInfo == null) {
                    isExistSurroundingAdv = false;
                } else {
                    isExistSurroundingAdv = true;
                }
            }
            // With no ad, the slot is hidden on the UI thread; without an activity it is left as
            // is.
            if (advInfo == null) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                String imgUrl = advInfo.getBannerImgUrl();
                imgUrl = getFixedImageUrl(imgUrl);
                final long advId = advInfo.getId();
                final Long activityId = advInfo.getActivityId();
                // The view is not made visible here; sendBannerImageRequest shows it only after
                // the image has loaded.
                sendBannerImageRequest(activity, view, imgUrl, advId, activityId, position, advNo);
                final String linkUrl = advInfo.getLinkUrl();
                // Both the click listener and the close button are wired only when the ad has a
                // non-blank link.
                if (linkUrl != null && linkUrl.trim().length() > 0) {
                    View advView = view.findViewById(R.id.ttx_advertisement_image);
                    advView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity != null) {
                                advLogger(activity, "EVENT_ADV_CLICK", advId, activityId, position);
                                // Links in the app's own "ttx:" scheme open through an implicit
                                // intent; any other link opens in the in-app web view.
                                if (linkUrl.startsWith("ttx:")) {
                                    Uri data = Uri.parse(linkUrl);
                                    Intent intent = new Intent();
                                    intent.setData(data);
                                    activity.startActivity(intent);
                                } else {
                                    ActivityFlowUtil.startWebView(activity, linkUrl);
                                }
                            }
                        }
                    });
                    View closeBtn = view.findViewById(R.id.close);
                    if (closeBtn != null) {
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setAdvClosed(view, position, advNo);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns the first ad in list order that matches, so the order of the server's list decides
     * which ad a single-ad slot shows.
     */
    private AdvInfoBean findAdvByPosition(String position) {
        boolean isSignIn = ContextManager.getInstance().getSsoToken() != null;
        List<AdvInfoBean> advList = advInfoList;
        if (advList != null) {
            for (AdvInfoBean advInfo : advList) {
                if (isMatchAdvCondition(position, advInfo, isSignIn))
                    return advInfo;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no ad list is loaded.
     */
    private ArrayList<AdvInfoBean> findAllAdvByPosition(String position) {
        boolean isSignIn = ContextManager.getInstance().getSsoToken() != null;
        List<AdvInfoBean> advList = advInfoList;
        ArrayList<AdvInfoBean> list = null;
        if (advList != null) {
            list = new ArrayList<AdvInfoBean>();
            for (AdvInfoBean advInfo : advList) {
                if (isMatchAdvCondition(position, advInfo, isSignIn))
                    list.add(advInfo);
            }
        }
        return list;
    }

    /**
     * An ad matches when one of its positions equals the slot, begin time <= now < end time, and
     * either isSignIn equals isSignInOnly or !isSignIn equals isAnonymousOnly. A signed-in user
     * with signInOnly=false and anonymousOnly=false matches through the second test (false ==
     * false). The same user does not match when anonymousOnly=true, since true != false and false
     * != true.
     */
    private boolean isMatchAdvCondition(String position, AdvInfoBean advInfo, boolean isSignIn) {
        long currentTime = System.currentTimeMillis();
        String[] positions = advInfo.getPosition();
        for (String p : positions) {
            if (p.equals(position) && advInfo.getBeginTime() <= currentTime
                    && advInfo.getEndTime() > currentTime
                    && (isSignIn == advInfo.isSignInOnly() || !isSignIn == advInfo.isAnonymousOnly()))
                return true;
        }
        return false;
    }

    /**
     * Falls back to the anonymous token when no user is signed in.
     */
    private String getSsoToken() {
        String ssoToken = ContextManager.getInstance().getSsoToken();
        if (ssoToken == null) {
            ssoToken = ContextManager.getInstance().getAnonymousSsoToken();
        }
        return ssoToken;
    }

    private void sendBannerImageRequest(final Activity activity, final View view, String url,
            final long advId, final Long activityId, final String position, final int advNo) {
        // A blank URL, including the "" that getFixedImageUrl returns for null, sends no request,
        // and the view stays as it was.
        if (url != null && url.trim().length() != 0) {
            GeneralHttpGetRequest request = new GeneralHttpGetRequest(url);
            request.setCachePolicy(1);
            NetworkTask.execute(request, new IActionListener() {
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    // Only a 200 response updates the view; on any other status the banner keeps
                    // its current visibility.
                    if (response.getStatus() == 200) {
                        final byte[] data = response.getResponse();
                        if (view != null) {
                            // Android views must be changed on the main thread, so the bind is
                            // posted to a Handler on the main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView image = (ImageView) view.findViewById(R.id.ttx_advertisement_image);
                                    image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                    // The user may have closed this ad while the image loaded, so
                                    // advMap is checked again and a closed ad stays hidden.
                                    if (advMap.containsKey(position)) {
                                        List<Integer> advNoArr = advMap.get(position);
                                        if (!advNoArr.contains(advNo)) {
                                            view.setVisibility(View.VISIBLE);
                                        } else {
                                            view.setVisibility(View.GONE);
                                        }
                                    } else {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                    advLogger(activity, "EVENT_ADV_SHOW", advId,
                                            activityId, position);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes the image and its URL file together, so init cannot restore a URL whose image has
     * gone; without a context it does nothing.
     */
    private void clearFullScreenImage() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        File file = new File(context.getCacheDir(), FULL_SCREEN_IMG);
        if (file.exists()) {
            file.delete();
        }
        File urlFile = new File(context.getCacheDir(), FULL_SCREEN_IMG_URL);
        if (urlFile.exists()) {
            urlFile.delete();
        }
    }

    /**
     * The URL file is what init reads back into fullScreenImageUrl on the next launch.
     */
    private void saveFullScreenImage(String imageUrl, byte[] data) {
        Context context = this.context;
        if (context == null || imageUrl == null) {
            return;
        }
        File file = new File(context.getCacheDir(), FULL_SCREEN_IMG);
        FileHelper.save(file, data);
        File urlFile = new File(context.getCacheDir(), FULL_SCREEN_IMG_URL);
        FileHelper.save(urlFile, imageUrl.getBytes());
    }

    private void sendFullScreenImageRequest() {

        AdvInfoBean advInfo = findAdvByPosition(FULL_SCREEN);
        if (advInfo == null) {
            clearFullScreenImage();
        } else {
            final String url = advInfo.getFullScreenImgUrl();
            if (url != null) {
                // A new URL discards the old image before downloading. The same URL with the image
                // still on disk returns early, and the same URL with the file gone falls through
                // and downloads again.
                if (!url.equals(fullScreenImageUrl)) {
                    clearFullScreenImage();
                } else {
                    File file = new File(context.getCacheDir(), FULL_SCREEN_IMG);
                    if (file.exists()) {
                        return;
                    }
                }
                fullScreenImageUrl = url;
                GeneralHttpGetRequest request = new GeneralHttpGetRequest(url);
                NetworkTask.execute(request, new IActionListener() {
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        if (response.getStatus() == 200) {
                            final byte[] data = response.getResponse();
                            saveFullScreenImage(fullScreenImageUrl, data);
                        }
                    }
                });
            }
        }
    }

    /**
     * An image that fails to decode is deleted, so the next cycle finds the file gone and
     * downloads it again.
     */
    public void loadFullScreenImage(Context context, ImageView view) {
        File file = new File(context.getCacheDir(), FULL_SCREEN_IMG);
        if (file.exists()) {
            byte[] data = FileHelper.load(file);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                file.delete();
            }
        }
    }

    /**
     * adv_activity_id is logged only when the ad has an activity id.
     */
    private void advLogger(Activity activity, String eventName, long advId, Long activityId, String position) {
        if (activityId == null) {
            ClientLogger.logEvent(eventName, activity, "adv_id", String.valueOf(advId), "adv_position", position);
        } else {
            ClientLogger.logEvent(eventName, activity, "adv_id", String.valueOf(advId), "adv_activity_id",
                    String.valueOf(activityId), "adv_position", position);
        }
    }

    public boolean isExistSurroundingAdv() {
        return isExistSurroundingAdv;
    }

    @Override
    public boolean isMemoryReleased() {
        // True before init and after clear, the two cases where no context is held.
        return context == null;
    }

    /**
     * Leaves advMap and isExistSurroundingAdv as they are; only init empties advMap.
     */
    @Override
    public void clear() {
        advInfoList = null;
        context = null;
        fullScreenImageUrl = null;
    }

    /**
     * URLs not starting with "http" are passed to LazyLoadingImageView.createImageUrl; null
     * becomes "", which sendBannerImageRequest then skips.
     */
    private String getFixedImageUrl(String urlString) {
        if (urlString != null) {
            if (!urlString.startsWith("http")) {
                urlString = LazyLoadingImageView.createImageUrl(urlString);
            }
        } else {
            urlString = "";
        }
        return urlString;
    }

}
