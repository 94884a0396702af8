/*
 * Central navigation and startup/shutdown helper for the app. Static methods build explicit or
 * action-based intents, attach extras (often JSON strings made by JsonSerializer), and start
 * activities, some for a result and some with custom transition animations. Startup is split into
 * two steps: loadResourceBeforeStartup sets up device info, configuration, server URLs and
 * logging, and loadResourceAfterStartup initialises managers, loads per-user data when an SSO
 * token exists, opens the IM channel and may start a background location wait. startExit and
 * startLogout persist and then clear many of those same managers. Some flows hand data over
 * through shared singletons instead of extras, such as the current coupon in CouponManager, the
 * current hotspot in HotspotManager and the static currentSurroundingIndex.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.app.MemoryScavenger;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.app.services.LocalNotificationManager;
import com.zenvetix.ttx.app.services.PushMessageService;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.common.BankManager;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.common.HotspotManager;
import com.zenvetix.ttx.module.common.MessageManager;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.common.TTXServerConfigManager;
import com.zenvetix.ttx.module.coupon.used.TTXUsedCouponActivity;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.hotspot.detail.HotspotDetailActivity;
import com.zenvetix.ttx.module.hotspot.list.HotspotListActivity;
import com.zenvetix.ttx.module.im.chat.TTXImChatActivity;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.zenvetix.ttx.module.im.historychat.TTXImHistoryChatListActivity;
import com.zenvetix.ttx.module.image.ImageGalleryActivity;
import com.zenvetix.ttx.module.invited.TTXFriendInviteActivity;
import com.zenvetix.ttx.module.message.MyMessageActivity;
import com.zenvetix.ttx.module.message.TTXMyRemindMessageActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.detail.photo.PhotoMomentDetailActivity;
import com.zenvetix.ttx.module.moment.detail.text.TextMomentDetailActivity;
import com.zenvetix.ttx.module.moment.edit.MomentEditActivity;
import com.zenvetix.ttx.module.moment.moments.MomentsActivity;
import com.zenvetix.ttx.module.moment.poimoments.PoiMomentsActivity;
import com.zenvetix.ttx.module.moment.profilemoments.ProfileMomentsActivity;
import com.zenvetix.ttx.module.permission.TTXUserPermissionActivity;
import com.zenvetix.ttx.module.poi.selector.TTXPoiSelectorActivity;
import com.zenvetix.ttx.module.profile.SystemUserProfileActivity;
import com.zenvetix.ttx.module.profile.UserProfileActivity;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.zenvetix.ttx.module.tools.TTXNearbyATMActivity;
import com.zenvetix.ttx.module.upgrade.UpgradeManager;
import com.zenvetix.ttx.module.wifiscan.WifiScanActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.ui.ImageManager;
import com.fenvovel.theme.LocalThemeCenter;
import com.fenvovel.ttx.config.TNAppStoragePathConfig;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.BadgeCountManager;
import com.fenvovel.ttx.data.protocol.beans.CoinsRuleBean;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.store.message.SqlLiteMessageStorage;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;
import com.fenvovel.ttx.messenger.store.IChatMessageStorage;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Holds only static members. The class is abstract and its only constructor is private, so it can
 * neither be instantiated nor subclassed from outside this file.
 */
public abstract class ActivityFlowUtil {
    
    
    /**
     * Tab identifiers for the surrounding screens, read by startSurrounding to decide which start
     * method to call. The values 1, 2 and 3 are compared directly against currentSurroundingIndex.
     */
    public static final int SURROUNDING_POI = 1;
    
    public static final int SURROUNDING_COUPON = 2;
    
    public static final int SURROUNDING_TOOL = 3;
    
    /**
     * Process-wide mutable state shared by every caller. It starts at 0, which matches none of the
     * three constants, so the first startSurrounding call falls to the default branch and opens
     * the POI tab. Each startSurroundingX method overwrites it before launching.
     */
    public static int currentSurroundingIndex;
    
    
    /**
     * Private so that no instance is ever created; all entry points are static.
     */
    private ActivityFlowUtil() {
        
    }
   
  
    /**
     * Opens the server selection screen by implicit action. FLAG_ACTIVITY_NO_HISTORY keeps that
     * screen out of the back stack once the user leaves it, and the boolean extra is handed to the
     * target screen.
     */
    @Deprecated
    public static void startChangeServer(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.select.server");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("extra.continue.startup", true);
        activity.startActivity(intent);
        
    }
    
