/*
 * Provides static UI helpers for the app's screens. They wire the shared bottom tab bar and the
 * back and home buttons, fill list rows and grid tiles for places, coupons and feeds from data
 * beans, run scale, slide and fade animations, and show custom toasts, a voice dialog and a
 * friend-request dialog. Many methods find views by resource id in a passed Activity or View, so
 * the caller's layout must contain those ids. The distance and category drop-downs share one
 * transparent backdrop layout. Opening one disables the bottom bar through
 * setMainBottomMenuEnable, except for the search type, and endPopMenuAnimation hides both views
 * and enables the bar again, so a drop-down must be closed through it, directly or via
 * destroyPopMenu. The only mutable static state is the slideContainer array, which
 * initSlideIndicator refills.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CategoryListViewAdapter;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.CommonPopMenuItem;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.common.FeedListCache;
import com.zenvetix.ttx.module.common.FeedViewRecord;
import com.zenvetix.ttx.module.common.IDistanceItemSelectedHandler;
import com.zenvetix.ttx.module.common.VoiceSearchCallback;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryManager;
import com.zenvetix.ttx.module.surrounding.SurroundingActivity;
import com.zenvetix.ttx.module.upgrade.UpgradeManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.ui.RecordFanMenu;
import com.zenvetix.ttx.ui.RoundBgImageView;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedCommentBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses unchecked and raw-type warnings, which come from reading raw Map extras with get and
 * casting the values to String.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ViewUtil {
    // Type keys for constructCategoryListView and startPopMenuAnimation. The one-list type hides
    // the second ListView and wraps the height. The two-list type uses the popup_list_height
    // dimension. The search variant fills the parent and opens without the animation.
    public static final String POP_MENU_TYPE_TWO_LIST_SEARCH = "twoListview_search";
    public static final String POP_MENU_TYPE_ONE_LIST = "oneListview";
    public static final String POP_MENU_TYPE_TWO_LIST = "twoListview";

    // Duration in milliseconds of the translate animations built by both startSlideAnimation
    // variants.
    private static final int SLIDING_ANIMATION_DURATION = 150;

    // Holds the ten page-indicator containers found by initSlideIndicator. The array is static, so
    // it keeps the views of the last activity that called it until the next call replaces them.
    private static LinearLayout slideContainer[] = new LinearLayout[10];

    // The constructor is private because every member is static and the class is never
    // instantiated.
    private ViewUtil() {
    }

    /**
     * In the bottom menu bar, set when which icon is highlighted.
     * 
     * @param activity
     *            In which view you want to highlight the bottom menu
     */
    public static void prepareMainBottomMenu(final CommonActivity activity) {
        // Each background view carries a string tag that matches its drawable. The click handlers
        // below compare the tag, not the drawable, to decide whether a tab switch is needed.
        final View bottomLineAround = activity
                .findViewById(R.id.around_view);
        final View bottomLineSociety = activity
                .findViewById(R.id.society_view);
        // Only the surrounding screen gets a focused tab. Any other activity shows both tabs
        // unfocused, so a tap on either one navigates.
        if (activity instanceof SurroundingActivity) {
            bottomLineAround.setBackgroundResource(R.drawable.around_focused);
            bottomLineSociety
                    .setBackgroundResource(R.drawable.society_unfocused);
            bottomLineAround.setTag("around_focused");
            bottomLineSociety.setTag("society_unfocused");
        } else {
            bottomLineAround
                    .setBackgroundResource(R.drawable.around_unfocused);
            bottomLineSociety
                    .setBackgroundResource(R.drawable.society_unfocused);
            bottomLineAround.setTag("around_unfocused");
            bottomLineSociety.setTag("society_unfocused");
        }

        View bottomMenuAround = activity.findViewById(R.id.bottom_menu_around);
        // A tap on the around tab does nothing while that tab is focused, so the surrounding
        // screen is not started again on top of itself. Otherwise the handler logs the event,
        // resets the society tab and starts the surrounding activity.
        bottomMenuAround.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("around_unfocused".equals(bottomLineAround.getTag())) {
                    ClientLogger.logEvent(
                            "EVENT_BOTTOM_MENU_AROUND", activity);
                    bottomLineSociety
                            .setBackgroundResource(R.drawable.society_unfocused);
                    bottomLineSociety.setTag("society_unfocused");
                    ActivityFlowUtil.startSurrounding(activity);
                }
            }
        });

        View bottomMenuSociety = activity
                .findViewById(R.id.bottom_menu_society);
        // Works like the around handler and acts only while the society tag reads unfocused. This
        // method never sets a focused society tag, so from any screen it prepares, a tap logs the
        // event and starts the friend feed.
        bottomMenuSociety.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("society_unfocused".equals(bottomLineSociety.getTag())) {
                    ClientLogger.logEvent(
                            "EVENT_BOTTOM_MENU_FRIEND_CIRCLE",
                            activity);
                    bottomLineAround
                            .setBackgroundResource(R.drawable.around_unfocused);
                    bottomLineAround.setTag("around_unfocused");
                    ActivityFlowUtil.startFriendFeed(activity);
                }
            }
        });
    }

    /**
     * The common poi item view
     * 
     * @param activity
     *            The view you want to put the element
     * @param poi
     *            The poi you want to show in this element.
     */
    public static void prepareCommonPoiItem(final CommonActivity activity,
            final Poi poi) {
        // Shortcut for the shared item: it is looked up by common_poi_item in the activity, and a
        // tap opens the detail screen.
        prepareCommonPoiItem(activity, null, poi, false);
    }

    // Fills a place row with its icon, name, optional address and a click handler. The method
    // returns without changes when poi is null, or when poiView is null and the activity has no
    // common_poi_item view.
    public static void prepareCommonPoiItem(final CommonActivity activity,
            View poiView, final Poi poi, final boolean isFromPoiDetail) {

        if (poi == null) {
            return;
        }

        if (poiView == null) {
            // When no view is passed, the shared item in the activity's layout is used.
            poiView = activity.findViewById(R.id.common_poi_item);
        }

        if (poiView == null) {
            return;
        }

        // The icon is set either by color or by the drawable named in the
        // poi extra.
        View image = poiView.findViewById(R.id.poi_icon);
        if (image != null) {
            // The first method, set icon by color.
            if (image instanceof RoundBgImageView) {
                RoundBgImageView roundBgImageView = ((RoundBgImageView) image);
                // RoundBgImageView gets a coloured round background and the named icon from
                // setupPoiColorIcon.
                setupPoiColorIcon(activity, roundBgImageView, poi.getPoiBean()
                        .getExtra());
            } else if (image instanceof ImageView) {
                ImageView imageView = (ImageView) image;
                String icon = poi.getPoiBean().getExtra() == null ? null
                        : (String) poi.getPoiBean().getExtra().get("icon");
                if (icon == null) {
                    imageView.setImageResource(R.drawable.poi_cat_default);
                }else{
                    Uri uri = Uri
                            .parse("android.resource://com.zenvetix.ttx/drawable/"
                                    + icon);
                    imageView.setImageURI(uri);
                }
            }
        }

        TextView poiNameView = (TextView) poiView
                .findViewById(R.id.common_poi_name);
        // poiNameView is used without a null check, so the layout must contain common_poi_name.
        // The address view is optional.
        poiNameView.setText(poi.getPoiBean().getName());

        TextView poiAddressView = (TextView) poiView
                .findViewById(R.id.common_poi_address);
        if (poiAddressView != null) {
            poiAddressView.setText(poi.getAddress());
        }

        // Inside the detail screen, a tap on the row goes back instead of opening a second copy of
        // the same detail screen.
        poiView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFromPoiDetail) {
                    activity.onBackPressed();
                } else {
                    ActivityFlowUtil.startPoiDetail(activity, poi.getPoiBean());
                }
            }
        });
        
        // The multi-coupon marker is hidden on every fill, so a view filled again for another
        // place does not keep it.
        View multiCouponFlag = poiView.findViewById(R.id.multicoupon_layout);
        if(multiCouponFlag != null) {
            multiCouponFlag.setVisibility(View.GONE);
        }
        
    }

    /**
     * The common event of back button and home button. Put this function to each
     * activity. At that moment, don't forget to put the two buttons.
     * 
     * @param activity
     *            The view the back button and home button combined.
     */
    public static void prepareCommonStuff(final Activity activity) {
        // Prepare back layout
        View backView = activity.findViewById(R.id.common_back);
        // Back only finishes the activity. Missing views are skipped, so layouts without these
        // buttons can still call this method.
        if (backView != null) {
            backView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }

        // Prepare home layout
        View homeView = activity.findViewById(R.id.common_home);
        if (homeView != null) {
            // Home logs the current activity's simple class name as page_name, starts the home
            // screen, then finishes this activity so it leaves the back stack.
            homeView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClientLogger.logEvent(
                            "EVENT_NAV_HOME_CLICK", activity,
                            "page_name", activity.getClass().getSimpleName());
                    ActivityFlowUtil.startHome(activity);
                    activity.finish();
                }
            });
        }

    }

    // The new CommonPopupMenu is not stored. This form passes isSequence false and no dismiss
    // listener.
    public static void startPopupMenu(final Activity activity, View v,
            CommonPopupMenu.ICommonPopupMenuHandler handler) {
        startPopupMenu(activity, v, handler, null);
    }

    // The caller chooses isSequence. No dismiss listener is passed.
    public static void startPopupMenu(final Activity activity, View v,
            boolean isSequence, CommonPopupMenu.ICommonPopupMenuHandler handler) {
        new CommonPopupMenu(activity, v, isSequence, handler, null);
    }

    // Full form that takes a dismiss listener, with isSequence false.
    public static void startPopupMenu(final Activity activity, View v,
            CommonPopupMenu.ICommonPopupMenuHandler handler,
            CommonPopupMenu.IDismissListener dismissListener) {
        new CommonPopupMenu(activity, v, false, handler, dismissListener);
    }

    /**
     * Scale animation indicator for view.
     * 
     * @param activity
     *            The view's instance
     * @param view
     *            The view you want to apply the animation.
     */
    public static void startScaleAnimation(final Activity activity,
            final ImageView view) {
        // Plain pulse: resId 0 means nothing is swapped when the view returns to normal size.
        startScaleAnimation(activity, view, 0, null, null);
    }

    // Scales the image up, then scales it back when that ends. The new image and the white text
    // are applied only after the reverse scale finishes, and only when resId is not 0. Fill-after
    // holds the enlarged state between the two animations, so the view does not snap back to
    // normal size before the reverse starts.
    public static void startScaleAnimation(final Activity activity,
            final ImageView view, final int resId, final TextView textview,
            final String text) {
        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.scale_to_big);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animationReverse = AnimationUtils.loadAnimation(
                        activity, R.anim.scale_to_normal);
                animationReverse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // textview is optional. Without it, only the image changes.
                        if (resId != 0) {
                            view.setImageResource(resId);
                            if (textview != null) {
                                textview.setTextColor(activity.getResources()
                                        .getColor(R.color.style_white));
                                textview.setText(text);
                            }
                        }
                    }
                });
                view.startAnimation(animationReverse);
            }
        });
        view.startAnimation(animation);
    }

    // Shrinking form of the pulse. resId 0 skips the swap.
    public static void startShrinkAnimation(final Activity activity,
            final ImageView view) {
        startShrinkAnimation(activity, view, 0, null, null);
    }

    // Shrinks the view, then restores its size. Unlike startScaleAnimation, the image and the text
    // (in the top_bg colour) are swapped when the shrink starts, so the change happens while the
    // view is small.
    public static void startShrinkAnimation(final Activity activity,
            final ImageView view, final int resId, final TextView textview,
            final String text) {
        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.scale_normal_to_small);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (resId != 0) {
                    view.setImageResource(resId);
                    if (textview != null) {
                        textview.setTextColor(activity.getResources()
                                .getColor(R.color.top_bg));
                        textview.setText(text);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animationReverse = AnimationUtils.loadAnimation(
                        activity, R.anim.scale_small_to_normal);
                animationReverse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                view.startAnimation(animationReverse);
            }
        });
        view.startAnimation(animation);
    }

    // Slides slidingView sideways from under lastFocusedView to under currentFocusedView, using
    // the difference between left screen edges. Example: sliding view at x=0, last at 100 and
    // current at 200 give a translate from 100 to 200, relative to the sliding view's layout
    // position. The Y offset is 0 throughout.
    public static void startSlideAnimation(View lastFocusedView,
            View currentFocusedView, View slidingView,
            Animation.AnimationListener listener) {
        int[] slidingViewXY = new int[2];
        slidingView.getLocationOnScreen(slidingViewXY);

        int[] lastFocusedViewXY = new int[2];
        lastFocusedView.getLocationOnScreen(lastFocusedViewXY);

        int[] currentFocusedViewXY = new int[2];
        currentFocusedView.getLocationOnScreen(currentFocusedViewXY);

        // When both tab views report screen position (0,0), no animation is started and the
        // listener is never called.
        if (lastFocusedViewXY[0] != 0 || lastFocusedViewXY[1] != 0
                || currentFocusedViewXY[0] != 0 || currentFocusedViewXY[1] != 0) {
            TranslateAnimation slideAnimation = new TranslateAnimation(
                    lastFocusedViewXY[0] - slidingViewXY[0],
                    currentFocusedViewXY[0] - slidingViewXY[0], 0, 0);
            slideAnimation.setDuration(SLIDING_ANIMATION_DURATION);
            slideAnimation.setFillEnabled(true);
            // Fill-after keeps slidingView at the target offset, because a TranslateAnimation does
            // not move the view's real layout position.
            slideAnimation.setFillAfter(true);
            slideAnimation.setAnimationListener(listener);
            slidingView.startAnimation(slideAnimation);
        }
    }

    // Same slide, but aligned on centres: each x is the screen left plus the centre of the view's
    // locally visible rect. Example: a last tab at 100 with visible width 80 gives 140, and a
    // sliding view at 0 with width 40 gives 20, so the translate starts at 120. The zero check
    // still uses the raw left and top positions.
    public static void startSlideAnimation24(View lastFocusedView,
            View currentFocusedView, View slidingView,
            Animation.AnimationListener listener) {
        int[] slidingViewXY = new int[2];
        slidingView.getLocationOnScreen(slidingViewXY);
        Rect slidingRect = new Rect();
        slidingView.getLocalVisibleRect(slidingRect);
        int slidingViewX = slidingViewXY[0] + slidingRect.centerX();

        int[] lastFocusedViewXY = new int[2];
        lastFocusedView.getLocationOnScreen(lastFocusedViewXY);
        Rect lastFocusedRect = new Rect();
        lastFocusedView.getLocalVisibleRect(lastFocusedRect);
        int lastFocusedViewX = lastFocusedViewXY[0] + lastFocusedRect.centerX();

        int[] currentFocusedViewXY = new int[2];
        currentFocusedView.getLocationOnScreen(currentFocusedViewXY);
        Rect currentFocusedRect = new Rect();
        currentFocusedView.getLocalVisibleRect(currentFocusedRect);
        int currentFocusedViewX = currentFocusedViewXY[0]
                + currentFocusedRect.centerX();

        if (lastFocusedViewXY[0] != 0 || lastFocusedViewXY[1] != 0
                || currentFocusedViewXY[0] != 0 || currentFocusedViewXY[1] != 0) {
            TranslateAnimation slideAnimation = new TranslateAnimation(
                    lastFocusedViewX - slidingViewX, currentFocusedViewX
                            - slidingViewX, 0, 0);
            slideAnimation.setDuration(SLIDING_ANIMATION_DURATION);
            slideAnimation.setFillEnabled(true);
            slideAnimation.setFillAfter(true);
            slideAnimation.setAnimationListener(listener);
            slidingView.startAnimation(slideAnimation);
        }
    }

    // Finds the ten indicator containers, stores them in slideContainer, shows the first num and
    // hides the rest. num of 0 or less hides all ten, and 10 or more shows all ten. Each container
    // is used unchecked, so all ten ids must exist in the layout.
    public static void initSlideIndicator(CommonActivity activity, int num) {
        View indicators[] = new View[10];
        slideContainer[0] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_1);
        slideContainer[1] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_2);
        slideContainer[2] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_3);
        slideContainer[3] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_4);
        slideContainer[4] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_5);
        slideContainer[5] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_6);
        slideContainer[6] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_7);
        slideContainer[7] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_8);
        slideContainer[8] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_9);
        slideContainer[9] = (LinearLayout) activity
                .findViewById(R.id.slide_indicator_container_10);

        indicators[0] = activity.findViewById(R.id.slide_indicator_1);
        indicators[1] = activity.findViewById(R.id.slide_indicator_2);
        indicators[2] = activity.findViewById(R.id.slide_indicator_3);
        indicators[3] = activity.findViewById(R.id.slide_indicator_4);
        indicators[4] = activity.findViewById(R.id.slide_indicator_5);
        indicators[5] = activity.findViewById(R.id.slide_indicator_6);
        indicators[6] = activity.findViewById(R.id.slide_indicator_7);
        indicators[7] = activity.findViewById(R.id.slide_indicator_8);
        indicators[8] = activity.findViewById(R.id.slide_indicator_9);
        indicators[9] = activity.findViewById(R.id.slide_indicator_10);

        for (int i = 0; i < 10; i++) {
            if (i < num) {
                slideContainer[i].setVisibility(View.VISIBLE);
            } else {
                slideContainer[i].setVisibility(View.GONE);
            }
        }
    }

    // Uses round_dark_bg for the current page and round_light_bg for the others.
    public static void showSlideIndicator(Activity activity, int index) {
        showSlideIndicator(activity, index, R.drawable.round_dark_bg,
                R.drawable.round_light_bg);
    }

    // Highlights one of ten page dots. index is clamped to 0..9, so 12 highlights the tenth dot
    // and -3 the first. Missing dots are skipped, and any animation on an unfocused dot is
    // cleared.
    public static void showSlideIndicator(Activity activity, int index,
            int focusedBgRes, int unfocusBgRes) {
        View indicators[] = {
                activity.findViewById(R.id.slide_indicator_1),
                activity.findViewById(R.id.slide_indicator_2),
                activity.findViewById(R.id.slide_indicator_3),
                activity.findViewById(R.id.slide_indicator_4),
                activity.findViewById(R.id.slide_indicator_5),
                activity.findViewById(R.id.slide_indicator_6),
                activity.findViewById(R.id.slide_indicator_7),
                activity.findViewById(R.id.slide_indicator_8),
                activity.findViewById(R.id.slide_indicator_9),
                activity.findViewById(R.id.slide_indicator_10) };
        if (index < 0) {
            index = 0;
        } else if (index > 9) {
            index = 9;
        }
        for (int i = 0; i < indicators.length; i++) {
            if (indicators[i] != null) {
                if (i == index) {
                    indicators[i].setBackgroundResource(focusedBgRes);
                } else {
                    indicators[i].setBackgroundResource(unfocusBgRes);
                    indicators[i].clearAnimation();
                }
            }
        }
    }

    // Passes number 0, which hides the coupon_no label.
    public static void constructCouponItem(CouponBean couponBean,
            Coupon.CommonCouponData couponData, View infoViewCoupon,
            Activity activity, PoiBean poiBean, boolean isShowImage) {
        constructCouponItem(0, couponBean, couponData, infoViewCoupon, activity, poiBean, isShowImage);
    }
    
    // Fills a coupon row from the bean. The title, highlight and image-title views are hidden
    // first, then one is revealed by type. IMAGE shows the image title. Otherwise a non-empty
    // highlight from couponData shows the highlight views. Otherwise the plain title shows a place
    // name, from poiBean or else from the coupon's own place. Optional views are null-checked, but
    // coupon_time is not, so it must exist.
    public static void constructCouponItem(int no, CouponBean couponBean,
            Coupon.CommonCouponData couponData, View infoViewCoupon,
            Activity activity, PoiBean poiBean, boolean isShowImage) {

        TextView couponNewTitle = (TextView) infoViewCoupon
                .findViewById(R.id.coupon_new_title);
        if (couponNewTitle != null) {
            couponNewTitle.setText(couponBean.getTitle());
        }

        // couponData may be null, which counts as having no highlight.
        String hightlight = null;
        if (couponData != null) {
            hightlight = couponData.getHighlight();
        }
        TextView couponTitle = (TextView) infoViewCoupon
                .findViewById(R.id.coupon_title);
        if (couponTitle != null) {
            couponTitle.setVisibility(View.GONE);
        }
        TextView couponImageTitle = (TextView) infoViewCoupon
                .findViewById(R.id.coupon_image_title);
        if (couponImageTitle != null) {
            couponImageTitle.setVisibility(View.GONE);
        }
        View couponHighlight = infoViewCoupon
                .findViewById(R.id.coupon_highlight);
        if (couponHighlight != null) {
            couponHighlight.setVisibility(View.GONE);
        }

        String type = couponBean.getType();
        // The credit card icon is shown for credit card coupons and hidden for all others.
        View creditcardIconView = infoViewCoupon
                .findViewById(R.id.creditcard_icon);
        if (creditcardIconView != null) {
            creditcardIconView.setVisibility("CREDITCARD".equals(type)
                    ? View.VISIBLE : View.GONE);
        }
        // The type decides which single title view ends up visible, since all three were hidden
        // above.
        if ("IMAGE".equals(type)) {
            if (couponImageTitle != null) {
                couponImageTitle.setVisibility(View.VISIBLE);
                couponImageTitle.setText(couponBean.getTitle());
            }
        } else if (hightlight != null && hightlight.length() > 0) {
            if (couponHighlight != null) {
                couponHighlight.setVisibility(View.VISIBLE);
            }
            if (couponTitle != null) {
                couponTitle.setVisibility(View.VISIBLE);
                couponTitle.setText(hightlight);
            }
        } else {
            if (couponTitle != null) {
                couponTitle.setVisibility(View.VISIBLE);
                if (poiBean != null) {
                    couponTitle.setText(poiBean.getName());
                } else {
                    // When neither poiBean nor the coupon's own place is found, the title is shown
                    // but keeps its earlier text.
                    PoiBean couponPoi = couponBean.findPoi();
                    if (couponPoi != null) {
                        couponTitle.setText(couponPoi.getName());
                    }
                }
            }

        }
        TextView couponTime = (TextView) infoViewCoupon
                .findViewById(R.id.coupon_time);
        // The validity period is shown as two short time descriptions from
        // TextUtil.getShortTimeDesc, joined by " - ".
        long beginTime = couponBean.getBeginTime();
        long endTime = couponBean.getEndTime();
        couponTime.setText(TextUtil.getShortTimeDesc(beginTime) + " - "
                + TextUtil.getShortTimeDesc(endTime));

        // The large photo prefers the coupon's feed photo, then the place's feed photo, then the
        // coupon logo id. The loading background and a transparent image are set first, so an
        // earlier image does not stay on screen while the new one loads.
        LazyLoadingImageView photLargeView = (LazyLoadingImageView) infoViewCoupon
                .findViewById(R.id.coupon_photo_large);
        if (photLargeView != null) {
            photLargeView
                    .setBackgroundResource(R.drawable.feed_coupon_loading_bg);
            photLargeView.setImageResource(R.drawable.transparent_bg);
            String photoId = couponBean.getFeedPhoto();
            if (photoId == null && poiBean != null) {
                photoId = poiBean.getFeedPhoto();
            }
            if (photoId == null) {
                photoId = couponBean.getPhotoId();
            }
            photLargeView.setImage(LazyLoadingImageView.TYPE_FEED_IMAGE,
                    photoId);
            photLargeView.register();
        }

        if (isShowImage) {
            View photoLayout = infoViewCoupon
                    .findViewById(R.id.coupon_photo_layout);
            if (photoLayout != null) {
                photoLayout.setVisibility(View.VISIBLE);
            }

            // The small logo uses the coupon's photo id when present, otherwise the place photo.
            // The drawable is cleared first.
            LazyLoadingImageView photoView = (LazyLoadingImageView) infoViewCoupon
                    .findViewById(R.id.coupon_photo);
            if (photoView != null) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageDrawable(null);
                if (couponBean.getPhotoId() != null) {
                    photoView.setImage(LazyLoadingImageView.TYPE_COUPON_LOGO,
                            couponBean.getPhotoId());
                } else if (poiBean != null) {
                    photoView.setImage(LazyLoadingImageView.TYPE_COUPON_LOGO,
                            poiBean.getPhoto());
                }
                photoView.register();
            }
        } else {
            // Without images, the photo layout is hidden. If the layout has no such wrapper, the
            // single photo view is hidden instead.
            View photoLayout = infoViewCoupon.findViewById(R.id.coupon_photo_layout);
            if (photoLayout != null) {
                photoLayout.setVisibility(View.GONE);
            } else {
                View couponPhoto = infoViewCoupon.findViewById(R.id.coupon_photo);
                if(couponPhoto != null) {
                    couponPhoto.setVisibility(View.GONE);
                }
            }
            TextView noView = (TextView) infoViewCoupon.findViewById(R.id.coupon_no);
            if(noView != null) {
                noView.setVisibility(View.GONE);
            }
        }

        // The number label is decided last and overrides the branch above. A no of 1..9 is
        // zero-padded, so 3 shows "03". 10 and above print as they are. 0 or a negative value
        // hides the label.
        TextView noView = (TextView) infoViewCoupon.findViewById(R.id.coupon_no);
        if(noView != null) {
            noView.setVisibility(View.VISIBLE);
            if(no > 0) {
                if(no < 10) {
                    noView.setText("0" + no);
                }else {
                    noView.setText(String.valueOf(no));
                }
            }else {
                noView.setVisibility(View.GONE);
            }
        }
    }

    // Both setScreenTitle forms write into common_title_name_id without a null check, so the
    // activity layout must contain that id.
    public static void setScreenTitle(final Activity activity, String title) {
        TextView titleView = (TextView) activity
                .findViewById(R.id.common_title_name_id);
        titleView.setText(title);
    }

    public static void setScreenTitle(final Activity activity, int resId) {
        TextView titleView = (TextView) activity
                .findViewById(R.id.common_title_name_id);
        titleView.setText(resId);
    }

    // Both changeText forms cast the found view to TextView, so the id must name a TextView in the
    // current layout.
    public static void changeText(final Activity activity, int targetViewId,
            int resId) {
        TextView textView = (TextView) activity.findViewById(targetViewId);
        textView.setText(resId);
    }

    public static void changeText(final Activity activity, int targetViewId,
            String charStr) {
        TextView textView = (TextView) activity.findViewById(targetViewId);
        textView.setText(charStr);
    }

    // Builds the horizontal photo strip for a place. The feed list, user list, place id and count
    // are stored in the GalleryManager singleton before the thumbnails are made, so the gallery
    // started from a tap reads the same lists. An empty list leaves the strip's root visibility as
    // it was.
    public static void initImageHorizontalScrollView(
            final Activity activity, final PoiBean poiBean, List<Feed> feedList, List<UserInfo> userList) {
        if (feedList == null || poiBean == null) {
            return;
        }
        final int imageCount = feedList.size();
        if (imageCount > 0) {
            activity.findViewById(R.id.common_image_horizontal_scroll_root_layout).setVisibility(
                    View.VISIBLE);
            ViewGroup imageLayout = (ViewGroup) activity
                    .findViewById(R.id.common_image_horizontal_scroll_layout);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            GalleryManager.getInstance().setPoiId(poiBean.getId());
            GalleryManager.getInstance().setFeedList(feedList);
            GalleryManager.getInstance().setUserList(userList);
            GalleryManager.getInstance().setCount(imageCount);

            // One listener serves all thumbnails. Each image's content description holds its
            // position as text, for example "3", which is parsed back to select the fourth photo
            // before the gallery opens. Views without a description are ignored.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getContentDescription() != null) {
                        int selectedIndex = Integer.valueOf(v
                                .getContentDescription().toString());
                        GalleryManager.getInstance().setSelectedIndex(
                                selectedIndex);
                        ActivityFlowUtil.startImageGallery(activity, poiBean);
                    }
                }
            };
            // Old thumbnails are removed first, so a repeated call does not append a second set.
            imageLayout.removeAllViews();
            for (int i = 0; i < imageCount; i++) {
                // Inflated without a parent. addView then gives the item the container's default
                // layout params.
                ViewGroup imageView = (ViewGroup) inflater.inflate(
                        R.layout.common_image_horizontal_scroll_item, null,
                        false);
                LazyLoadingImageView image = (LazyLoadingImageView) imageView
                        .findViewById(R.id.poi_detail_info_image_view);
                // Each thumbnail loads the photo of the feed bean at the same position, with the
                // TYPE_COUPON image type.
                image.setImage(LazyLoadingImageView.TYPE_COUPON, feedList.get(i).getFeedBean().getPhoto());
                image.setContentDescription(String.valueOf(i));
                image.setOnClickListener(listener);
                image.register();
                imageLayout.addView(imageView);
            }
        }
    }

    // Requests focus at once. After 300 ms, scheduled through TimerUtil with a TimerTask, it asks
    // for the keyboard twice: once with showSoftInput and once by toggling with SHOW_FORCED.
    public static void showSoftKeyboard(final Context activity, final View view) {
        view.requestFocus();
        TimerUtil.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);

    }

    // Hides the keyboard for the window that the given view is attached to, with flags 0.
    public static void hideSoftKeyboard(final Context activity, final View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Rounds a vertical group of rows. With two or more children, the first row gets the
    // top-rounded background and the last the bottom-rounded one with its separator hidden. A
    // single child gets the fully rounded background. Middle rows are left unchanged. Rows whose
    // separator is changed must contain separator_line.
    public static void setupRoundBackground(ViewGroup layout) {
        int size = layout.getChildCount();
        if (size > 1) {
            layout.getChildAt(0).setBackgroundResource(
                    R.drawable.common_top_round_bg);
            View view = layout.getChildAt(size - 1);
            view.setBackgroundResource(R.drawable.common_bottom_round_bg);
            view.findViewById(R.id.separator_line).setVisibility(View.GONE);
        } else if (size == 1) {
            View view = layout.getChildAt(0);
            view.setBackgroundResource(R.drawable.common_round_bg);
            view.findViewById(R.id.separator_line).setVisibility(View.GONE);
        }
    }

    public static void constructPoiItem(boolean hasCoupon, PoiBean poiBean,
            View view, CommonActivity activity, int position, boolean isShowImage) {
        constructPoiItem(hasCoupon, poiBean, view, activity, isShowImage);
    }

    // Fills a place list row: hides the "more" view, shows or hides the photo, sets the coupon
    // marker from hasCoupon, then sets the name, label and star rating. The label comes from the
    // extra's brief_label, passed through TextUtil.replaceAll with ";" and " ".
    // poi_photo_container, poi_name and poi_label are used unchecked.
    public static void constructPoiItem(boolean hasCoupon, PoiBean poiBean,
            View view, CommonActivity activity, boolean isShowImage) {
        View moreView = view.findViewById(R.id.info_view_more);
        if(moreView != null) {
            moreView.setVisibility(View.GONE);
        }
        if (isShowImage) {
            view.findViewById(R.id.poi_photo_container).setVisibility(
                    View.VISIBLE);
            LazyLoadingImageView image = (LazyLoadingImageView) view
                    .findViewById(R.id.poi_photo);
            // The old drawable is cleared before the new key is set, so the previous place's photo
            // is not left in view.
            image.setImageDrawable(null);
            image.setImage(LazyLoadingImageView.TYPE_POI_SMALL,
                    poiBean.getPhoto());
            image.register();
        } else {
            view.findViewById(R.id.poi_photo_container).setVisibility(
                    View.GONE);
        }
        ImageView couponImage = (ImageView) view
                .findViewById(R.id.poi_coupon_image);
        if (couponImage != null) {
            if (hasCoupon) {
                couponImage.setVisibility(View.VISIBLE);
            } else {
                couponImage.setVisibility(View.GONE);
            }
        }

        TextView poiName = (TextView) view.findViewById(R.id.poi_name);
        poiName.setText(poiBean.getName());
        TextView label = (TextView) view.findViewById(R.id.poi_label);
        if (poiBean.getExtra() != null) {
            label.setText(TextUtil.replaceAll(
                    (String) poiBean.getExtra().get("brief_label"), ";", " "));
        } else {
            // With no extra, the label is made INVISIBLE rather than GONE, so it still takes its
            // space in the layout.
            label.setVisibility(View.INVISIBLE);
        }

        double rating = poiBean.getRating();
        showSmallRatingbar(view, rating);
    }

    // Colours each @mention in text. The pattern matches "@" followed by a run of ASCII letters,
    // digits, underscores or CJK ideographs (U+4E00..U+9FA5), and the run may be empty. Example:
    // "hi @tom_1, ok" marks "@tom_1" and stops at the comma.
    public static void showUserMatcher(final Activity activity,
            TextView textView, final String text, boolean isClickable) {
        SpannableString ss = new SpannableString(text);
        final String regExr = "@[a-zA-Z0-9_[\u4e00-\u9fa5]]*";
        Pattern pattern = Pattern.compile(regExr);
        Matcher matcher = pattern.matcher(text);
        final int userColor = activity.getResources().getColor(
                R.color.font_2);

        // In clickable mode each match becomes a span. On a tap it drops the "@", looks the
        // nickname up among friends and opens that profile, and an unknown name does nothing.
        // LinkMovementMethod is needed for the spans to receive taps.
        if (isClickable) {
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public void onClick(View widget) {
                        String nickname = text.subSequence(start, end)
                                .toString().substring(1).trim();
                        UserInfo userInfo = FriendManager.getInstance()
                                .findFriendByNickname(nickname);
                        if (userInfo != null) {
                            ActivityFlowUtil.startUserProfile(activity,
                                    userInfo.getUserInfoBean());
                        }
                    }

                    // Replaces the default link look with the mention colour and no underline.
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(userColor);
                        ds.setUnderlineText(false);
                    }
                };
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                ForegroundColorSpan fgColorSpan = new ForegroundColorSpan(
                        userColor);
                ss.setSpan(fgColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(ss);
    }

    // Works like showUserMatcher, but the span bounds come from index, read as consecutive start
    // and end pairs. Example: [0,4,10,15] marks text[0,4) and text[10,15). The whole span text is
    // used as the nickname, with no "@" removed, and the colour is font_1.
    public static void setupUserProfileLink(final Activity activity,
            TextView textView, final String text, Vector<Integer> index,
            boolean isClickable) {
        SpannableString ss = new SpannableString(text);
        final int userColor = activity.getResources().getColor(
                R.color.font_1);

        if (isClickable) {
            int count = index.size();
            for (int i = 0; i < count; i++) {
                final int start = index.get(i);
                // The counter moves twice per pass, once here and once in the for header, so index
                // must hold an even number of entries.
                i++;
                final int end = index.get(i);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public void onClick(View widget) {
                        String nickname = text.subSequence(start, end)
                                .toString();
                        UserInfo userInfo = FriendManager.getInstance()
                                .findFriendByNickname(nickname);
                        if (userInfo != null) {
                            ActivityFlowUtil.startUserProfile(activity,
                                    userInfo.getUserInfoBean());
                        }
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(userColor);
                        ds.setUnderlineText(false);
                    }
                };
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            int count = index.size();
            for (int i = 0; i < count; i++) {
                final int start = index.get(i);
                i++;
                final int end = index.get(i);
                ForegroundColorSpan fgColorSpan = new ForegroundColorSpan(
                        userColor);
                ss.setSpan(fgColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(ss);
    }

    // Sets a light grey fill on the round image, forced opaque by OR-ing 0xff000000 into the
    // colour, and loads the extra's icon as a drawable by name. A null extra changes nothing, and
    // a null icon keeps the current image.
    public static void setupPoiColorIcon(CommonActivity activity,
            RoundBgImageView image, Map extra) {
        if (extra != null) {
            int color = activity.getResources().getColor(
                    R.color.style_light_grey);
            image.setColor(0xff000000 | color);
            String icon = (String) extra.get("icon");
            if (icon != null) {
                Uri uri = Uri
                        .parse("android.resource://com.zenvetix.ttx/drawable/"
                                + icon);
                image.setImageURI(uri);
            }
        }
    }

    // Shows how many characters remain. With length 0 or less it shows maxLength. Otherwise it
    // shows maxLength - length, in one fixed colour while that is 0 or more and in a second colour
    // when negative. Example: max 140 and length 150 show "-10" in the second colour.
    public static void updateLengthIndicator(TextView lenIndicator,
            final int maxLength, final int length) {
        if (length > 0) {
            int commentLength = maxLength - length;
            lenIndicator.setText(String.valueOf(commentLength));
            if (commentLength >= 0) {
                lenIndicator.setTextColor(0xffa9a9a9);
            } else {
                lenIndicator.setTextColor(0xffff0000);
            }
        } else {
            lenIndicator.setText(String.valueOf(maxLength));
        }
    }

    // Returns network_error when the handset reports a connection and network_unavailable when it
    // does not, so the message tells a failed request apart from having no network.
    public static int getNetworkErrorMessageResId() {
        return HandsetUtil.getInstance().isNetworkAvailable() ? R.string.network_error
                : R.string.network_unavailable;
    }

    public static void showNetworkErrorMessage(final Activity activity) {
        showToastMessage(activity, getNetworkErrorMessageResId());
    }

    /**
     * Show a toast message with the given message string.
     * 
     * @param resId
     *            The message to show as it's in string.xml
     */
    public static void showToastMessage(final Activity activity, final int resId) {
        // Builds the toast on the UI thread, so it can be called from background threads. makeText
        // with null text gives a toast whose default view is cast to LinearLayout, and the
        // inflated common_toast_layout is added to it horizontally.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                LinearLayout layout = (LinearLayout) toast.getView();
                layout.setOrientation(LinearLayout.HORIZONTAL);
                View view = (LinearLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.common_toast_layout, null);
                TextView textView = (TextView) view
                        .findViewById(R.id.text_tip);
                textView.setText(resId);
                layout.addView(view);
                toast.show();
            }
        });
    }

    public static void showToastMessage(final Activity activity,
            final String text) {
        // Same as the resource-id form, but sets a literal string.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                LinearLayout layout = (LinearLayout) toast.getView();
                layout.setOrientation(LinearLayout.HORIZONTAL);
                View view = (LinearLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.common_toast_layout, null);
                TextView textView = (TextView) view
                        .findViewById(R.id.text_tip);
                textView.setText(text);
                layout.addView(view);
                toast.show();
            }
        });
    }

    public static void showToastMsgWithImageText(final Activity activity,
            final int resTextId, final int resImageId, final String text) {
        // Shows a centred toast with the vertical layout's image and text. A non-null text appears
        // in white in the coin_count view. A null text leaves that view at its layout default.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout layout = (LinearLayout) toast.getView();
                layout.setOrientation(LinearLayout.HORIZONTAL);
                View view = (LinearLayout) LayoutInflater
                        .from(activity)
                        .inflate(R.layout.common_toast_vertical_layout, null);
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.image_tip);
                imageView.setImageResource(resImageId);
                TextView textView = (TextView) view.findViewById(R.id.text_tip);
                textView.setText(resTextId);

                if (text != null) {
                    TextView subTextView = (TextView) view
                            .findViewById(R.id.coin_count);
                    subTextView.setText(text);
                    subTextView.setTextColor(Color.WHITE);
                    subTextView.setVisibility(View.VISIBLE);
                }

                layout.addView(view);
                toast.show();
            }
        });
    }

    public static void showToastMsgWithImage(final Activity activity,
            final int resTextId, final int resImageId, final int coinCount) {
        // Coin variant. A positive coinCount shows "+", the number, then "coins" with no spaces,
        // so 5 gives "+5coins". 0 or less hides the line.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout layout = (LinearLayout) toast.getView();
                layout.setOrientation(LinearLayout.HORIZONTAL);
                View view = (LinearLayout) LayoutInflater
                        .from(activity)
                        .inflate(R.layout.common_toast_vertical_layout, null);
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.image_tip);
                imageView.setImageResource(resImageId);
                TextView textView = (TextView) view.findViewById(R.id.text_tip);
                textView.setText(resTextId);

                TextView coinCountText = (TextView) view
                        .findViewById(R.id.coin_count);
                if (coinCount > 0) {
                    coinCountText.setVisibility(View.VISIBLE);
                    coinCountText.append("+");
                    coinCountText.append(String.valueOf(coinCount));
                    coinCountText.append("coins");
                } else {
                    coinCountText.setVisibility(View.GONE);
                }

                layout.addView(view);
                toast.show();
            }
        });
    }

    /**
     * Show a toast with an image and the coins earned from the given scores.
     * 
     * @param scores
     */
    public static void showToastMsgWithImage(final Activity activity,
            final int resTextId, final int resImageId,
            final List<ScoreRecordBean> scores) {
        // Adds up the scores of all records, with a null list counting as 0. The total is set to 0
        // unless the stored "score" preference equals the score_opened string. Example: records of
        // 2 and 3 with a matching preference show "+5" followed by score_silver_coin_text.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout layout = (LinearLayout) toast.getView();
                layout.setOrientation(LinearLayout.HORIZONTAL);
                View view = (LinearLayout) LayoutInflater
                        .from(activity)
                        .inflate(R.layout.common_toast_vertical_layout, null);
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.image_tip);
                imageView.setImageResource(resImageId);
                TextView textView = (TextView) view.findViewById(R.id.text_tip);
                textView.setText(resTextId);

                TextView coinCountText = (TextView) view
                        .findViewById(R.id.coin_count);
                int coinCount = 0;
                if (scores != null) {
                    for (int i = 0; i < scores.size(); i++) {
                        coinCount = coinCount + scores.get(i).getScore();
                    }
                }
                String str = SharePreferenceUtil.getString(
                        activity.getApplicationContext(),
                        "score");
                String strOpened = activity.getResources().getString(
                        R.string.score_opened);
                if (str == null || !str.equals(strOpened)) {
                    coinCount = 0;
                }

                if (coinCount > 0) {
                    coinCountText.setVisibility(View.VISIBLE);
                    coinCountText.append("+");
                    coinCountText.append(String.valueOf(coinCount));
                    coinCountText.append(activity.getResources().getText(
                            R.string.score_silver_coin_text));
                } else {
                    coinCountText.setVisibility(View.GONE);
                }

                layout.addView(view);
                toast.show();
            }
        });
    }

    public static void showToastMessage(final Activity activity,
            final int resId, final int imgId) {
        // Toast with an image in image_face next to the text from a string resource, in the
        // horizontal layout.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
                LinearLayout layout = (LinearLayout) toast.getView();
                layout.setOrientation(LinearLayout.HORIZONTAL);
                View view = (LinearLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.common_toast_layout, null);

                ImageView imageView = (ImageView) view
                        .findViewById(R.id.image_face);
                imageView.setImageResource(imgId);
                TextView textView = (TextView) view
                        .findViewById(R.id.text_tip);
                textView.setText(resId);

                layout.addView(view);
                toast.show();
            }
        });
    }

    // Shows the badge when UpgradeManager reports a new version and hides it otherwise. A null
    // badge is ignored.
    public static void checkNewVersionAndShowBadgeView(final View badgeView) {
        if (badgeView != null) {
            if (UpgradeManager.getInstance().isHasNewVersion()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    // Toggles the distance drop-down. If the backdrop and distance view are showing and the
    // category list is gone, it closes. Otherwise it opens the distance view, hides the category
    // list and fills the options. An array of any length other than four or five returns before
    // any view changes.
    @SuppressWarnings("deprecation")
    public static void constructDistancePopView(final Activity activity,
            final String[] distanceArray, int focusPosition,
            final IDistanceItemSelectedHandler handler) {

        // Only four or five distance options are supported
        if (distanceArray.length < 4 || distanceArray.length > 5) {
            return;
        }

        // The backdrop, category and distance views are used unchecked, so all three must exist in
        // the layout.
        View parentView = activity
                .findViewById(R.id.common_pop_view_transparentLayout);
        View categoryView = activity
                .findViewById(R.id.category_listview_layout);
        View distanceView = activity.findViewById(R.id.diatance_pop_Layout);

        // A second call while this menu is open closes it, so the same button can open and close
        // it.
        if (parentView.getVisibility() == View.VISIBLE
                && categoryView.getVisibility() == View.GONE
                && distanceView.getVisibility() == View.VISIBLE) {
            endPopMenuAnimation(activity, parentView, distanceView);
        } else {
            parentView.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);
            categoryView.setVisibility(View.GONE);

            // A tap on the transparent backdrop closes the menu.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endPopMenuAnimation(activity, parentView, distanceView);
                }
            });

            startPopMenuAnimation(activity, parentView, distanceView);

            // The arrays have five slots to match the five option rows in the layout. Only the
            // first distanceArray.length slots are filled and wired.
            ImageView[] roundImage = new ImageView[5];
            View[] eventLayout = new View[5];
            TextView[] textView = new TextView[5];

            roundImage[0] = (ImageView) activity
                    .findViewById(R.id.distance_roundimage1);
            roundImage[1] = (ImageView) activity
                    .findViewById(R.id.distance_roundimage2);
            roundImage[2] = (ImageView) activity
                    .findViewById(R.id.distance_roundimage3);
            roundImage[3] = (ImageView) activity
                    .findViewById(R.id.distance_roundimage4);
            roundImage[4] = (ImageView) activity
                    .findViewById(R.id.distance_roundimage5);

            eventLayout[0] = activity.findViewById(R.id.distance_layout1);
            eventLayout[1] = activity.findViewById(R.id.distance_layout2);
            eventLayout[2] = activity.findViewById(R.id.distance_layout3);
            eventLayout[3] = activity.findViewById(R.id.distance_layout4);
            eventLayout[4] = activity.findViewById(R.id.distance_layout5);

            textView[0] = (TextView) activity
                    .findViewById(R.id.distance_textview1);
            textView[1] = (TextView) activity
                    .findViewById(R.id.distance_textview2);
            textView[2] = (TextView) activity
                    .findViewById(R.id.distance_textview3);
            textView[3] = (TextView) activity
                    .findViewById(R.id.distance_textview4);
            textView[4] = (TextView) activity
                    .findViewById(R.id.distance_textview5);

            // distance_lineView4
            View distanceLineView4 = activity
                    .findViewById(R.id.distance_lineview4);

            // With four options, the fifth row is hidden and the fourth divider gets the plain
            // background colour. With five, the fifth row is shown and the divider gets the line
            // drawable.
            if (distanceArray.length == 4) {
                eventLayout[4].setVisibility(View.GONE);
                distanceLineView4
                        .setBackgroundColor(activity.getResources().getColor(
                                R.color.distance_background));
            } else if (distanceArray.length == 5) {
                eventLayout[4].setVisibility(View.VISIBLE);
                distanceLineView4.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.drawable.diatance_line_bg));
            }

            // The dot at focusPosition gets the focused image. A focusPosition outside 0..length-1
            // leaves every filled dot unfocused.
            for (int i = 0; i < distanceArray.length; i++) {
                if (focusPosition == i) {
                    roundImage[i].setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.distance_roundimage_focused));
                } else {
                    roundImage[i].setImageDrawable(activity
                            .getResources()
                            .getDrawable(
                                    R.drawable.diatance_point_round_bg));
                }
                textView[i].setText(distanceArray[i]);
                // A final copy of i for this pass lets each click listener know its own row.
                final int index = i;
                eventLayout[i]
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A click moves the focused dot from focusPosition to the tapped
                                // row, reports the option string to the handler and closes the
                                // menu. focusPosition is the value passed in and is not updated
                                // here, so a later opening must pass the new position.
                                if (focusPosition != index) {
                                    roundImage[index]
                                            .setImageDrawable(activity
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.distance_roundimage_focused));
                                    roundImage[focusPosition]
                                            .setImageDrawable(activity
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.diatance_point_round_bg));
                                }
                                handler.onItemSelected(distanceArray[index]);
                                endPopMenuAnimation(activity, parentView,
                                        distanceView);
                            }
                        });
            }

        }
    }

    // Sets clickNeedClose to true, so a selection closes the menu.
    public static void constructCategoryListView(final Activity activity,
            String type, final ArrayList<CommonPopMenuItem> categoryData,
            final int[] focusedIndex, final int[] itemTop,
            final CategoryListViewAdapter.ICategoryListItemSelectedHandler itemListener) {
        constructCategoryListView(activity, type, categoryData, focusedIndex, itemTop, itemListener, true);
    }

    // Sets clearPoiFocus to false, so the selected child keeps its highlight.
    public static void constructCategoryListView(final Activity activity,
            String type, final ArrayList<CommonPopMenuItem> categoryData,
            final int[] focusedIndex, final int[] itemTop,
            final CategoryListViewAdapter.ICategoryListItemSelectedHandler itemListener,
            boolean clickNeedClose) {
        constructCategoryListView(activity, type, categoryData, focusedIndex, itemTop, itemListener, clickNeedClose, false);
    }
    
    // Opens or toggles the category drop-down. focusedIndex and itemTop are two-element arrays
    // holding each list's selected index and scroll offset. They are clamped here and written back
    // on clicks, so a caller that passes the same arrays keeps the state between openings. The
    // handler gets the chosen item together with these arrays.
    @SuppressWarnings("deprecation")
    public static void constructCategoryListView(final Activity activity,
            String type, final ArrayList<CommonPopMenuItem> categoryData,
            final int[] focusedIndex, final int[] itemTop,
            final CategoryListViewAdapter.ICategoryListItemSelectedHandler itemListener,
            boolean clickNeedClose, boolean clearPoiFocus) {

        // save current item state
        final int[] finalFocusedIndex = new int[2];
        final int[] finalItemTop = new int[2];
        // The copies keep the state as it was at opening. The first list's click handler compares
        // against finalFocusedIndex[0] to restore the child selection when the user returns to the
        // parent chosen before.
        System.arraycopy(focusedIndex, 0, finalFocusedIndex, 0,
                focusedIndex.length);
        System.arraycopy(itemTop, 0, finalItemTop, 0, itemTop.length);

        if (categoryData == null || activity == null || itemListener == null
                || focusedIndex == null || itemTop == null) {
            return;
        }

        // An out-of-range first index resets to 0, so 7 with five categories selects the first. A
        // negative offset also resets to 0.
        if (focusedIndex[0] < 0 || focusedIndex[0] >= categoryData.size()) {
            focusedIndex[0] = 0;
        }
        if (itemTop[0] < 0) {
            itemTop[0] = 0;
        }

        final View parentView = activity
                .findViewById(R.id.common_pop_view_transparentLayout);
        final View categoryListviewLayout = activity
                .findViewById(R.id.category_listview_layout);
        final ListView listview1 = (ListView) activity
                .findViewById(R.id.category_listview1);
        final ListView listview2 = (ListView) activity
                .findViewById(R.id.category_listview2);
        View distanceView = activity.findViewById(R.id.diatance_pop_Layout);

        // A repeat call with the same type while its layout is showing closes the menu instead.
        // The one-list type matches when only the first list is visible, and the two-list type
        // when both are. The search type is never closed here.
        if (parentView.getVisibility() == View.VISIBLE) {
            if (POP_MENU_TYPE_ONE_LIST.equals(type)
                    && categoryListviewLayout.getVisibility() == View.VISIBLE
                    && listview1.getVisibility() == View.VISIBLE
                    && listview2.getVisibility() == View.GONE) {
                endPopMenuAnimation(activity, parentView,
                        categoryListviewLayout);
                return;
            } else if (POP_MENU_TYPE_TWO_LIST.equals(type)
                    && categoryListviewLayout.getVisibility() == View.VISIBLE
                    && listview1.getVisibility() == View.VISIBLE
                    && listview2.getVisibility() == View.VISIBLE) {
                endPopMenuAnimation(activity, parentView,
                        categoryListviewLayout);
                return;
            }
        }
        // Opening shows the backdrop and the category layout and hides the distance view, so only
        // one drop-down is visible. The animation runs after that, except for the search type.
        parentView.setVisibility(View.VISIBLE);
        categoryListviewLayout.setVisibility(View.VISIBLE);
        distanceView.setVisibility(View.GONE);
        listview1.setVisibility(View.VISIBLE);

        startPopMenuAnimation(activity, parentView, categoryListviewLayout,
                type);
        
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endPopMenuAnimation(activity, parentView,
                        categoryListviewLayout);
            }
        });

        if (POP_MENU_TYPE_ONE_LIST.equals(type)) {
            listview2.setVisibility(View.GONE);

            // A single list wraps its content in height.
            ViewGroup.LayoutParams para = categoryListviewLayout.getLayoutParams();
            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            categoryListviewLayout.setLayoutParams(para);

            final CategoryListViewAdapter adapter1 = new CategoryListViewAdapter(
                    activity, categoryData);
            adapter1.setUnfocusedBgColor(activity.getResources().getColor(
                    R.color.category_listview1_unfocused));
            adapter1.setSelectedBgColor(activity.getResources().getColor(
                    R.color.category_listview1_selected));

            listview1.setAdapter(adapter1);

            // Marks the saved index and scrolls so that row sits itemTop pixels from the top,
            // restoring the scroll from the last selection.
            adapter1.setSelectedItem(focusedIndex[0]);
            listview1.setSelectionFromTop(focusedIndex[0], itemTop[0]);

            // A selection stores the index and the row's top offset, reports the item, and closes
            // the menu only when clickNeedClose is set.
            listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item,
                        int index, long id) {
                    adapter1.setSelectedItem(index);

                    focusedIndex[0] = index;
                    itemTop[0] = item.getTop();
                    itemListener.onItemSelected(categoryData.get(index),
                            focusedIndex, itemTop);

                    if (clickNeedClose) {
                        endPopMenuAnimation(activity, parentView,
                                categoryListviewLayout);
                    }

                }
            });

        } else {// choice two list view
            listview2.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams para = categoryListviewLayout.getLayoutParams();
            // Two-list height: the fixed popup_list_height dimension, or the full parent for the
            // search type.
            if (POP_MENU_TYPE_TWO_LIST.equals(type)) {
                para.height = activity.getResources().getDimensionPixelSize(
                        R.dimen.popup_list_height);
            } else if (POP_MENU_TYPE_TWO_LIST_SEARCH.equals(type)) {
                para.height = ViewGroup.LayoutParams.FILL_PARENT;
            }
            categoryListviewLayout.setLayoutParams(para);

            // The second index resets to 0 when it is negative, when the selected parent has no
            // children, or when it is past the parent's children count. Example: a parent with 3
            // children and focusedIndex[1] of 5 gives 0.
            if (focusedIndex[1] < 0
                    || !categoryData.get(focusedIndex[0]).isHasChildren()
                    || focusedIndex[1] >= categoryData
                            .get(focusedIndex[0]).getChildren().size()) {
                focusedIndex[1] = 0;
            }
            if (itemTop[1] < 0) {
                itemTop[1] = 0;
            }

            final CategoryListViewAdapter adapter1 = new CategoryListViewAdapter(
                    activity, categoryData);
            final CategoryListViewAdapter adapter2 = new CategoryListViewAdapter(
                    activity, categoryData.get(focusedIndex[0]).getChildren());

            listview1.setAdapter(adapter1);
            listview2.setAdapter(adapter2);

            adapter1.setUnfocusedBgColor(activity.getResources().getColor(
                    R.color.category_listview1_unfocused));
            adapter1.setSelectedBgColor(activity.getResources().getColor(
                    R.color.category_listview1_selected));
            
            // clearPoiFocus makes the selected child look like the others: the same background and
            // font_2 text in both states.
            if(clearPoiFocus) {
                adapter2.setUnfocusedBgColor(activity.getResources().getColor(
                        R.color.category_listview2_unfocused));
                adapter2.setSelectedBgColor(activity.getResources().getColor(
                        R.color.category_listview2_unfocused));
                adapter2.setSelectedTextColor(activity.getResources().getColor(
                        R.color.font_2));
                adapter2.setUnfocusedTextColor(activity.getResources().getColor(
                        R.color.font_2));
            }else {
                adapter2.setUnfocusedBgColor(activity.getResources().getColor(
                        R.color.category_listview2_unfocused));
                adapter2.setSelectedBgColor(activity.getResources().getColor(
                        R.color.category_listview2_focused));
                adapter2.setSelectedTextColor(activity.getResources().getColor(
                        R.color.style_white));
                adapter2.setUnfocusedTextColor(activity.getResources().getColor(
                        R.color.font_2));
            }
            
            adapter1.setSelectedItem(focusedIndex[0]);
            adapter2.setSelectedItem(focusedIndex[1]);

            listview1.setSelectionFromTop(focusedIndex[0], itemTop[0]);
            listview2.setSelectionFromTop(focusedIndex[1], itemTop[1]);

            // First-list click. A parent without children is the choice itself: it is selected,
            // both indexes and offsets reset to 0, the handler is called, and the menu closes if
            // clickNeedClose is set. For a parent with children, only the second list's content
            // changes.
            listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View item,
                        int index, long id) {
                    if (!categoryData.get(index).isHasChildren()) {
                        adapter1.setSelectedItem(index);
                        if (clickNeedClose) {
                            endPopMenuAnimation(activity, parentView,
                                    categoryListviewLayout);
                        }
                        focusedIndex[0] = index;
                        focusedIndex[1] = 0;
                        itemTop[0] = 0;
                        itemTop[1] = 0;
                        itemListener.onItemSelected(categoryData.get(index),
                                focusedIndex, itemTop);
                    }

                    // Runs only when the tapped parent differs from the adapter's current
                    // selection. The row's top offset is saved, and the second list gets that
                    // parent's children.
                    if (index != adapter1.getSelectedItem()) {
                        itemTop[0] = item.getTop();
                        adapter2.setCategoryItemList(categoryData.get(index)
                                .getChildren());

                        adapter1.setSelectedItem(index);
                        // Returning to the parent chosen at opening restores its child selection
                        // and scroll. Any other parent shows its children with nothing focused,
                        // scrolled to the top.
                        if (index == finalFocusedIndex[0]) {
                            adapter2.setNoneFocused(false);

                            adapter2.setSelectedItem(focusedIndex[1]);
                            listview2.setSelectionFromTop(focusedIndex[1],
                                    itemTop[1]);

                            finalFocusedIndex[1] = index;
                            finalItemTop[1] = itemTop[1];
                        } else {
                            adapter2.setNoneFocused(true);

                            adapter2.setSelectedItem(0);
                            listview2.setSelectionFromTop(0, 0);
                        }
                    }
                }
            });

            // Second-list click. Stores the child index and row top, takes the parent index from
            // adapter1, and reports the child. Row 0 reports the selected parent item instead of
            // the child.
            listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View item,
                        int index, long id) {

                    adapter2.setNoneFocused(false);
                    adapter2.setSelectedItem(index);

                    if (clickNeedClose) {
                        endPopMenuAnimation(activity, parentView,
                                categoryListviewLayout);
                    }
                    focusedIndex[1] = index;
                    itemTop[1] = item.getTop();

                    focusedIndex[0] = adapter1.getSelectedItem();

                    CommonPopMenuItem cateItem = adapter2.getCategoryItemList()
                            .get(index);
                    if (index == 0) {
                        cateItem = adapter1.getCategoryItemList().get(
                                adapter1.getSelectedItem());
                    }
                    itemListener
                            .onItemSelected(cateItem, focusedIndex, itemTop);
                }
            });

        }
    }

    /**
     * Close the pop menu if it is open.
     * 
     * @return whether the pop menu was open
     */
    public static boolean destroyPopMenu(Activity activity) {
        // Returns true whenever the backdrop was visible, after starting the close animation of
        // the visible drop-down, with the category view checked before the distance view. Missing
        // views are skipped. A hidden backdrop returns false and changes nothing.
        boolean isOpenMenu = false;
        View parentView = activity.findViewById(R.id.common_pop_view_transparentLayout);
        View categoryView = activity.findViewById(R.id.category_listview_layout);
        View distanceView = activity.findViewById(R.id.diatance_pop_Layout);
        if (parentView != null 
                && parentView.getVisibility() == View.VISIBLE) {
            if (categoryView != null && categoryView.getVisibility() == View.VISIBLE) {
                endPopMenuAnimation(activity, parentView, categoryView);
            } else if (distanceView != null && distanceView.getVisibility() == View.VISIBLE) {
                endPopMenuAnimation(activity, parentView, distanceView);
            }
            isOpenMenu = true;
        }

        return isOpenMenu;
    }

    private static void startPopMenuAnimation(final Activity activity,
            final View parentView, final View childView) {
        // A null type means the animation is always played.
        startPopMenuAnimation(activity, parentView, childView, null);
    }
    private static void startPopMenuAnimation(final Activity activity,
            final View parentView, final View childView, final String type) {
        
        // Fades the backdrop in and slides the child down. When the slide ends, the bottom bar is
        // disabled so it cannot be used under the open menu. The search type gets no animation and
        // leaves the bar enabled. The activity is cast to CommonActivity in the listener, so it
        // must be one.
        if (type == null || !POP_MENU_TYPE_TWO_LIST_SEARCH.equals(type)) {
            Animation animation = AnimationUtils.loadAnimation(
                    childView.getContext(),
                    R.anim.fade_short_time);
            parentView.startAnimation(animation);
            Animation animation2 = AnimationUtils.loadAnimation(
                    childView.getContext(),
                    R.anim.pop_menu_up_to_down);
            childView.startAnimation(animation2);
    
            animation2
                    .setAnimationListener(new Animation.AnimationListener() {
    
                        public void onAnimationStart(
                                Animation animation) {
                        }
    
                        public void onAnimationRepeat(
                                Animation animation) {
                        }
    
                        public void onAnimationEnd(Animation animation) {
                            setMainBottomMenuEnable((CommonActivity) activity, false);
                        }
                    });
        }
    }

    // Closes a drop-down: fades the backdrop out and slides the child up. Each view is set to GONE
    // when its own animation ends, and the bottom bar is enabled again once the child's animation
    // finishes. Both views stay visible until then.
    private static void endPopMenuAnimation(final Activity activity,
            final View parentView, final View childView) {
        Animation animation = AnimationUtils.loadAnimation(
                parentView.getContext(),
                R.anim.fade_reverse_short_time);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                parentView.setVisibility(View.GONE);
            }
        });
        parentView.startAnimation(animation);
        Animation animation2 = AnimationUtils.loadAnimation(
                childView.getContext(), R.anim.pop_menu_down_to_up);
        animation2.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                childView.setVisibility(View.GONE);
                setMainBottomMenuEnable((CommonActivity) activity, true);
            }
        });
        childView.startAnimation(animation2);
    }

    // When both keys are present, "couponList" takes precedence. Ids are tried in the order the
    // list gives them, not the order of the coupon list. Values must be Strings, or a
    // ClassCastException is thrown. A "couponID" that is no decimal long finds nothing, while
    // such an id in "couponList" throws NumberFormatException.
    public static CouponBean findCouponBean(Map extra, List<CouponBean> coupon) {
        if (extra != null) {
            // In this case, there is more than one coupon. The given one should
            // in the list.
            if (extra.containsKey("couponList")) {
                // Example: "12,7" first checks id 12 against every coupon, then id 7. The first
                // match is returned.
                String[] extraCoupon = ((String) extra.get("couponList"))
                        .split(",");
                for (int i = 0; i < extraCoupon.length; i++) {
                    long id = Long.valueOf(extraCoupon[i]);
                    for (CouponBean bean : coupon) {
                        if (id == bean.getId()) {
                            return bean;
                        }
                    }
                }
            } else if (extra.containsKey("couponID")) {
                String extraCouponId = (String) extra.get("couponID");
                long couponId;
                try {
                    couponId = Long.valueOf(extraCouponId);
                } catch (NumberFormatException e) {
                    return null;
                }
                for (CouponBean bean : coupon) {
                    if (couponId == bean.getId()) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    // Same lookup with the opposite order of keys: "couponID" is used before "couponList". A
    // couponID that does not parse returns null, an entry in the list that does not parse throws
    // NumberFormatException, and a null extra or a missing key returns null.
    public static CouponBean findCouponBeanForCoupon(Map extra,
            List<CouponBean> coupon) {
        if (extra != null) {
            if (extra.containsKey("couponID")) {
                String extraCouponId = (String) extra.get("couponID");
                long couponId;
                try {
                    couponId = Long.valueOf(extraCouponId);
                } catch (NumberFormatException e) {
                    return null;
                }
                for (CouponBean bean : coupon) {
                    if (couponId == bean.getId()) {
                        return bean;
                    }
                }
            } else if (extra.containsKey("couponList")) {
                // In this case, there is more than one coupon. The given one
                // should in the list.
                String[] extraCoupon = ((String) extra.get("couponList"))
                        .split(",");
                for (int i = 0; i < extraCoupon.length; i++) {
                    long id = Long.valueOf(extraCoupon[i]);
                    for (CouponBean bean : coupon) {
                        if (id == bean.getId()) {
                            return bean;
                        }
                    }
                }
            }
        }
        return null;
    }

    // Hides the record fan menu when it is visible and returns true. Returns false when the menu
    // is missing or already hidden.
    public static boolean isRecordFanMenuVisible(CommonActivity activity) {
        RecordFanMenu recordFanMenu = (RecordFanMenu) activity
                .findViewById(R.id.record_fan_menu_button);
        if (recordFanMenu != null && recordFanMenu.isVisible()) {
            recordFanMenu.gone();
            return true;
        }
        return false;
    }

    // Enables or disables both bottom tabs and touch on the record fan menu, skipping any that is
    // missing. The pop-menu animations call it, so the bar is inactive while a drop-down is open.
    public static void setMainBottomMenuEnable(CommonActivity activity,
            boolean isEnable) {
        View bottomMenuAround = activity.findViewById(R.id.bottom_menu_around);
        if (bottomMenuAround != null) {
            bottomMenuAround.setEnabled(isEnable);
        }

        View bottomMenuSociety = activity
                .findViewById(R.id.bottom_menu_society);
        if (bottomMenuSociety != null) {
            bottomMenuSociety.setEnabled(isEnable);
        }

        RecordFanMenu recordFanMenu = (RecordFanMenu) activity
                .findViewById(R.id.record_fan_menu_button);
        if (recordFanMenu != null) {
            recordFanMenu.setOnTouchEnable(isEnable);
        }
    }

    // Formats a distance for display. 0 hides the view. Values from 1000 to 49999 are shown in km
    // with at most one decimal, so 1260 gives "1.3" and 2000 gives "2". Smaller values show the
    // raw number with the m unit. Values that TextUtil.checkDistanceFaraway reports as far show
    // the faraway prefix and 50 km.
    public static void setupDistanceView(CommonActivity activity,
            TextView distanceView, long distance) {

        boolean isFaraway = TextUtil.checkDistanceFaraway(distance);
        // Far values are fixed at 50000, which becomes 50 after the division by 1000 below.
        if (isFaraway) {
            distance = 50000L;
        }
        // 不显示它的距离
        if (distance == 0) {
            distanceView.setVisibility(View.GONE);
        } else {
            String distanceStr = null;
            distanceStr = String.valueOf(distance);
            if (isFaraway) {
                distanceStr = String.valueOf(distance / 1000);
                distanceStr = activity
                        .getString(R.string.poi_distance_faraway_text)
                        + distanceStr;
                distanceView.setText(distanceStr
                        + activity.getString(R.string.poi_distance_km_unit));
            } else {
                DecimalFormat format = null;

                if (distance >= 1000 && distance < 50000L) {
                    format = new DecimalFormat("#0.#");
                    distanceStr = format
                            .format((float) distance / (float) 1000);

                    distanceView.setText(distanceStr
                            + activity.getString(R.string.poi_distance_km_unit));
                } else {// 距离用 m 单位
                    distanceView.setText(distanceStr
                            + activity.getString(R.string.poi_distance_m_unit));
                }
            }
        }
    }
    
    // Chooses border pieces for a row in a grouped list. The first row shows the top border, plus
    // the bottom one when it is the only row. The last row shows middle and bottom, and other rows
    // only the middle. Example: size 3 gives top; middle; middle plus bottom.
    public static void setupListItemViewAccordingToPosition(View view,int position, int size) {
        if (position == 0) {
            view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
            if (size == 1) {
                view.findViewById(R.id.border_middle).setVisibility(View.GONE);
                view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.border_middle).setVisibility(View.GONE);
                view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }
        } else if (position == size - 1) {
            view.findViewById(R.id.border_top).setVisibility(View.GONE);
            view.findViewById(R.id.border_middle).setVisibility(View.VISIBLE);
            view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.border_top).setVisibility(View.GONE);
            view.findViewById(R.id.border_middle).setVisibility(View.VISIBLE);
            view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
        }
    }
    
    /**
     * Set the value of the given badge view
     * 
     * @param badgeView
     * @param count
     */
    public static void setBadgeCount(TextView badgeView, int count) {
        // Counts from 1 to 99 show as digits. 100 and above show "N". 0 or a negative count hides
        // the badge.
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else if (count <= 99) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count));
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("N");
        }
    }
    
    public static void checkShowLocationAddress(final CommonActivity activity, final TextView textview) {
        if (textview != null) {
            // Runs on the UI thread and shows the current geocoded street for three seconds, then
            // hides it and restores the loading text. A missing or blank street, or one containing
            // "null", hides the view at once.
            activity.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    CityInfo city = CityManager.getInstance().getGeoAddress();
                    if(city != null) {
                        final String street = city.getStreet();
                        if (street != null && street.trim().length() > 0 && !street.contains("null")) {
                            textview.setVisibility(View.VISIBLE);
                            textview.setText(street);
                            textview.postDelayed(new Runnable() {
                                public void run() {
                                    textview.setVisibility(View.GONE);
                                    textview.setText(R.string.pull_refresh_info_loading);
                                }
                            }, 3000);
                            return;
                        }
                    }
                    textview.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * Show No Result Found hint layout
     * @param view
     * @param text
     */
    public static void showNoResultHint(View view, String text, int imageId) {
        // Shows the empty-result layout with the given text and image. The text and image views
        // are optional, and a view without the layout is left unchanged.
        View viewLayout = view.findViewById(R.id.no_result_layout);
        if(viewLayout != null) {
            viewLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) viewLayout.findViewById(R.id.no_result_textview);
            if(textView != null) {
                textView.setText(text);
            }
            
            ImageView imageView = (ImageView) viewLayout.findViewById(R.id.no_result_image);
            if(imageView != null) {
                imageView.setImageResource(imageId);
            }
        }
    }
    
    // Only hides the layout. The text and image set by showNoResultHint stay in place for the next
    // showing.
    public static void hideNoResultHint(View view) {
        View viewLayout = view.findViewById(R.id.no_result_layout);
        if(viewLayout != null) {
            viewLayout.setVisibility(View.GONE);
        }
    }
    
    // Fills a square grid tile for a place feed: the photo (feed photo, else place photo), name,
    // label, rating, and the posting user's preferred alias.
    public static void constructSquarePoiItem(View view, FeedViewRecord feedViewRecord, FeedListCache feedListCache) {
        Poi poi = feedViewRecord.getFeedRecord().getPoi();
        String photoId = poi.getPoiBean().getFeedPhoto();
        if(photoId == null) {
            photoId = poi.getPoiBean().getPhoto();
        }
        LazyLoadingImageView squareImageView = (LazyLoadingImageView) view.findViewById(R.id.square_image);
        squareImageView.setImageDrawable(null);
        squareImageView.setImage(LazyLoadingImageView.TYPE_SQUARE, photoId);
        squareImageView.register();
        
        TextView poiNameView = (TextView) view.findViewById(R.id.square_item_poi_name);
        poiNameView.setText(poi.getPoiBean().getName());
        
        TextView poiLabelView = (TextView) view.findViewById(R.id.square_item_poi_label);
        poiLabelView.setText(poi.getPoiBean().getLabel());
        
        double rate = poi.getPoiBean().getRating();
        View ratingbarLayout = view.findViewById(R.id.common_ratingbar_small);
        // A negative rating makes the stars INVISIBLE, so the tile keeps its layout space.
        if(rate >= 0) {
            ratingbarLayout.setVisibility(View.VISIBLE);
            showSmallRatingbar(ratingbarLayout, rate);
        }else {
            ratingbarLayout.setVisibility(View.INVISIBLE);
        }
        
        TextView userNameView = (TextView) view.findViewById(R.id.square_item_user_name);
        userNameView.setText(feedViewRecord.getFeed().getUserInfo().getUserInfoBean().getAliasPreferred());
    }
    
    // Coupon tile. The photo falls back from the coupon's feed photo to the place's feed photo to
    // the coupon logo, as in constructCouponItem. Then the title, place name, user alias and
    // validity period are set.
    public static void constructSquareCouponItem(View view, FeedViewRecord feedViewRecord, FeedListCache feedListCache) {
        CouponInstBean couponInstBean = feedViewRecord.getFeedRecord().getCouponInst();
        CouponBean couponBean = couponInstBean.getCouponJson();
        PoiBean poiBean = couponInstBean.getPoiInfo();
        String photoId = couponBean.getFeedPhoto();
        if(photoId == null) {
            photoId = poiBean.getFeedPhoto();
        }
        if(photoId == null) {
            photoId = couponBean.getPhotoId();
        }
        
        LazyLoadingImageView squareImageView = (LazyLoadingImageView) view.findViewById(R.id.square_image);
        squareImageView.setImageDrawable(null);
        squareImageView.setImage(LazyLoadingImageView.TYPE_SQUARE, photoId);
        squareImageView.register();
        
        TextView couponNameView = (TextView) view.findViewById(R.id.square_item_coupon_name);
        couponNameView.setText(couponBean.getTitle());
        
        TextView poiNameView = (TextView) view.findViewById(R.id.square_item_poi_name);
        poiNameView.setText(poiBean.getName());
        
        TextView userNameView = (TextView) view.findViewById(R.id.square_item_user_name);
        userNameView.setText(feedViewRecord.getFeed().getUserInfo().getUserInfoBean().getAliasPreferred());
        
        TextView couponTimeView = (TextView) view.findViewById(R.id.square_item_coupon_time);
        long beginTime = couponBean.getBeginTime();
        long endTime = couponBean.getEndTime();
        couponTimeView.setText(TextUtil.getShortTimeDesc(beginTime) + " - "
                + TextUtil.getShortTimeDesc(endTime));
    }
    
    // Feed tile: feed photo, place name, content, user alias, relative send time and up to two
    // comments.
    public static void constructSquareFeedItem(View view, FeedViewRecord feedViewRecord, FeedListCache feedListCache) {

        FeedBean feedBean = feedViewRecord.getFeed().getFeedBean();
        String photoId = feedBean.getPhoto();
        LazyLoadingImageView squareImageView = (LazyLoadingImageView) view.findViewById(R.id.square_image);
        squareImageView.setImageDrawable(null);
        squareImageView.setImage(LazyLoadingImageView.TYPE_SQUARE, photoId);
        squareImageView.register();
        
        Poi poi = feedViewRecord.getFeedRecord().getPoi();
        TextView poiNameView = (TextView) view.findViewById(R.id.square_item_poi_name);
        poiNameView.setText(poi.getPoiBean().getName());
        
        TextView feedContentView = (TextView) view.findViewById(R.id.square_item_feed_content);
        feedContentView.setText(feedBean.getContent());
        
        TextView userNameView = (TextView) view.findViewById(R.id.square_item_user_name);
        userNameView.setText(feedViewRecord.getFeed().getUserInfo().getUserInfoBean().getAliasPreferred());
        
        TextView sendTimeView = (TextView) view.findViewById(R.id.square_item_send_time);
        sendTimeView.setText(TextUtil.timeTillNow(feedBean.getCreateTime(), view.getContext()));
        
        // The comment slots take the first two list entries, and the second slot is filled before
        // the first. Empty slots are set to "", so a reused tile keeps no old comments. The total
        // count is shown only when at least one comment exists and is cleared otherwise.
        List<FeedCommentBean> commentList = feedViewRecord.getFeed().getFeedBean().getCommentList();
        int i = 0;
        if(commentList == null) {
            i = 0;
        }else {
            i = commentList.size();
        }
        
        if(i >= 2) {
            FeedCommentBean comment = commentList.get(1);
            TextView nameView = (TextView) view.findViewById(R.id.square_item_comment_name_2);
            TextView contentView = (TextView) view.findViewById(R.id.square_item_comment_content_2);
            constructSquareComment(comment, nameView, contentView, feedListCache);
        }else {
            ((TextView) view.findViewById(R.id.square_item_comment_name_2)).setText("");
            ((TextView) view.findViewById(R.id.square_item_comment_content_2)).setText("");
        }
        if(i >= 1) {
            FeedCommentBean comment = commentList.get(0);
            TextView nameView = (TextView) view.findViewById(R.id.square_item_comment_name_1);
            TextView contentView = (TextView) view.findViewById(R.id.square_item_comment_content_1);
            constructSquareComment(comment, nameView, contentView, feedListCache);
            
            TextView commentSumView = (TextView) view.findViewById(R.id.square_item_comment_num);
            commentSumView.setText(String.valueOf(feedBean.getCommentCount()));
        }else {
            ((TextView) view.findViewById(R.id.square_item_comment_name_1)).setText("");
            ((TextView) view.findViewById(R.id.square_item_comment_content_1)).setText("");
            ((TextView) view.findViewById(R.id.square_item_comment_num)).setText("");
        }
    }
    
    // Looks the commenter up in the feed list cache. An unknown user leaves the name view
    // unchanged. The content is set on every call, trimmed, or "" when null.
    private static void constructSquareComment(FeedCommentBean comment, TextView nameView, TextView contentView, FeedListCache feedListCache) {
        long userId = comment.getUserId();
        UserInfo userInfo = feedListCache.getUserInfo(userId);
        if(userInfo != null) {
            nameView.setText(userInfo.getUserInfoBean().getAliasPreferred());
        }
        contentView.setText(comment.getContent() == null ? "" : comment.getContent().trim());
    }
    
    // 从给定的用户列表中选取该条评论者的 UserBean
    public static UserInfoBean getUserInfo(List<UserInfoBean> userInfoList, FeedCommentBean feedComment) {
        // Linear search by user id. If nothing matches and the commenter id equals the current
        // user id, the current account's user info is returned. Otherwise the result is null.
        for (int k = 0; k < userInfoList.size(); k++) {
            UserInfoBean bean = userInfoList.get(k);
            if (feedComment.getUserId() == bean.getUserId()) {
                return bean;
            }
        }
        
        // check if this is the comment of CURRENT USER
        if (feedComment.getUserId() == ContextManager.getInstance().getCurrentUserId()) {
            return ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
        }
        
        return null;
    }
    
    public static void constructVoiceDialog(final Activity activity, final VoiceSearchCallback callback) {
        // Initial voice dialog
        final RecognizerDialog iatDialog = new RecognizerDialog(activity,
                "appid=YOUR_IFLYTEK_APP_ID");
        // text is a field of this listener, so each dialog built here starts with an empty result.
        iatDialog.setListener(new RecognizerDialogListener() {
            private String text = "";

            public void onResults(ArrayList<RecognizerResult> results,
                    boolean isLast) {
                // Return result
                text += results.get(0).text;

                // filter special char
                final String filtertext = activity.getString(R.string.voice_filter_char);
                // Cuts the text at the last occurrence of the voice_filter_char string when it is
                // found after position 0. With a filter X, "abcX" becomes "abc". A filter found
                // only at position 0 is kept. Partial results are appended before the cut, so the
                // check runs on the whole text so far.
                if (text.lastIndexOf(filtertext) > 0) {
                    text = text.substring(0, text.lastIndexOf(filtertext));
                }
            }

            public void onEnd(SpeechError error) {
                // success gets the accumulated, filtered text. Any error calls fail without the
                // partial text.
                if (error == null) {
                    callback.success(text);
                } else {
                    callback.fail();
                }
            }
        });
        // Sets the "poi" engine with no extra parameters and 16 kHz sampling, then shows the
        // dialog.
        iatDialog.setEngine("poi", null, null);
        iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        iatDialog.show();
    }
    
    // Activity form: finds common_ratingbar_small in the activity. A missing layout is ignored.
    public static void showSmallRatingbar(Activity activity, double rating) {
        View ratingbarLayout = activity.findViewById(R.id.common_ratingbar_small);
        showSmallRatingbar(ratingbarLayout, rating);
    }
    
    // Draws a rating out of ten as five stars. The rating is halved, the integer part fills that
    // many stars, and any fraction adds a half star in the next slot. Example: 7 gives 3.5, so
    // three full stars and a half fourth star, and 10 gives five full stars. All stars are reset
    // to empty first, so a reused layout shows no old stars.
    public static void showSmallRatingbar(View ratingbarLayout, double rating) {
        if(ratingbarLayout != null) {
            ImageView imageStar1 = (ImageView) ratingbarLayout.findViewById(R.id.star_1);
            ImageView imageStar2 = (ImageView) ratingbarLayout.findViewById(R.id.star_2);
            ImageView imageStar3 = (ImageView) ratingbarLayout.findViewById(R.id.star_3);
            ImageView imageStar4 = (ImageView) ratingbarLayout.findViewById(R.id.star_4);
            ImageView imageStar5 = (ImageView) ratingbarLayout.findViewById(R.id.star_5);
            
            imageStar1.setImageResource(R.drawable.star_empty);
            imageStar2.setImageResource(R.drawable.star_empty);
            imageStar3.setImageResource(R.drawable.star_empty);
            imageStar4.setImageResource(R.drawable.star_empty);
            imageStar5.setImageResource(R.drawable.star_empty);
            
            double d = rating / 2;
            int starCount = (int)d;
            // Any fractional part counts as a half, so 6.2, which halves to 3.1, also gets a half
            // star.
            boolean isHalf = (d - starCount) > 0 ? true : false;
            
            // There is no break between the cases, so starting at starCount every lower star is
            // also filled.
            switch (starCount) {
            case 5:
                imageStar5.setImageResource(R.drawable.star_full);
            case 4:
                imageStar4.setImageResource(R.drawable.star_full);
            case 3:
                imageStar3.setImageResource(R.drawable.star_full);
            case 2:
                imageStar2.setImageResource(R.drawable.star_full);
            case 1:
                imageStar1.setImageResource(R.drawable.star_full);
                break;

            default:
                break;
            }
            
            if(isHalf) {
                switch (starCount) {
                case 0:
                    imageStar1.setImageResource(R.drawable.star_half);
                    break;
                case 1:
                    imageStar2.setImageResource(R.drawable.star_half);
                    break;
                case 2:
                    imageStar3.setImageResource(R.drawable.star_half);
                    break;
                case 3:
                    imageStar4.setImageResource(R.drawable.star_half);
                    break;
                case 4:
                    imageStar5.setImageResource(R.drawable.star_half);
                    break;

                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Show the add friend dialog and let user to input additional information
     * @param activity The activity to show the dialog
     * @param userId The user to be added
     * @param listener The additional operation after user has done the adding friend
     */
    public static void showAddFriendDialog(final Activity activity, final long userId, final FriendManager.RelationshipActionListener listener) {
        // Creates the dialog on the UI thread, so callers on background threads can use this
        // method.
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                showAddFriendDialogDelegate(activity, userId, listener);
            }
        });
        
    }
    
    // Builds and shows the friend-request dialog. Confirm shows the progress bar and sends a
    // request with the typed text. On success or on either failure, the dialog is dismissed before
    // the optional listener is called.
    private static void showAddFriendDialogDelegate(final Activity activity, final long userId, final FriendManager.RelationshipActionListener listener) {
        // show dialog
        final Dialog dialog = new Dialog(activity, R.style.ttx_dialog);
        dialog.setContentView(R.layout.add_friend_comment_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        final View confirmButton = dialog.findViewById(R.id.confirm);
        final View cancelButton = dialog.findViewById(R.id.close_button);
        final View progressBar = dialog.findViewById(R.id.progress_bar);

        // set dialog listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);

                String comment = editText.getText().toString();
                if (comment == null || comment.length() == 0) {
                    // An empty field sends the field's hint text as the request message.
                    comment = editText.getHint().toString();
                }
                FriendManager.getInstance().addFriendRequest(
                        userId,
                        comment, new FriendManager.RelationshipActionListener() {

                            @Override
                            public void onActionSucced(long userId, int newRelationShip) {
                                dialog.dismiss();
                                if(listener != null) {
                                    listener.onActionSucced(userId, newRelationShip);
                                }
                            }

                            @Override
                            public void onActionFailed() {
                                dialog.dismiss();
                                if(listener != null) {
                                    listener.onActionFailed();
                                }
                            }

                            @Override
                            public void onActionFailed(int errorCode) {
                                dialog.dismiss();
                                if(listener != null) {
                                    listener.onActionFailed(errorCode);
                                }
                            }
                        });
            }
        });

        dialog.show();
    }
    
    // Converts density-independent pixels to pixels, rounding half up: 3 dp at density 1.5 is 4.5,
    // plus 0.5 gives 5.
    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Reverse conversion with the same rounding: 5 px at density 1.5 is 3.33, plus 0.5 gives 3.
    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5);
    }
    
    /**
     * Copy the given text to the clipboard
     * 
     * @param activity
     * @param text
     */
    public static void copyTextToClipboard(final Activity activity, String text) {
        // Uses the text-only android.text.ClipboardManager API. A missing service is skipped.
        ClipboardManager clipboardManager = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setText(text);
        }
    }
    
    /**
     * Show the copy menu to make user can select the copy 
     * @param activity
     * @param text
     */
    public static void showCopyContextMenu(final Activity activity, View achor, final String text){
        // One-item popup: index 0 copies the text, and any other index does nothing.
        ViewUtil.startPopupMenu(activity, achor,
                new CommonPopupMenu.ICommonPopupMenuHandler() {

                    @Override
                    public void onMenuItemSelected(CommonPopupMenuItem item) {
                        switch (item.getItemIndex()) {
                        case 0:
                            copyTextToClipboard(activity, text);
                            break;

                        default:
                            break;
                        }

                    }

                    @Override
                    public Vector<CommonPopupMenuItem> getMenuData(int id) {
                        // The copy item carries index 0, which onMenuItemSelected matches.
                        Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
                        menuItems.add(new CommonPopupMenuItem(activity
                                .getString(R.string.copy), 0));
                        return menuItems;
                    }
                });
    }
    
    /**
     * Make the given text in the text box can be copied
     * @param activity
     * @param eventDelegateView The view to trigger the longClick event to show the menu
     * @param textView The textview which contains the text that can be copied
     */
    public static void prepareViewForCopy(final Activity activity, View eventDelegateView, final TextView textView) {
        // The text is read from the TextView at long-press time, so later changes to it are
        // copied. Returning true consumes the long click.
        eventDelegateView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                showCopyContextMenu(activity, v, textView.getText().toString());
                return true;
            }
        });
        
    }
    
    /**
     * Make the given text can be copied
     * @param activity
     * @param eventDelegateView The view to trigger the longClick event to show the menu
     * @param text The text that can be copied
     */
    public static void prepareViewForCopy(final Activity activity, View eventDelegateView, final String text) {
        // This form copies the string fixed when the listener was set.
        eventDelegateView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                showCopyContextMenu(activity, v, text);
                return true;
            }
        });
        
    }
    
    
    /**
     * @param context
     * @return Screen width in dip. e.g. 320
     */
    public static int getScreenWidthInDp(Context context) {
        // Divides the width in pixels by scaledDensity, which follows the user's font scale,
        // rather than by density. Example: 480 px at 1.5 gives 320.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.scaledDensity);
    }

}
