/*
 * Shows a one-page welcome screen after startup and, once the user scrolls far enough, reveals
 * buttons to pick another login way or to enter the app. onCreate saves the local client version
 * under "introduce_version", broadcasts a home-screen shortcut request, and inflates each layout
 * in ids into listViews. It then sizes the last page's spacer views from the screen height, wires
 * its buttons, and hands listViews to a ViewPager through IntroduceAdapter. The enter button loads
 * several managers, posts a login notification and finishes this screen. The login button finishes
 * it only if the started activity returns RESULT_OK in onActivityResult.
 */
package com.zenvetix.ttx.module.introduce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.module.upgrade.UpgradeManager;
import com.zenvetix.ttx.ui.ObserverScrollView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.ArrayList;
import java.util.List;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * introduce the TTX app to the user.
 * */
public class IntroduceActivity extends CommonActivity {

    private ViewPager viewPager;// pager view.

    /**
     * Pages in the order of ids; IntroduceAdapter reads this list by position, so it must be
     * filled before the adapter is set.
     */
    private List<View> listViews;

    /**
     * The last inflated page, kept so the scroll observer callbacks can look up the guide arrow,
     * the button layout and the bottom spacer after onCreate returns.
     */
    private View screen;

    /**
     * Guards the reveal so the arrow is hidden and the animation started only on the first
     * notification from the scroll view.
     */
    private boolean isButtonLayoutShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_startup_introduce);
        // Layouts shown as pages; only the last entry gets the spacer sizing and button wiring, so
        // with this single entry the one page gets both.
        int[] ids = new int[] { R.layout.welcome };
        addShortCut();// add the client link to the home page.
        // save the version information to the sharedPreferences.
        String clientVer = UpgradeManager.getInstance().getLocalVersion();
        // commit() writes the version synchronously before any page is built.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(IntroduceActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("introduce_version", clientVer);
        editor.commit();

        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        // getHeight() is the full display height in pixels; the status bar dimension is subtracted
        // next so the spacers fit the usable area, e.g. 1280 minus 50 gives 1230.
        int screenHeight = mDisplay.getHeight();
        
        int topHeight = getResources().getDimensionPixelSize(R.dimen.screen_status_bar_height);
        screenHeight -= topHeight;

        for (int i = 0; i < ids.length; i++) {
            View layout0 = mInflater.inflate(ids[i], null);
            if (i == ids.length - 1) {
                screen = layout0;
                int topPageTopSpaceHeight = getResources().getDimensionPixelSize(R.dimen.welcome_top_page_all_constant_height);
                // The top spacer is 1 px wide and as tall as the usable height minus a fixed
                // constant, e.g. 1230 - 400 = 830 px, which pushes the content below it down the
                // screen.
                LinearLayout.LayoutParams params1 = 
                    new LinearLayout.LayoutParams(1, screenHeight - topPageTopSpaceHeight);
                
                layout0.findViewById(R.id.top_page_space).setLayoutParams(params1);
                int bottomHeight = getResources().getDimensionPixelSize(R.dimen.welcome_bottom_page_all_constant_height);
                LinearLayout.LayoutParams params = 
                    new LinearLayout.LayoutParams(1, screenHeight - bottomHeight);
                
                layout0.findViewById(R.id.bottom_page_space).setLayoutParams(params);
                ObserverScrollView scrollView = (ObserverScrollView) layout0.findViewById(R.id.observer_scrollview);
                // The observer hands the scroll view the bottom spacer through getObserver; on
                // notification it hides the guide arrow and slides the button layout in with the
                // long down-to-up animation, only once.
                scrollView.setObserver(new ObserverScrollView.IViewObserver() {
                    @Override
                    public void handleNotification() {
                        if (!isButtonLayoutShown) {
                            isButtonLayoutShown = true;
                            screen.findViewById(R.id.guide_arrow).setVisibility(View.INVISIBLE);
                            View view = screen.findViewById(R.id.button_layout);
                            view.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(IntroduceActivity.this, R.anim.down_to_up_long_anim_time);
                            view.startAnimation(animation);
                        }
                    }
                    
                    @Override
                    public View getObserver() {
                        return screen.findViewById(R.id.bottom_page_space);
                    }
                });
                
                // Read once and captured as final so the enter button's listener can post it
                // later; the call chain expects a logged-in account with user info.
                final long userId = ContextManager.getInstance().getAccount()
                                        .getAccountBean().getUserInfo().getUserId();
                // The extra defaults to false when absent, so callers that omit it get the
                // returning-user text and no user id.
                boolean isNewUser = getIntent().getBooleanExtra("isNewUser", false);
                TextView welcomeText = (TextView) layout0.findViewById(R.id.welcome_text);
                if (isNewUser) {
                    layout0.findViewById(R.id.new_user_text).setVisibility(View.VISIBLE);
                    welcomeText.setText(R.string.welcome_new_user);
                    TextView userIdText = (TextView)layout0.findViewById(R.id.user_id);
                    userIdText.setText(TextUtil.formatNumber(userId));
                } else {
                    layout0.findViewById(R.id.new_user_text).setVisibility(View.INVISIBLE);
                    welcomeText.setText(R.string.welcome_old_user);
                }
                
                // Starts the login-ways screen by class name for a result; onActivityResult
                // decides whether this screen closes.
                layout0.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
                        intent.setClassName(IntroduceActivity.this, ActivityNames.LOGIN_WAYS);
                        startActivityForResult(intent, CommonActivityRequestCode.LOGIN_HELPER_REQUEST);
					}
				});
                
                layout0.findViewById(R.id.enter_button).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The managers are loaded before the login notification is posted, and
                        // finish() runs last, so this screen does not stay behind the next one.
                        CouponManager.getInstance().init(getApplicationContext());
                        FriendManager.getInstance().loadRecentFriend();
                        // load the poi category list
                        CategoryManager.getInstance().loadPoiCategoryIndex();
                        // notify others
                        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.login", Long.valueOf(userId));
                        ActivityFlowUtil.continueAfterSplash(IntroduceActivity.this);
                        IntroduceActivity.this.finish();
                    }
                });
            }
            listViews.add(layout0);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter returns the views held in listViews, so the pager shows exactly the pages
        // built above.
        viewPager.setAdapter(new IntroduceAdapter());// set adapter
        viewPager.setCurrentItem(0);// set the default view.
        // set the page change listener of the viewpager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }
    
    /**
     * The empty body without a super call ignores the back key, so the screen can only be left
     * through its buttons or a successful login result.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
            ActivityFlowUtil.continueAfterSplash(IntroduceActivity.this);
	        this.finish();
	    }
    }
    
    @Override
    protected boolean createOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Serves the prebuilt views directly: each page view is also its key object, so
     * isViewFromObject compares by identity and destroyItem removes the view at that position.
     */
    private class IntroduceAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }
    }
    
    /**
     * add the TTx launch short cut on the home page.
     * */
    private void addShortCut() {
        // Builds the launcher install-shortcut broadcast with the app icon and name; "duplicate"
        // set to false asks the launcher not to add a second copy, which matters because onCreate
        // calls this on every creation.
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this,
                        R.drawable.ttx_logo));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutIntent.putExtra("duplicate", false);
        // The shortcut opens EntryActivity as a launcher MAIN intent in a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(IntroduceActivity.this, EntryActivity.class);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcutIntent);

    }
}