    /**
     * Reads the "CHANNEL" entry from the application's manifest meta-data. Returns null when the
     * meta-data bundle is absent, when the key is missing, or when any Throwable is raised during
     * the lookup, so callers must treat null as "no channel".
     */
    private static String parseChannelId(Activity activity){
        Context con = activity.getApplicationContext();
        PackageManager pn = con.getPackageManager();
        try {
            // GET_META_DATA is required here; without it the returned ApplicationInfo has a null
            // metaData bundle and the method would return null.
            ApplicationInfo app = pn.getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData!=null && app.metaData.containsKey("CHANNEL")) {
                // String.valueOf turns whatever type the manifest value was parsed as into text,
                // so a numeric meta-data value such as 1001 comes back as the string "1001".
                String channel = String.valueOf(app.metaData.get("CHANNEL"));
                return channel;  
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }
    
    /**
     * First startup phase, run before anything that needs server addresses. Every initialiser
     * receives the application context rather than the activity, so these singletons do not hold
     * on to a screen that may later be destroyed.
     */
    public static void loadResourceBeforeStartup(Activity activity) {
        HandsetUtil.getInstance().initContext(activity.getApplicationContext());
        ContextManager.getInstance().init(activity.getApplicationContext());
        DeviceInfo.getInstance().setupDeviceInfo(activity.getApplicationContext());
        // ConfigurationManager must be initialised before the next two lines, because they copy
        // the app and cloud base URLs out of its server configuration into the static HttpRequest
        // fields used by later requests.
        ConfigurationManager.getInstance().initializeConfig(activity.getApplicationContext());
        HttpRequest.APP_BASE_URL = ConfigurationManager.getInstance().getServer().getAppBaseUrl();
        HttpRequest.APP_CLOUD_URL = ConfigurationManager.getInstance().getServer().getCloudServerUrl();
        ClientLogger.init(activity.getApplicationContext());
        
        // The channel id is set on ClientLogger only after ClientLogger.init above; when
        // parseChannelId returns null nothing is set and the logger keeps its own default.
        String cid = parseChannelId(activity);
        if(cid!=null){
            Log.d("TTX", "channel id for log "+cid);
            ClientLogger.setCommonChannelId(cid);
        }  
    }
    
    /**
     * Second startup phase. It reads server URLs from ConfigurationManager, so
     * loadResourceBeforeStartup has to have run first; loadResource performs both in that order.
     * The calling activity supplies the application context, screen density and the UI thread used
     * for the message count loop.
     */
    public static void loadResourceAfterStartup(Activity activity) {
        
        // Hands the drawable and layout resource classes to the theme center so it can look up
        // resources by name.
        LocalThemeCenter.load(R.drawable.class, R.layout.class);
        TTXServerConfigManager.initServerConfig(activity.getApplicationContext());
        TNAppStoragePathConfig.initWithContext(activity.getApplicationContext());
        CityListCache.getInstance().init(activity.getApplicationContext());
        CityManager.getInstance().init(activity.getApplicationContext());
        BankManager.getInstance().init(activity.getApplicationContext());
        FriendManager.getInstance().initContext(activity.getApplicationContext());
        TimerUtil.init();
        UrlCacheManager.getInstance().init(activity.getApplicationContext());
        
        AdvManager.getInstance().init(activity.getApplicationContext());
        UpgradeManager.getInstance().init(activity.getApplicationContext());
        CategoryManager.getInstance().init(activity.getApplicationContext());
        SoundUtil.getInstance().init(activity.getApplicationContext());
        
        // The advertisement request cycle is started only after AdvManager.init above has been
        // given a context.
        AdvManager.getInstance().startAdvRequestCycle();
        
        LocalNotificationManager.getInstance().initContext(activity.getApplicationContext());
        
        
        BadgeCountManager.getInstance().initContext(activity.getApplicationContext());
        CouponManager.getInstance().init(activity.getApplicationContext());

        AddrBookManager.getInstance().init(activity.getApplicationContext());
        TTXMomentsManager.getInstance().init(activity.getApplicationContext());
        
        // Per-user loading runs only when ContextManager holds an SSO token, the same test
        // isLogined uses. A start without a token skips inbox, reminder, chat snapshot,
        // favourites, chat storage, address book, moments cache and recent-browse loading
        // entirely.
        if (ContextManager.getInstance().getSsoToken() != null) {
            
            TTXInnerMsgManager.getInstance().init(activity.getApplicationContext());
            TTXRemindMsgManager.getInstance().init(activity.getApplicationContext());
            TTXImChatSnapShotManager.getInstance().init(activity.getApplicationContext());
            FriendManager.getInstance().loadRecentFriend();
            CategoryManager.getInstance().loadPoiCategoryIndex();
            FavPoiManager.getInstance().init();
            // For favourite POIs, an empty local list triggers a full query with a null callback,
            // while a non-empty list calls batchDislike instead; exactly one of the two runs per
            // startup.
            if (FavPoiManager.getInstance().getPoiList().size() == 0) {
                
                FavPoiManager.getInstance().queryAllFavPois(null);
            }
            else {
                FavPoiManager.getInstance().batchDislike(); 
            }
            // Favourite coupons follow the same empty-or-not choice as POIs, but update() is
            // called before the size check, so the decision is made on the list as it stands after
            // that update.
            FavCouponManager.getInstance().init();
            FavCouponManager.getInstance().update();
            if (FavCouponManager.getInstance().getCouponList().size() == 0) {
                
                FavCouponManager.getInstance().queryAllFavCoupons(null);
            }
            else {
                FavCouponManager.getInstance().batchDislike(); 
            }
            
            // The chat database path is derived from the current user id, so each signed-in
            // account gets its own storage. findOrCreateStorage opens or creates the SQLite store
            // at that path, and FriendManager binds it to the same id.
            long id = ContextManager.getInstance().getCurrentUserId();
            
            String dbPath = FriendManager.getChartMessageStoragePath(id);
            IChatMessageStorage storage = SqlLiteMessageStorage.findOrCreateStorage(dbPath);
            FriendManager.getInstance().initMessageStorage(id,storage);
            
            AddrBookManager.getInstance().load();
            TTXMomentsManager.getInstance().getMomentsCache();
            RecentBrowseManager.getInstance().loadRecentBrowseData(activity.getApplicationContext());
            
        }     
        
	// The message count polling loop is started through runOnUiThread, so startRequestLoop always
	// runs on the main thread even if this method is invoked from a worker thread; when already on
	// the main thread the runnable executes immediately.
	activity.runOnUiThread(new Runnable(){

		@Override
		public void run() {	
			TTXMessageCountMonitor.getInstance().startRequestLoop();
			
		}
        	
        });
        
        // The service proxy factory, ImageManager and the IM download channel all take their
        // endpoints from the server configuration loaded in the first phase; ImageManager also
        // receives the display density of the calling activity.
        DefaultServiceProxyFactory.getInstance().init(ConfigurationManager.getInstance().getServer().getAppBaseUrl());
        
        ImageManager.getInstance().init(
                ConfigurationManager.getInstance().getServer().getMediaServerUrl(),
                activity.getResources().getDisplayMetrics().density);
        
        MessageDownloadChannel.TARGET_URL = ConfigurationManager.getInstance().getServer().getImServerUrl();
        
        // The IM channel is opened before the two status resets below. After that, any message or
        // chat snapshot still marked as sending at startup is switched to the failed status.
        TTXImMessageChannel.getInstance().open();
        
        TTXImMessageChannel.getInstance().setAllSendingMessageStatusToFail();
        
        TTXImChatSnapShotManager.getInstance().setAllSendingSnapshotStatusToFail();
        
        // The background location wait is started only when neither a city code nor a geo address
        // is known; if either one exists, no thread is created.
        if(CityManager.getInstance().getCityCode() == null && CityManager.getInstance().getGeoAddress() == null){
            
            // Wait up to 15 seconds for a location fix, then resolve the geo address.
            Thread t = new Thread(){
                public void run() {

                    // The loop sleeps in 500 ms steps. Because of the short-circuit in the
                    // condition, retry is decremented only while no location is available: with no
                    // fix at all, the checks see 30, 29, ..., 1 and sleep 30 times, then see 0 and
                    // stop after 15 seconds.
                    int retry = 30;
                    while(TTXLocationManager.getInstance().getLastLocation() ==null && (retry --) > 0){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // The geo address request is made whether the loop ended with a location or
                    // ran out of retries, and it passes a null callback.
                    TTXLocationManager.getInstance().requestGeoAddress(null);
                }
            };
            t.start();
        }
    }
    
    
    
    /**
     * Convenience entry that runs both startup phases back to back in the order they require.
     */
    public static void loadResource(Activity activity) {
        loadResourceBeforeStartup(activity);
        loadResourceAfterStartup(activity);
    }
    
    /**
     * Starts the auth screen for a result with the bottom-up slide animation; the caller receives
     * the outcome in onActivityResult under requestCode.
     */
    public static void startSinaAuth(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.sinaauth");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);
    }
    
    /**
     * Variant that passes the rd string as an extra and starts the screen without expecting a
     * result, using the same slide animation.
     */
    public static void startSinaAuth(Activity activity, String rd) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.sinaauth");
        intent.putExtra("rd", rd);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);
    }
    
    /**
     * Binding mode of the same auth action, marked by the boolean extra; unlike the auth variants,
     * neither binding method overrides the transition animation.
     */
    public static void startSinaBinding(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.sinaauth");
        intent.putExtra("extra.sina.isBinding", true);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startSinaBinding(Activity activity, String rd) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.sinaauth");
        intent.putExtra("extra.sina.isBinding", true);
        intent.putExtra("rd", rd);
        activity.startActivity(intent);
    }
    
    public static void startTCWeiboAuth(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.tcweiboauth");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);
    }
    
