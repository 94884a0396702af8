/*
 * Acts as the settings hub. Each row opens another screen through ActivityFlowUtil: profile edit,
 * preferences, share via Weixin, feedback, a recommended-apps web page, or about, and several of
 * these log an event first. The check-version row shows a cancelable loading dialog and asks
 * UpgradeManager. The isCancelCheckVersion flag lets a result that arrives after a cancel be
 * dropped. Leaving the screen returns the account's user info as JSON when it exists.
 */
package com.zenvetix.ttx.module.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.upgrade.UpgradeManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class CommonSettingActivity extends CommonActivity{
	/**
	 * Reset to false on each check click, set to true by the loading dialog's cancel listener, and
	 * read in the version callback.
	 */
	private boolean isCancelCheckVersion = false;
    
	/**
	 * Adds the same single exit item, id 100, as the about screen.
	 */
	protected boolean createOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 100, 0, R.string.exit);		
		return true;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_common_setting);
        ViewUtil.setScreenTitle(this, R.string.common_setting);
        // The title back button goes through onBackPressed so the user info result is set on this
        // path too.
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onBackPressed();
             }
        });

        LinearLayout layoutInfo = (LinearLayout) this.findViewById(R.id.layout_info);
        String ssoToken = ContextManager.getInstance().getSsoToken();
        // The profile info block is shown only when an SSO token exists; with no token it keeps
        // the layout's default visibility.
        if(ssoToken != null){
            layoutInfo.setVisibility(View.VISIBLE);
        }
        
        View modifyProfile = findViewById(R.id.layout_modify_profile);
        modifyProfile.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 			    ActivityFlowUtil.startEditProfile(CommonSettingActivity.this);
 			}
		});
        
        LinearLayout preferences = (LinearLayout) this.findViewById(R.id.layout_preferences);
        preferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFlowUtil.startPreferences(CommonSettingActivity.this);
			}
		});

        final LinearLayout checkVersion = (LinearLayout) this.findViewById(R.id.layout_checkversion);
        // The badge is checked once when the screen opens and checked again after an upgrade is
        // started below.
        ViewUtil.checkNewVersionAndShowBadgeView(checkVersion.findViewById(R.id.layout_new_version_hint));
        checkVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before every request, so a cancel on an earlier check cannot suppress
				// this one.
				isCancelCheckVersion = false;
				showLoading(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isCancelCheckVersion = true;
						dialog.dismiss();
					}
				});
				UpgradeManager.getInstance().requestCheckVersion(new UpgradeManager.CheckVersionListener() {
					@Override
					public void checkVersionCallback(boolean noUpgrade, boolean isForced,
							String note, String downloadUrl) {
						// Loading is dismissed before the cancel check, so the dialog is cleared
						// even when the result is then ignored.
						dismissLoading();
						if(!isCancelCheckVersion){
							// When no upgrade exists, a plain dialog says so; it is built inside
							// runOnUiThread so it appears on the UI thread.
							if (noUpgrade){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(CommonSettingActivity.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(R.string.no_upgrade_title)
											.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												})
											.create().show();
									}
								});
							} else {
								// When an upgrade exists, the upgrade screen is started with the
								// forced flag, note and URL, and then the badge is refreshed on
								// the UI thread.
								ActivityFlowUtil.startUpgrade(
								        CommonSettingActivity.this, isForced, note, downloadUrl);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ViewUtil.checkNewVersionAndShowBadgeView(
										        checkVersion.findViewById(R.id.layout_new_version_hint));
									}
								});
							}
						}
					}
					@Override
					public void networkError() {
						// Unlike the version callback, this path does not read
						// isCancelCheckVersion, so the error message is shown even after a cancel.
						dismissLoading();
						ViewUtil.showNetworkErrorMessage(CommonSettingActivity.this);
					}
				});
			}
		});

        LinearLayout share = (LinearLayout) this.findViewById(R.id.layout_share_app);
        share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    ClientLogger.logEvent("EVENT_TTX_TO_WEIXIN_FRIEND_BY_SETTING",
			                          CommonSettingActivity.this);
				ActivityFlowUtil.startShareAppViaWeixin(CommonSettingActivity.this);
			}
		});

        LinearLayout feedback = (LinearLayout) this.findViewById(R.id.layout_feed_back);
        feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    ClientLogger.logEvent("EVENT_FEEDBACK",
			                          CommonSettingActivity.this);
				ActivityFlowUtil.startFeedBack(CommonSettingActivity.this);
			}
		});

        LinearLayout recommendApp = (LinearLayout) this.findViewById(R.id.layout_recommend_app);
        recommendApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    ClientLogger.logEvent("EVENT_AAPS_RECOMMEND",
			                          CommonSettingActivity.this);
				
				// Opens a fixed web page in the in-app web view, titled with the recommend_app
				// string.
				ActivityFlowUtil.startWebView(CommonSettingActivity.this,
											  "http://www.travelapp.example/blog/?page_id=320&nomobile",
										      getString(R.string.recommend_app));
			}
		});

        LinearLayout about = (LinearLayout) this.findViewById(R.id.layout_about);
        about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFlowUtil.startAbout(CommonSettingActivity.this);
			}
		});
    }
    
    @Override
    public void onBackPressed(){
    	// The result intent carries the user info under the key userInfo, as JSON from
    	// JsonSerializer. It is set only when the account has user info; otherwise no result is
    	// set and the caller sees the default RESULT_CANCELED.
    	Intent i = new Intent();
		Bundle bundle = new Bundle();
		Account account = ContextManager.getInstance().getAccount();
		UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
		if(userInfoBean != null){
			bundle.putString("userInfo", JsonSerializer.getInstance().toJson(userInfoBean));
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
		}
    	// super.onBackPressed runs after setResult, so the result is in place when the activity
    	// finishes.
    	super.onBackPressed();
    }
}