    public static void startTCWeiboBinding(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.tcweiboauth");
        intent.putExtra("extra.tcweibo.isBinding", true);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void broadcastNewAsyncTask(Activity activity) {
    }

    public static void broadcastStopAsyncTask(Activity activity) {
    }
    
    /**
     * Called after the splash screen. When signed in, it posts a startup-done notification
     * carrying the user id as a Long, starts PushMessageService in every case, counts the launch,
     * and then opens the home screen.
     */
    public static void continueAfterSplash(Activity activity) {
        
        if (ContextManager.getInstance().getSsoToken() != null) {
            long userId = ContextManager.getInstance().getCurrentUserId();
            TNMessageCenter.defaultMessageCenter().postNotification(
                    "ttx.notification.startup.done",
                    Long.valueOf(userId));
            
        }

        activity.startService(new Intent(activity, PushMessageService.class));
        
        // The launch counter is read, pre-incremented and written back, so a stored 4 becomes 5.
        // The read and write are separate calls, not one atomic operation.
        long startupTimes = SharePreferenceUtil.getLong(activity.getApplicationContext(), 
                "app_startup_times");
        SharePreferenceUtil.setLong(activity.getApplicationContext(), 
                "app_startup_times", ++startupTimes);
        
        // The data URI of the intent that launched the splash activity is copied onto the home
        // intent, so a link that opened the app reaches the home screen.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing home instance forward instead of
        // creating another one.
        String targetActivity = ActivityNames.HOME;

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClassName(activity, targetActivity);
        
        intent.setData(activity.getIntent().getData());
        
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing home instance in the task,
     * and the zero animations make the switch immediate.
     */
    public static void startHome(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);      
        
        activity.overridePendingTransition(0, 0);
    }
    
    
    /**
     * Forwards the current intent's data URI to the introduction screen, adds the isNewUser flag,
     * and uses a fade transition.
     */
    public static void startIntroduce(Activity activity, boolean isNewUser) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.INTRODUCE);
        intent.setData(activity.getIntent().getData());
        intent.putExtra("isNewUser", isNewUser);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_anim_alpha_visible,R.anim.activity_anim_alpha_invisible);
    }
    
    public static void startScanBarcode(Activity activity) {
        ClientLogger.logEvent("EVENT_BARCODE_RECOGNIZE", activity);
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.BARCODE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);
    }
    
    /**
     * Opens the barcode scanner for a result, with the coupon id, POI id, usage type and QR code
     * as extras. Each launch logs the same barcode event as the no-argument variant.
     */
    public static void startScanBarcode(Activity activity, 
            long couponId, long poiId, long usageType, 
            String qrCode, int requestCode) {
        ClientLogger.logEvent("EVENT_BARCODE_RECOGNIZE", activity);
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.BARCODE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("couponId", couponId);
        intent.putExtra("poiId", poiId);
        intent.putExtra("usageType", usageType);
        intent.putExtra("qrCode", qrCode);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);
    }

    /**
     * initTab is passed through unchanged; its meaning is defined by the push-message screen that
     * reads it.
     */
    public static void startPushMessageManage(Activity activity,
            int initTab) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.fenvovel.ttx.action.pushmsg.manage");
        intent.putExtra("initTab", initTab);
        activity.startActivity(intent);
    }
    
    /**
     * The overloads without a forced flag pass false; the no-argument form also passes a null
     * activity, which makes the full variant skip storing chat snapshots.
     */
    public static void startExit() {
        startExit(null, false);
    }
    
    public static void startExit(Activity activity) {
        startExit(activity, false);
    }

    /**
     * Persists state, stops background work and clears caches, then exits the application. Each
     * manager that is both stored and cleared here is stored first, so its in-memory data is saved
     * before it is dropped.
     */
    public static void startExit(Activity activity, boolean isForced) {
        try {

            // The IM channel is closed first, before any other step runs. The chat snapshot store
            // step needs an application context, so it runs only when an activity was given.
            TTXImMessageChannel.getInstance().close();
            if (activity != null) {
                TTXImChatSnapShotManager.getInstance().store(activity.getApplicationContext());
            }

            // ContextManager is stored near the start and cleared as the very last step of the try
            // block.
            ContextManager.getInstance().store();
            TTXMomentsManager.getInstance().store();
            MessageManager.getInstance().store();
            CouponManager.getInstance().store();
            BadgeCountManager.getInstance().storeMessage();
            FriendManager.getInstance().storeRecentFriend();
            CategoryManager.getInstance().storePoiCategoryIndex();

            TTXMomentsManager.getInstance().clear();
            MessageManager.getInstance().clear();
            ImageManager.getInstance().clear();

            TTXLocationManager.getInstance().stopService();
            TTXLocationManager.getInstance().clear();

            SoundUtil.getInstance().clear();

            SurroundingManager.getInstance().store();
            SurroundingManager.getInstance().clear();

            CityManager.getInstance().store();
            FavPoiManager.getInstance().store();
            FavCouponManager.getInstance().store();

            UpgradeManager.getInstance().exit();

            // The message count polling loop started during loadResourceAfterStartup is stopped
            // here, before the inbox and reminder managers are stored.
            TTXMessageCountMonitor.getInstance().stopRequestLoop();
            TTXInnerMsgManager.getInstance().store();
            TTXRemindMsgManager.getInstance().store();

            TimerUtil.exit();
            UrlCacheManager.getInstance().store();
            UrlCacheManager.getInstance().cleanupMemory();
            RecentBrowseManager.getInstance().storeRecentBrowseData();

            TTXLogger.flush();

            TTXMomentsManager.getInstance().clearLocalMomentImages();
            
            MemoryScavenger.getInstance().stop();
            ContextManager.getInstance().clear();
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
        	// Placed in finally, so the application exits even if a store or clear step throws;
        	// such an exception skips all steps after it, is printed, and the exit still follows.
        	MainApplication.getInstance().exit(isForced);
        }
    }
    
    public static void startSearch(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.down_to_up, R.anim.hold);
    }
    
    /**
     * The coupon-category flag is copied from the calling activity's own intent (false if absent),
     * so the keyword search keeps the same mode as the screen it was started from.
     */
    public static void startSearchByKeyword(Activity activity,String bcode, String text,String cityCode){
        Intent searchIntent = new Intent();
        boolean isCoupon = activity.getIntent().getBooleanExtra("extra.poi.search.categroy.iscoupon",false);
        searchIntent.putExtra("extra.poi.search.categroy.iscoupon",isCoupon);
        searchIntent.putExtra("extra.city.cbd.code", bcode);
        searchIntent.putExtra("extra.search.keyword", text);
        searchIntent.putExtra("extra.city.search.code", cityCode);
        searchIntent.setAction("com.fenvovel.ttx.action.keyword.search");
        activity.startActivity(searchIntent);
    }
    
    public static void startQuickSearch(Activity activity,int searchType){
        startQuickSearch(activity,searchType,false);
    }
    
    /**
     * searchType is used both as an extra and as the request code, so the caller's
     * onActivityResult sees the search type as its requestCode.
     */
    public static void startQuickSearch(Activity activity, int searchType,boolean beginVoice) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.QUICK_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        intent.putExtra("extra.search.type", searchType);
        intent.putExtra("beginVoice", beginVoice);
        activity.startActivityForResult(intent,searchType);
        activity.overridePendingTransition(0, 0);
    }

    
    /**
     * Reopens whichever surrounding tab was last started, based on currentSurroundingIndex; any
     * value other than 2 or 3, including the initial 0, opens the POI tab.
     */
    public static void startSurrounding(Activity activity) {
        switch (currentSurroundingIndex) {
            case SURROUNDING_POI:
                startSurroundingPoi(activity);
                break;
            case SURROUNDING_COUPON:
                startSurroundingCoupon(activity);
                break;
            case SURROUNDING_TOOL:
                startSurroundingTool(activity);
                break;
            default:
                startSurroundingPoi(activity);
        }
    }
    
    /**
     * The POI and coupon variants start the same activity with no extras, so in this code they
     * differ only in the value they leave in currentSurroundingIndex.
     */
    public static void startSurroundingPoi(Activity activity) {
        currentSurroundingIndex = SURROUNDING_POI;
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SURROUNDING);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);      
    }
    
    public static void startSurroundingCoupon(Activity activity) {
        currentSurroundingIndex = SURROUNDING_COUPON;
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SURROUNDING);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);  
    }
    
    /**
     * The tools tab launches a separate activity by class name and records index 3 so the next
     * startSurrounding call returns here.
     */
    public static void startSurroundingTool(Activity activity) {
        currentSurroundingIndex = SURROUNDING_TOOL;
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.tools.ToolsActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
    
    
    public static void startFriendFeed(Activity activity) {
        startMoments(activity);
    }
    
    public static void startFeedList(Activity activity) {
        startMoments(activity);
    }
    
    @Deprecated
    public static void startFeedList(Activity activity, String streamType) {
        startFeedList(activity);
        
    }
        
    public static void startPreferences(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.tools.AppPreferenceActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startFeedBack(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FEEDBACK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startAbout(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.ABOUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startCommonSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.tools.CommonSettingActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startCommonSetting(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.tools.CommonSettingActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startCollectNeed(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.tools.CollectUserNeedsActivity");
        activity.startActivity(intent);
    }
    
    public static void startFriendList(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FRIEND_LIST);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    /**
     * The capture result is written to the temporary file URI from PhotoUtil rather than returned
     * in the result intent, so the caller must read that file after onActivityResult. The
     * camera-facing extra is added only when the front camera is requested.
     */
    public static void startCameraCapture(Activity activity, int requestCode, boolean isOpenFrontCamera) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtil.getPhotoTempFileUri());
        if (isOpenFrontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    
    
    public static void startMessageQueue(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.msg.queue");
        activity.startActivity(intent);
    }

    /**
     * The user info is fetched through a chain of getters inside a try block; any exception along
     * the chain is printed and leaves userInfo null, in which case no screen is opened.
     */
    public static void startMyProfileFeed(Activity activity) {

        UserInfoBean userInfo = null;
        try {
            userInfo = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userInfo != null) {
            startProfileFeed(activity, userInfo);
        }
    }
    
    
    public static void startProfileFeed(Activity activity, UserInfoBean userInfo) {
        startUserProfile(activity, userInfo);
    }
    
    /**
     * A null userInfoBean still opens UserProfileActivity, just without the userInfo extra.
     */
    public static void startUserProfile(Activity activity, UserInfoBean userInfoBean) {
        
        Intent intent = new Intent();
        if(userInfoBean != null) {
            intent.putExtra("userInfo", JsonSerializer.getInstance().toJson(userInfoBean));
            // When the nickname equals one of the two system-account string resources, the system
            // profile screen opens instead and the method returns early; the comparison uses the
            // localised resource text.
            if(activity.getString(R.string.system_user_ttx_assistant).equals(userInfoBean.getNickName())
                    || activity.getString(R.string.system_user_ttx_team).equals(userInfoBean.getNickName())) {
                intent.setClass(activity.getApplicationContext(), SystemUserProfileActivity.class);
                activity.startActivity(intent);
                return;
            }
        }
        intent.setClass(activity.getApplicationContext(), UserProfileActivity.class);
        activity.startActivity(intent);
    }
   
    public static void startMyCoupon(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.MY_COUPON);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    /**
     * friendId is passed as the user whose favourite coupons are queried; the same FAV_COUPON
     * screen is used for any user id.
     */
    public static void startFavCoupon(Activity activity,long friendId) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FAV_COUPON);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query_fav_coupon_by_userId", friendId);
        activity.startActivity(intent);
    }
    
    public static void startTopicList(Activity activity) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOPIC_LIST);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startTopicDetail(Activity activity, long topicId) {
    	
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOPIC_DETAIL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("topicid", topicId);
        activity.startActivity(intent);
    }
    
    public static void startTopicDetail(Activity activity, long topicId,int type,String title) {
    	
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOPIC_DETAIL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("topicid", topicId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
    
    /**
     * The topic is serialised to JSON and passed whole, instead of just its id as in the other two
     * overloads.
     */
    public static void startTopicDetail(Activity activity, TopicBean topicBean) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOPIC_DETAIL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("topicBean", JsonSerializer.getInstance().toJson(topicBean));
        activity.startActivity(intent);
    }
    
    
    public static void startTopicPoiSelector(Activity activity, TopicBean bean) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOPIC_POI_SELECTOR);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("topicBean", JsonSerializer.getInstance().toJson(bean));
        activity.startActivity(intent);
        
    }
    
    public static void startMyFavoritePoi(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.MY_FAV_POI);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startFavoritePoi(Activity activity, long userId) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.MY_FAV_POI);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query_fav_poi_by_userId", userId);
        activity.startActivity(intent);
    }
    
    /**
     * The account string is sent under the extra key "accountBean", which is what the password
     * screen must read.
     */
    public static void startUpdatePwd(Activity activity, String account){
        Intent intent = new Intent();
	intent.putExtra("accountBean", account);
        intent.setClassName(activity, ActivityNames.UPDATE_PASSWORD);
        activity.startActivity(intent);
    }
    
    /**
     * Logs the coupon view event with the id as text before opening the image coupon screen.
     */
    public static void startImageCouponDetail(Activity activity, long couponId) {
        ClientLogger.logEvent("EVENT_COUPON_VIEW_DETAIL", activity, "coupon_id", String.valueOf(couponId));
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.IMAGE_COUPON);
        intent.putExtra("couponId", couponId);
        activity.startActivity(intent);
    }
    
    /**
     * Defaults isFromPoiDetail to false and continues through the overload that wraps the coupon
     * and POI in a new CouponInstBean.
     */
    public static void startCouponDetail(Activity activity, CouponBean couponBean, PoiBean poi) {      
        
        ActivityFlowUtil.startCouponDetail(activity, couponBean, poi, false);
        
    }
    
    /**
     * Builds a CouponInstBean from the coupon and POI, then delegates with isFromBarcode set to
     * false.
     */
    public static void startCouponDetail(Activity activity, CouponBean couponBean, PoiBean poi, boolean isFromPoiDetail) {
        
        CouponInstBean couponInst = new CouponInstBean();
        couponInst.setCouponJson(couponBean);
        couponInst.setPoiInfo(poi);

        ActivityFlowUtil.startCouponDetail(activity, couponInst, isFromPoiDetail, false);
        
    }
    
    public static void startCouponDetail(Activity activity, CouponInstBean couponInstBean) {      
        
        ActivityFlowUtil.startCouponDetail(activity, couponInstBean, false, false);
        
    }
    
    /**
     * Validates the coupon, logs a view event, stores the coupon in CouponManager as the current
     * instance and opens the matching detail screen. The target screens get the coupon through
     * CouponManager rather than through an intent extra.
     */
    public static void startCouponDetail(Activity activity, CouponInstBean couponInstBean, 
            boolean isFromPoiDetail, boolean isFromBarcode) {   
        
        String type = null;
        
        // The status and type checks run only when both the instance and its coupon JSON are
        // present; otherwise type stays null and processing continues to the logging step.
        if(couponInstBean != null && couponInstBean.getCouponJson() != null) {
            type = couponInstBean.getCouponJson().getType();
           Integer status= couponInstBean.getCouponJson().getStatus();

           // Any non-null status other than 0 counts as unavailable: a status of 2 shows the
           // out-of-date toast and returns before logging. A null status passes.
           if (status!=null && status!=0) {
               ViewUtil.showToastMessage(activity, R.string.coupon_out_of_date);
               return;
           }


            // Nine coupon types are accepted; any other value, for example one not in this list,
            // shows the unsupported hint with the smile icon and returns.
            if (!"CASH".equals(type)
                && !"PRICEOFF".equals(type)
                && !"ARRIVED".equals(type)
                && !"DISCOUNT".equals(type)
                && !"PLAIN".equals(type)
                && !"OTHER".equals(type)
                && !"IMAGE".equals(type)
                && !"BRAND".equals(type)
                    && !"CREDITCARD".equals(type)) {
                
                ViewUtil.showToastMessage(activity, R.string.coupon_not_support_hint, R.drawable.smile);
                return;
            }
            
        }
        
        // The view event is logged after validation, so rejected coupons are not logged as viewed.
        ClientLogger.logEvent("EVENT_COUPON_VIEW_DETAIL", activity, "coupon_id", String.valueOf(couponInstBean.findCouponId()));
        
        // isOutofDate is a second expiry check on the instance itself, separate from the status
        // check; when it is true only the toast is shown and nothing is launched.
        if(couponInstBean.isOutofDate()) {
            ViewUtil.showToastMessage(activity, R.string.coupon_out_of_date);
            
        } else if("BRAND".equals(type)) {

            // A brand coupon without child coupons is replaced by the favourite-coupon copy with
            // the same id when FavCouponManager has one; otherwise the original instance is kept.
            if(couponInstBean.getCouponJson().getChildCoupon() == null) {
                CouponInstBean tmp = FavCouponManager.getInstance().getCouponInstById(couponInstBean.getCouponJson().getId());
                if(tmp != null) {
                    couponInstBean = tmp;
                }
            }
            
            // The current coupon is set in CouponManager before the brand screen starts. The
            // caller's class name is sent as the previous-activity extra.
            CouponManager.getInstance().setCurrentCouponInst(couponInstBean);
            Intent intent = new Intent();
            intent.setClassName(activity, ActivityNames.BRAND_COUPON);
            // For type IMAGE, neither branch here launches anything; only the view event above is
            // logged.
            intent.putExtra("extra.activity.previous", activity.getClass().getName());
            activity.startActivity(intent);
        } else if(!"IMAGE".equals(type)) {

            
            CouponManager.getInstance().setCurrentCouponInst(couponInstBean);
            Intent intent = new Intent();
            intent.setClassName(activity, ActivityNames.COUPON_DETAIL);
            intent.putExtra("isFromPoiDetail", isFromPoiDetail);
            intent.putExtra("isFromBarcode", isFromBarcode);
            intent.putExtra("extra.activity.previous", activity.getClass().getName());
            activity.startActivity(intent);
        }
        
    }
    
    /**
     * Same checks and branching as the non-result variant, but each launch uses
     * startActivityForResult with requestCode, and neither intent carries the previous-activity
     * extra.
     */
    public static void startCouponDetail(Activity activity, int requestCode, CouponInstBean couponInstBean, 
            boolean isFromPoiDetail, boolean isFromBarcode) {   
        
        
        String type = null;
        
        if(couponInstBean != null && couponInstBean.getCouponJson() != null) {
            type = couponInstBean.getCouponJson().getType();
            
           Integer status= couponInstBean.getCouponJson().getStatus();

           if (status!=null && status!=0) {
               ViewUtil.showToastMessage(activity, R.string.coupon_out_of_date);
               return;
           }
            if (!"CASH".equals(type)
                && !"PRICEOFF".equals(type)
                && !"ARRIVED".equals(type)
                && !"DISCOUNT".equals(type)
                && !"PLAIN".equals(type)
                && !"OTHER".equals(type)
                && !"IMAGE".equals(type)
                && !"BRAND".equals(type)
                    && !"CREDITCARD".equals(type)) {
                
                ViewUtil.showToastMessage(activity, R.string.coupon_not_support_hint, R.drawable.smile);
                return;
            }
            
        }
        
        
        ClientLogger.logEvent("EVENT_COUPON_VIEW_DETAIL", activity, "coupon_id", String.valueOf(couponInstBean.findCouponId()));
        
        if(couponInstBean.isOutofDate()) {
            ViewUtil.showToastMessage(activity, R.string.coupon_out_of_date);
            
        } else if("BRAND".equals(type)) {
            
            if(couponInstBean.getCouponJson().getChildCoupon() == null) {
                CouponInstBean tmp = FavCouponManager.getInstance().getCouponInstById(couponInstBean.getCouponJson().getId());
                if(tmp != null) {
                    couponInstBean = tmp;
                }
            }
            
            CouponManager.getInstance().setCurrentCouponInst(couponInstBean);
            Intent intent = new Intent();
            intent.setClassName(activity, ActivityNames.BRAND_COUPON);
            // The brand coupon intent here carries no extras at all; the target relies on
            // CouponManager for the coupon.
            activity.startActivityForResult(intent, requestCode);
        } else if(!"IMAGE".equals(type)) {
            
            CouponManager.getInstance().setCurrentCouponInst(couponInstBean);
            Intent intent = new Intent();
            intent.setClassName(activity, ActivityNames.COUPON_DETAIL);
            intent.putExtra("isFromPoiDetail", isFromPoiDetail);
            intent.putExtra("isFromBarcode", isFromBarcode);
            activity.startActivityForResult(intent, requestCode);
        }
        
    }
    
    
    /**
     * Fetches the coupon instance from the network by id before opening the detail screen. It
     * needs a CommonActivity for the loading dialog.
     */
    public static void startCouponDetail(final CommonActivity activity, Long couponId, Long poiId) {  
        
        ClientLogger.logEvent("EVENT_COUPON_VIEW_DETAIL", activity, "coupon_id", String.valueOf(couponId));
        // The current coupon is cleared first, so nothing left over from an earlier coupon is read
        // while the request is in flight.
        CouponManager.getInstance().setCurrentCouponInst(null);
        
        final CouponInstRequest couponRequest = new CouponInstRequest();
        // Cancelling the loading dialog cancels the pending request.
        activity.showLoading(new DialogInterface.OnCancelListener() {  
            public void onCancel(DialogInterface dialog) {
                couponRequest.cancel();
            }
        });
        
        // On success the dialog is dismissed and the fetched instance goes through the full
        // validation path of startCouponDetail; on failure the dialog is dismissed and a network
        // error message is shown.
        couponRequest.requestCouponInstBean(couponId, poiId, new CouponInstRequest.ICouponInstBeanRequstCallback() {
            
                @Override
                public void onRequestCouponInstBeanSuccess(CouponInstBean couponInstBean) {
                    
                    activity.dismissLoading();
                    ActivityFlowUtil.startCouponDetail(activity, couponInstBean);
                    
                }

                @Override
                public void onRequestCouponInstBeanFail() {
                    
                    activity.dismissLoading();
                    ViewUtil.showNetworkErrorMessage(activity);
                }
                
            });
        
    }
    
    public static void startCouponDetailFromBarcode(Activity activity, CouponInstBean couponInstBean) {      
        startCouponDetail(activity, couponInstBean, false, true);
    }
    
    public static void startSelectFriend(Activity activity, int requestCode) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FRIEND_MANAGER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_select_friend", true);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startFriendManage(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FRIEND_MANAGER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startViewFriends(Activity activity, UserInfo who) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FRIEND_MANAGER);
        intent.putExtra("extra.friend.manage.targetuser",who);
        activity.startActivity(intent);
    }
    
    public static void startUpdateFriendAlias(Activity activity,UserInfo who,int requestCode){

        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.UPDATE_ALIAS);
        intent.putExtra("extra.friend.manage.targetuser",who);        
        activity.startActivityForResult(intent,requestCode);
    }
        
    /**
     * Copies the coupon-category flag from the caller's intent, opens the POI result screen with
     * CLEAR_TOP, and finishes the calling activity, so back navigation does not return to it.
     */
    public static void startPoiResult(Activity activity, String cityCode) {
        
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(activity, ActivityNames.SEARCH_POI_RESULT);
        boolean isCoupon = activity.getIntent().getBooleanExtra("extra.poi.search.categroy.iscoupon",false);
        intent.putExtra("extra.poi.search.categroy.iscoupon",isCoupon);
        intent.putExtra("extra.city.search.code", cityCode);
        activity.startActivity(intent);
        // Finishing right after startActivity removes the caller from the back stack; the category
        // variant below does the same.
        activity.finish();
    }
    public static void startPoiResult(Activity activity,int categroyNo, String cityCode) {
        
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(activity, ActivityNames.SEARCH_POI_RESULT);
        boolean isCoupon = activity.getIntent().getBooleanExtra("extra.poi.search.categroy.iscoupon",false);
        intent.putExtra("extra.poi.search.categroy.iscoupon",isCoupon);
        intent.putExtra("categroyNo",categroyNo);
        intent.putExtra("extra.city.search.code", cityCode);
        activity.startActivity(intent);
        activity.finish();
    }
    
    
    /**
     * Unlike the first two overloads, this one neither finishes the caller nor copies the coupon
     * flag, and it sets no CLEAR_TOP flag.
     */
    public static void startPoiResult(Activity activity,String cityCode, String cbdId) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SEARCH_POI_RESULT);
        intent.putExtra("extra.city.search.code", cityCode);
        intent.putExtra("extra.city.cbd.code", cbdId);
        activity.startActivity(intent);
       
    }
    
    public static void startPoiResult(Activity activity, int categroyNo, String cityCode,boolean isCoupon) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SEARCH_POI_RESULT);
        intent.putExtra("extra.poi.search.categroy.iscoupon", isCoupon);
        intent.putExtra("categroyNo",categroyNo);
        intent.putExtra("extra.city.search.code", cityCode);
        activity.startActivity(intent);
    }
    
    /**
     * Logs the POI detail event using the id inside the Poi's bean, then sends the whole Poi as
     * JSON along with the caller's class name.
     */
    public static void startPoiDetail(Activity activity, Poi poi) {        
        ClientLogger.logEvent("EVENT_POI_VIEW_DETAIL_OPERATE", activity, "poi_id", String.valueOf(poi.getPoiBean().getId()));

        Intent intent = new Intent();
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(poi));
        intent.putExtra("extra.activity.previous", activity.getClass().getName());
        intent.setClassName(activity, ActivityNames.SEARCH_POI_DETAIL);
        activity.startActivity(intent);
    }
    
    /**
     * Wraps the bean in a new Poi and uses the Poi overload, so the event logging and extras are
     * identical.
     */
    public static void startPoiDetail(Activity activity, PoiBean poiBean) {
        
        Poi poi = new Poi(poiBean);
        startPoiDetail(activity, poi);
    }
    
    public static void startPoiDetail(Activity activity,int requestCode, Poi poi) {
        
        ClientLogger.logEvent("EVENT_POI_VIEW_DETAIL_OPERATE", activity, "poi_id", String.valueOf(poi.getPoiBean().getId()));

        Intent intent = new Intent();
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(poi));
        intent.putExtra("extra.activity.previous", activity.getClass().getName());
        intent.setClassName(activity, ActivityNames.SEARCH_POI_DETAIL);
        activity.startActivityForResult(intent, requestCode);
    }    
    
    /**
     * Passes the POI id and tpId as separate long extras rather than a serialised POI, so the
     * detail screen must load the data itself.
     */
    public static void startPoiDetail(Activity activity,long poiId, long tpId) {
        ClientLogger.logEvent("EVENT_POI_VIEW_DETAIL_OPERATE", activity, "poi_id", String.valueOf(poiId));
        Intent intent = new Intent();
        intent.putExtra("extra.detail.poi.pid", poiId);
        intent.putExtra("extra.detail.poi.tpid", tpId);
        intent.putExtra("extra.activity.previous", activity.getClass().getName());
        intent.setClassName(activity, ActivityNames.SEARCH_POI_DETAIL);
        activity.startActivity(intent);
    }
    
    /**
     * The POI extra is added only when poi is non-null; a null POI still opens the POI moments
     * screen.
     */
    public static void startPoiFeed(Activity activity,PoiBean poi) {
        
        Intent intent = new Intent();
        if(poi != null) {
            intent.putExtra("poi", JsonSerializer.getInstance().toJson(poi));
        }
        intent.setClass(activity, PoiMomentsActivity.class);
        activity.startActivity(intent);
    }
    
    
    /**
     * The type argument is passed through as an extra for the around-POI screen to interpret.
     */
    public static void startPoiAround(Activity activity, Poi poi, int type) {
        
        Intent intent = new Intent();
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(poi));
        intent.putExtra("extra.poi.around", type);
        intent.setClassName(activity, ActivityNames.POI_AROUND);
        activity.startActivity(intent);
    
    }
    
    public static void startImageGallery(Activity activity, PoiBean poiBean) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.POI_FEED_GALLERY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(new Poi(poiBean)));
        activity.startActivity(intent);
    }
    
    public static void startImageGrid(Activity activity, PoiBean poiBean) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.POI_FEED_GRID);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(new Poi(poiBean)));
        activity.startActivity(intent);
    }
    
    public static void startEditProfile(Activity activity, int requestCode) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.EDIT_PROFILE);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startEditProfile(Activity activity) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.EDIT_PROFILE);
        activity.startActivity(intent);
    }
    
    public static void startChangeIcon(Activity activity, int requestCode) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CHANGE_ICON);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * The nickname is packed into a Bundle and merged into the intent with putExtras, which gives
     * the same extra as a direct putExtra. The request code comes first in this method's
     * parameters.
     */
    public static void startSettingIconFinished(int reqCode,Activity activity,String nickname){
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("nickname", nickname);
        intent.setClassName(activity, ActivityNames.SETTING_ICON_FINISHED);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, reqCode);
    }
    
    public static void startChangeNickName(Activity activity, int requestCode, boolean isSetNickName) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CHANGE_NICKNAME);
        intent.putExtra("issetnickname", isSetNickName);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startChangeGender(Activity activity, int requestCode, String nickName, boolean isSetGender) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CHANGE_GENDER);
        intent.putExtra("nickname", nickName);
        intent.putExtra("issetgender", isSetGender);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startChangePassword(Activity activity, String oldPassword) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CHANGE_PASSWORD);
        intent.putExtra("oldpassword", oldPassword);
        activity.startActivity(intent);

    }
    
    public static void startChangeEmail(Activity activity, int requestCode, String oldEmail, boolean isSetEmail) {
        
        Intent intent = new Intent();
        intent.putExtra("oldemail", oldEmail);
        intent.putExtra("issetemail", isSetEmail);
        intent.setClassName(activity, ActivityNames.CHANGE_EMAIL);
        activity.startActivityForResult(intent, requestCode);

    }
    
    public static void startChangePhoneNumber(Activity activity, int requestCode, String oldPhoneNum, boolean isSetMobile) {
        startChangePhoneNumber(activity, requestCode, false, oldPhoneNum, isSetMobile);
    }
    
    /**
     * The createAccount extra is added only when it is true, so a missing extra and false look the
     * same to the target screen.
     */
    public static void startChangePhoneNumber(Activity activity, int requestCode, boolean createAccount, String oldPhoneNum, boolean isSetMobile) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CHANGE_PHONE_NUMBER);
        intent.putExtra("oldphonenum", oldPhoneNum);
        intent.putExtra("issetmobile", isSetMobile);
        if(createAccount) {
            intent.putExtra("extra.phone.createAccount", createAccount);
        }
        activity.startActivityForResult(intent, requestCode);

    }
    
    public static void startChangeResidence(Activity activity, int requestCode) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CHANGE_RESIDENCE);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Stores favourites-related state first, then clears in-memory managers, then logs out of
     * ContextManager and posts the logout notification with a null object.
     */
    public static void startLogout(Activity activity, boolean isReturnToFeed) {
        FriendManager.getInstance().storeRecentFriend();
        CategoryManager.getInstance().storePoiCategoryIndex();
        CouponManager.getInstance().store();
        CouponManager.getInstance().clear();
        

        TTXMomentsManager.getInstance().clear();
        MessageManager.getInstance().clear();
        FavPoiManager.getInstance().clear();

        // ContextManager.logout runs after the coupon, moments, message and favourite POI managers
        // are cleared and before the address book is cleared and the logout notification is
        // posted.
        ContextManager.getInstance().logout();
        AddrBookManager.getInstance().clear();
        
        TNMessageCenter.defaultMessageCenter().postNotification(
                "ttx.notification.logout", null);

        // When isReturnToFeed is true the moments screen opens afterwards, since startFeedList
        // delegates to startMoments.
        if( isReturnToFeed ){
            startFeedList(activity);
        }
    }
    
    
    
    public static void startRecord(
            final CommonActivity activity, PoiBean poi, int requestCode, int recordMenuType) {
        startRecord(activity,poi,false,requestCode,recordMenuType);
    }
    
    public static void startRecord(
            final CommonActivity activity, PoiBean poi, boolean isGotoFeedList, int recordMenuType) {
        startRecord(activity,poi,isGotoFeedList,0,recordMenuType);
    }
    
    /**
     * Opens the moment editor anchored on the given POI when there is one, or without an anchor
     * otherwise; both paths go through startMomentEdit, which logs the record event.
     */
    public static void startRecord(
            final CommonActivity activity, PoiBean poiBean, boolean isGotoFeedList, int requestCode, int recordMenuType) {
        
        if(poiBean != null) {
            Poi poi = new Poi(poiBean);
            startMomentEdit(activity, poi);
        } else {
            startMomentEdit(activity);
        }
        
    }
    
    public static void startPoiSelector(Activity activity, double lat, double lon, int requestCode) {
        
        startPoiSelector(activity, lat, lon, requestCode,0);
        
    }

    /**
     * Starts the POI selector by implicit action with the coordinates and previousFlow as extras;
     * the shorter overload passes 0 as previousFlow.
     */
    public static void startPoiSelector(Activity activity, double lat, double lon, int requestCode,int previousFlow) {
        
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.poi.selector");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.detail.poi.lat", lat);
        intent.putExtra("extra.detail.poi.lon", lon);
        intent.putExtra("extra.flow.id", previousFlow);
        activity.startActivityForResult(intent, requestCode);
        
        
    }
    
    /**
     * This variant sends only the boolean flag, no coordinates, and slides the selector in from
     * the bottom.
     */
    public static void startPoiSelector(Activity activity, boolean flag, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.poi.selector");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.coupon.local.poi", flag);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.down_to_up,R.anim.hold);
    }
    
    /**
     * Uses the explicit selector class and adds the JSON of the current POI only when one is
     * given.
     */
    public static void startPoiSelector(Activity activity, Poi poi, int requestCode) {
        Intent intent = new Intent(activity, TTXPoiSelectorActivity.class);
        if(poi != null) {
                intent.putExtra("poi_select", JsonSerializer.getInstance().toJson(poi));
        }
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startCitySearch(Activity activity, int requestCode) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.CITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startSearchCategroy(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SEARCH_CATEGROY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startPoiReport(Activity activity, Poi poi) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.POI_REPORT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.detail.poi.bean", JsonSerializer.getInstance().toJson(poi));
        activity.startActivity(intent);
    }
    
    /**
     * A URL that does not start with http, https or the ttx scheme is treated as relative and
     * prefixed with the configured website, so "/help" becomes the website address followed by
     * "/help".
     */
    public static void startWebBrowser(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ttx://")) {
            String domain = ConfigurationManager.getInstance().getServer().getWebsite();
            url = domain + url;
        }
        // TTXUriHelper.checkAddSSOToken is applied to the final URL before the ACTION_VIEW intent
        // is built, so the browser gets the URL in whatever form that helper returns.
        Uri uri = Uri.parse(TTXUriHelper.checkAddSSOToken(url));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }
    
    public static void startSystemPortalWebView(Activity activity, String orderType) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.WEBVIEW);
        intent.putExtra("orderType", orderType);
        activity.startActivity(intent);
    }
    
    public static void startWebView(Activity activity, String url, String title) {
        
        ActivityFlowUtil.startWebView(activity, url, title, false);
    }
    
    
    /**
     * Relative URLs are prefixed with the configured website as in startWebBrowser, but here the
     * ttx scheme is not exempted and no SSO token step is applied. The title and back-button flag
     * are passed as extras.
     */
    public static void startWebView(Activity activity, String url, String title,boolean needback) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            String domain = ConfigurationManager.getInstance().getServer().getWebsite();
            url = domain + url;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.WEBVIEW);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("use_back_button", needback);
        activity.startActivity(intent);
    }
    
    public static void startWebView(Activity activity, String url) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            String domain = ConfigurationManager.getInstance().getServer().getWebsite();
            url = domain + url;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.WEBVIEW);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
    
    public static void startAddFriend(Activity activity) {
        
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.friends.search.AddFriendActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    public static void startRecommendFriend(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zenvetix.ttx.module.friends.search.RecommendFriendActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Shares the configured website with a localised title and description, using the app logo as
     * a thumbnail. The logo drawable is cast to BitmapDrawable, and BitmapUtil turns its bitmap
     * into bytes for WXAPIHelper.
     */
    public static void startShareAppViaWeixin(CommonActivity activity)
    {
        String url = ConfigurationManager.getInstance().getServer().getWebsite();
        String title = activity.getString(R.string.share_app_title); 
        String desc = activity.getString(R.string.share_app_desc);
        
        Drawable d = activity.getResources().getDrawable(R.drawable.ttx_logo);
        Bitmap b = ((BitmapDrawable)d).getBitmap();
        
        byte[] thumb = BitmapUtil.bitmapToBytes(b);
        
        WXAPIHelper.getInstance().startShareViaWeixinSession(activity, url, title, desc, thumb);
    }
    
    public static void startCapturePhotoFlow(Activity activity) {
        startCapturePhotoFlow(activity, false);
    }
    
    /**
     * Results arrive with request code IMAGE_CAPTURE, so the caller's onActivityResult must check
     * that value.
     */
    public static void startCapturePhotoFlow(Activity activity, boolean isOpenFrontCamera) {
        // Only the argument order differs from startCameraCapture.
        startCameraCapture(activity, CommonActivityRequestCode.IMAGE_CAPTURE, isOpenFrontCamera);
    }
    
    public static void startCapturePhotoFlow(Activity activity, boolean isOpenFrontCamera, int requestCode) {
        startCameraCapture(activity, requestCode, isOpenFrontCamera);
    }
    
    public static void startCropPhotoFlow(Activity activity, Intent data) {
        startCropPhotoFlow(activity, data, null);
    }
    
    public static void startCropPhotoFlow(Activity activity, Intent data, String trashPhotoPath) {
        // The default crop request code is CROP_PICTURE. A null trashPhotoPath is passed through as
        // it is.
        startCropPhotoFlow(activity, data, trashPhotoPath, CommonActivityRequestCode.CROP_PICTURE);
    }
    
    /**
     * Cropping starts only when TNAppStoragePathConfig reports an SD card; otherwise a no-SD-card
     * toast is shown and nothing is launched.
     */
    public static void startCropPhotoFlow(Activity activity, Intent data, String trashPhotoPath, int requestCode) {
        boolean hasSdcard = TNAppStoragePathConfig.isSDCardExist();
        if(hasSdcard) {
            // A null result intent is allowed and becomes a null URI handed to
            // PhotoUtil.startCropPhoto.
            Uri uri = data == null ? null : data.getData();
            PhotoUtil.startCropPhoto(activity, uri, trashPhotoPath, requestCode);
        } else {
            ViewUtil.showToastMessage(activity, R.string.no_sdcard);
        }
    }

    /**
     * The resource id array is passed as an int-array extra; CLEAR_TOP and the zero animation make
     * the first-run screen appear in place.
     */
    public static void startFirstRunFlow(Activity activity, int[] resounceIds) {
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.goto.firstrun");
        intent.putExtra("extra.firstrun.res.id", resounceIds);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    
    public static void startSetGps(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);             
        activity.startActivity(intent);
    }
    
    public static void startActivityDetail(Activity activity, long messageId, long activityId, int type, String content,long time){
        Intent intent = new Intent();
        intent.putExtra("messageId", messageId);
        intent.putExtra("activityId", activityId);
        intent.putExtra("time", time);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        intent.setClassName(activity, ActivityNames.ACTIVITY_DETAIL);
        activity.startActivity(intent);
    }
    
    /**
     * Opens a map view at the given coordinates with str as the label. The label sits inside
     * parentheses in the query, so any parentheses in it are replaced by square brackets first:
     * "Cafe (East)" becomes "Cafe [East]".
     */
    public static void startMap(final Activity activity,double lat, double lon,String str){
        
        Intent intent=new Intent();
        intent.addFlags(0);
        intent.setAction(Intent.ACTION_VIEW);
        try {
        	str=str.replace("(", "[");
        	str=str.replace(")", "]");
        	intent.setData(Uri.parse("http://maps.google.com/maps?lang=zh&mrt=loc&q="+lat + ","+ lon+"("+str+")"));
    		activity.startActivity(intent);
		} catch (Exception e) {
			intent.setData(Uri.parse("http://maps.google.com/maps?lang=zh&mrt=loc&q="+lat + ","+ lon+"("+str+")"));
    		activity.startActivity(intent);		}	
        
    }
	/**
	 * Takes a Context rather than an Activity, so it can be called from non-activity code;
	 * FLAG_ACTIVITY_NEW_TASK is required by the platform when an activity is started from a
	 * non-activity context.
	 */
	public static void startUpgrade(Context context, boolean isForced, String notes, String downloadUrl) {
        Intent intent = new Intent();
        intent.putExtra("isForced", isForced);
        intent.putExtra("notes", notes);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.setClassName(context, ActivityNames.APP_UPGRADE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    
	}
	
   public static void startAddFriendFromAddressBook(Activity activity){
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.VIEW_SYNC_ADDRESS_BOOK);
        activity.startActivity(intent);    
    }
   
    public static void startRegister(Activity activity){
        startRegister(activity, null);
    }
    
    /**
     * The URI is attached only when it is non-null. The result arrives with request code
     * REQUEST_CODE_REGISTER.
     */
    public static void startRegister(Activity activity, Uri data){
        Intent intent = new Intent();
        if(data!=null)
            intent.setData(data);
        intent.setClassName(activity, ActivityNames.NEW_REGISTER_TYPE);
        activity.startActivityForResult(intent, CommonActivityRequestCode.REQUEST_CODE_REGISTER);
        activity.overridePendingTransition(R.anim.right_to_left, R.anim.hold);

    }
    
    /**
     * Signed-in status means only that ContextManager currently holds a non-null SSO token.
     */
    public static boolean isLogined(){
        return ContextManager.getInstance().getSsoToken()!= null;
    }

    public static void startBookingTicket(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.BOOKING_TICKET);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startBankList(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.BANK);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startBindPhone(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.BIND_PHONE);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startScore(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SCORE);
        activity.startActivity(intent);
    }
    
    public static void startScoreHelp(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SCORE_HELP);
        activity.startActivity(intent);
    }
    
    public static void startScoreRules(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SCORE_RULES);
        activity.startActivity(intent);
    }

    public static void startScoreExchange(Activity activity, String exchangeBy) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SCORE_EXCHANGE);
        intent.putExtra("exchangeBy", exchangeBy);
        activity.startActivity(intent);
    }

    public static void startScoreExchangeDetail(Activity activity, CoinsRuleBean json, String score, String coin, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.SCORE_EXCHANGE_DETAIL);
        intent.putExtra("coinsRuleJson", JsonSerializer.getInstance().toJson(json));
        intent.putExtra("score", score);
        intent.putExtra("coin", coin);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startScoreRulesWays(Activity activity, String ways, String description) {
    	Intent intent = new Intent();
    	intent.setClassName(activity, ActivityNames.SCORE_RULES_WAYS);
    	intent.putExtra("name", ways);
    	intent.putExtra("discription", description);
    	activity.startActivity(intent);
    	
    }
    /**
     * The phone, coins rule id and exchange id are passed as extras, and the result comes back
     * under requestCode.
     */
    public static void startScorePost(Activity activity, String phone, long coinsRuleId, long exchangeId, int requestCode) {
    	Intent intent = new Intent();
    	intent.setClassName(activity, ActivityNames.SCORE_POST);
    	intent.putExtra("phone", phone);
    	intent.putExtra("coinsRuleId", coinsRuleId);
    	intent.putExtra("exchangeId", exchangeId);
    	activity.startActivityForResult(intent, requestCode);
    	
    }
    
    
    
    public static void startRecentBrowse(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.RECENT_BROWSE);
        activity.startActivity(intent);
    }
    
    public static void startMyMessage(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    
    public static void startMyRemindMessage(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, TTXMyRemindMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    /**
     * A "tel:" prefix is added unless the string already has one, so "12345" becomes "tel:12345".
     * ACTION_CALL places the call directly rather than opening the dialer, which the platform
     * allows only with the call permission granted.
     */
    public static void startPhoneCall(Activity activity, String phone) {
        String url = phone.startsWith("tel:") ? phone : "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startFavorite(Activity activity) {
        startFavorite(activity, false);
    }
    
    /**
     * Opens the favourites screen with CLEAR_TOP; the boolean asks it to show the coupon tab.
     */
    public static void startFavorite(Activity activity, boolean isCouponTabSelect) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FAVORITE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showCouponTab", isCouponTabSelect);
        activity.startActivity(intent);
    }

    /**
     * This overload targets another user's favourites by id instead of picking a tab.
     */
    public static void startFavorite(Activity activity, long userId) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.FAVORITE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query_fav_by_userId", userId);
        activity.startActivity(intent);
    }

    public static void startUsedCoupon(Activity activity) {
        Intent intent = new Intent(activity, TTXUsedCouponActivity.class);
        activity.startActivity(intent);
    }

    public static void startWifiScan(Activity activity,Poi poi) {
        Intent intent=new Intent();
        intent.setClass(activity.getApplicationContext(), WifiScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.common.poi", JsonSerializer.getInstance().toJson(poi));
        activity.startActivity(intent);
    }
    public static void startInvited(Activity activity) {
        Intent i = new Intent(activity.getApplicationContext(), TTXFriendInviteActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);               
    }
       /**
        * The result argument is used as the request code; the user is serialised to JSON for the
        * permission screen.
        */
       public static void startUserPermissionSettting(Activity activity, UserInfoBean user, int result) {
        Intent i = new Intent(activity, TTXUserPermissionActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("result.user.infostring", JsonSerializer.getInstance().toJson(user));
        activity.startActivityForResult(i,result);

    }
	
	public static void startHotspotList(Activity activity, String cityCode) {
	    Intent intent = new Intent();
        intent.setClass(activity, HotspotListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cityCode", cityCode);
        activity.startActivity(intent);
	}
	
	/**
	 * Passes only the id and title with needRequest set to true, so the detail screen must load
	 * the hotspot itself.
	 */
	public static void startHotspotDetail(Activity activity, long hotspotId, String hotspotTitle) {
	    ClientLogger.logEvent("EVENT_HOTSPOT_SHOW_DETAIL", activity, "hotspot_id", String.valueOf(hotspotId));
	    
	    Intent intent = new Intent();
        intent.setClass(activity, HotspotDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("needRequest", true);
        intent.putExtra("id", hotspotId);
        intent.putExtra("title", hotspotTitle);
        activity.startActivity(intent);
	}
	
	/**
	 * Logs the event, then refuses inactive hotspots with a toast. Active ones are stored in
	 * HotspotManager as the current bean and opened with needRequest set to false, so the detail
	 * screen reads the stored bean instead of loading it.
	 */
	public static void startHotspotDetail(Activity activity, HotspotBean hotspotBean) {
	    ClientLogger.logEvent("EVENT_HOTSPOT_SHOW_DETAIL", activity, "hotspot_id", String.valueOf(hotspotBean.getId()));
	    
	    if(!hotspotBean.isActive()) {
	        ViewUtil.showToastMessage(activity, R.string.hotspot_not_exist);
	    } else {
	        
    	    Intent intent = new Intent();
            intent.setClass(activity, HotspotDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("needRequest", false);
            HotspotManager.getInstance().setCurrentHotspotBean(hotspotBean);
            activity.startActivity(intent);
	    }
	}
	
	public static void startMomentEdit(Activity activity) {
	    startMomentEdit(activity, null);
	}
	
	/**
	 * Every moment edit launch logs the record event first; the anchor POI is serialised only when
	 * given.
	 */
	public static void startMomentEdit(Activity activity, Poi anchorPoi) {

        ClientLogger.logEvent("EVENT_RECORD", activity);
        
        Intent intent = new Intent();
        intent.setClass(activity, MomentEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(anchorPoi != null) {
            intent.putExtra("anchorPoi", JsonSerializer.getInstance().toJson(anchorPoi));
        }
        activity.startActivity(intent);
	}
	
	public static void startMoments(Activity activity) {
	    Intent intent = new Intent();
        intent.setClass(activity, MomentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
	}
	
	public static void startProfileMoments(Activity activity, UserInfoBean userInfoBean) {
	    Intent intent = new Intent();
        intent.setClass(activity, ProfileMomentsActivity.class);
        if(userInfoBean != null) {
            intent.putExtra("userInfo", JsonSerializer.getInstance().toJson(userInfoBean));
        }
        activity.startActivity(intent);
	}
	
	/**
	 * Chooses between the moments list and the profile screen for the tapped user. The friend
	 * check comes first, so the relationship type is set to 1 for a friend and to 7 only when the
	 * user is not a friend but is the current user.
	 */
	public static void startUserProfileOrMoments(Activity activity, UserInfoBean userInfoBean) {
	    
	    ClientLogger.logEvent("EVENT_MOMENT_CLICK_USER_ICON", activity);
	    
	    boolean isFriend = FriendManager.getInstance().isMyFriend(userInfoBean.getUserId());
	    boolean isMyself = ContextManager.getInstance().getCurrentUserId() == userInfoBean.getUserId();
	    if(isFriend) {
	        userInfoBean.setRelationShipType(1);
	    } else if(isMyself) {
	        userInfoBean.setRelationShipType(7);
	    }
	    
	    // Friends and the current user go to ProfileMomentsActivity with the updated bean; anyone
	    // else goes to the profile screen through startProfileFeed.
	    if(isFriend || isMyself) {
	        startProfileMoments(activity, userInfoBean);
	    } else {
	        startProfileFeed(activity, userInfoBean);
	    }
	    
	}
	
	/**
	 * Opened only through startProfileMomentDetail; the photo detail screen gets no extras and
	 * relies on TTXMomentsManager state.
	 */
	private static void startProfileMomentPhotoDetail(Activity activity, int requestCode) {
	    Intent intent = new Intent();
	    intent.setClass(activity, PhotoMomentDetailActivity.class);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startProfileMomentTextDetail(Activity activity, int requestCode) {
	    Intent intent = new Intent();
        intent.setClass(activity, TextMomentDetailActivity.class);
        activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Same as the two-argument variant plus the feed id extra for the text detail screen.
	 */
	public static void startProfileMomentTextDetail(Activity activity, int requestCode, long feedId) {
        Intent intent = new Intent();
        intent.setClass(activity, TextMomentDetailActivity.class);
        intent.putExtra("feedId", feedId);
        activity.startActivityForResult(intent, requestCode);
    }
	
	/**
	 * Looks at the combined moments item at the current index in TTXMomentsManager and opens the
	 * photo detail screen when it has photos, otherwise the text detail screen.
	 */
	public static void startProfileMomentDetail(Activity activity, int requestCode) {
	    boolean hasPhoto = false;
	    List<?> dataList = TTXMomentsManager.getInstance().getCombinedMoments();
	    int currentPosition = TTXMomentsManager.getInstance().getIndexOfCombinedMoments();
	    // Nothing is opened when the list is null or the stored index is not below the list size.
	    if(dataList != null && currentPosition < dataList.size()) {
	        Object scrollTargetData = dataList.get(currentPosition);
	        if(scrollTargetData instanceof FeedRecord) {
	            FeedRecord record = (FeedRecord)scrollTargetData;
	            String feedType = record.getFeed().getFeedBean().getType();
	            // Feed records of type "2" or "6" always go to the text detail screen, even if
	            // they carry photos; other feed records need at least one photo URL.
	            if("2".equals(feedType) || "6".equals(feedType)) {
	                hasPhoto = false;
	            } else {
	                List<String> photos = record.getFeed().getFeedBean().getPhotos();
	                if(photos != null && photos.size() > 0) {
	                    hasPhoto = true;
	                } else {
	                    hasPhoto = false;
	                }
	            }
	        } else if(scrollTargetData instanceof TTXLocalMoment){
	            TTXLocalMoment localMoment = (TTXLocalMoment)scrollTargetData;
	            ArrayList<TTXLocalMomentImage> imageList = localMoment.getImageList();
	            if(imageList != null && imageList.size() > 0) {
	                hasPhoto = true;
	            } else {
	                hasPhoto = false;
	            }
            }
	        
	        if(hasPhoto) {
	            startProfileMomentPhotoDetail(activity, requestCode);
	        } else {
	            startProfileMomentTextDetail(activity, requestCode);
	        }
	    }
	}
	
	
    /**
     * Defaults isTitleShown to false.
     */
    public static void startImageGallery(Activity activity, int requestCode, List<String> imageIdList, int initialSelectedPosition) {
	    ActivityFlowUtil.startImageGallery(activity, requestCode, imageIdList, initialSelectedPosition, false);
	}
	
	public static void startImageGallery(Activity activity, int requestCode, List<String> imageIdList, int initialSelectedPosition, boolean isTitleShown) {
	    
	    // A null or empty list returns without launching anything, so the gallery never starts
	    // with no images.
	    if(imageIdList == null || imageIdList.size() == 0) {
	        return;
	    }
	    
	    // The start position is clamped into the list range: with 3 images a position of 5 becomes
	    // 2, and a position of -1 becomes 0.
	    if(initialSelectedPosition >= imageIdList.size()) {
            initialSelectedPosition = imageIdList.size() - 1;
        }
        
        if(initialSelectedPosition < 0) {
            initialSelectedPosition = 0;
        }
        
        Intent intent = new Intent();
        intent.setClass(activity, ImageGalleryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The list is copied into a String array because the intent extra is stored as a string
        // array, not as a List.
        String[] imageIdArray = new String[imageIdList.size()];
        intent.putExtra("imageIdList", imageIdList.toArray(imageIdArray));
        intent.putExtra("initialPosition", initialSelectedPosition);
        intent.putExtra("is_title_shown", isTitleShown);
        activity.startActivityForResult(intent, requestCode);
        
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public static void startToolBank(Activity activity) {
	    
	    Intent intent = new Intent(activity, TTXNearbyATMActivity.class);
	    activity.startActivity(intent);
	    
	}
	
    /**
     * The tool screens share one activity and differ only in the type string extra, which that
     * screen interprets.
     */
    public static void startToolToilet(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOOLS_POI);
        intent.putExtra("type", "toilet");
        activity.startActivity(intent);
    }
    
    public static void startToolTransit(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOOLS_POI);
        intent.putExtra("type", "arroundMasstransit");
        activity.startActivity(intent);
    }
    
    public static void startToolExpressShop(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOOLS_POI);
        intent.putExtra("type", "arroundExpressShop");
        activity.startActivity(intent);
    }
    
    public static void startToolWiFi(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOOLS_POI);
        intent.putExtra("type", "arroundWifi");
        activity.startActivity(intent);
    }
    
    public static void startToolGasStation(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOOLS_POI);
        intent.putExtra("type", "arroundGasStation");
        activity.startActivity(intent);
    }
    
    public static void startToolPharmacy(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, ActivityNames.TOOLS_POI);
        intent.putExtra("type", "arroundPharmacy");
        activity.startActivity(intent);
    }
    
    /**
     * The other user's id is passed as the receiver extra for the chat screen.
     */
    public static void startChatActivity(Activity activity, long userId){
	 	Intent intent = new Intent(activity, TTXImChatActivity.class);
            intent.putExtra("extra.talk.receiver", userId);
	    activity.startActivity(intent);	
	}
    /**
     * CLEAR_TOP returns to an existing chat history list if one is already in the task, closing
     * screens above it.
     */
    public static void startChatHistoryLIstActivity(Activity activity){
	 	Intent intent = new Intent(activity, TTXImHistoryChatListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    activity.startActivity(intent);	
	}
    
}
