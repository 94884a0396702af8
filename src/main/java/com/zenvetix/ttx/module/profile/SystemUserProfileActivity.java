/*
 * Shows a system user's profile from the JSON passed in the "userInfo" intent extra, then fetches
 * a fresh copy from the server and shows it again. onCreate parses the bean, renders it with
 * initItemData, then starts syncItsUserInfo with that bean's user id. When the response carries a
 * profile, the bean field is replaced on the UI thread, the address book and friend data are
 * updated, and initItemData runs again.
 */
package com.zenvetix.ttx.module.profile;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UserProfileRequest;
import com.zenvetix.ttx.network.protocal.UserProfileResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SystemUserProfileActivity extends CommonActivity {
	/**
	 * The profile on screen. It is read by initItemData, by the sync request and by the feedback
	 * click handler, so after a sync the button chats with the refreshed user id.
	 */
	private UserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_user_profile);
		String userInfoJson = getIntent().getStringExtra("userInfo");
		if (userInfoJson != null) {
			userInfoBean = JsonSerializer.getInstance().fromJsonString(userInfoJson, UserInfoBean.class);
		}
		// Rendering comes before the sync, so the passed-in data shows while the request is in
		// flight.
		initItemData();

		syncItsUserInfo();
	}

	/**
	 * Can run more than once, after each successful sync, so each branch sets view state
	 * explicitly, such as feedback layout VISIBLE or GONE, instead of relying on layout defaults.
	 */
	private void initItemData() {
		LazyLoadingImageView headIcon = (LazyLoadingImageView) findViewById(R.id.user_head_icon);
		headIcon.setImage(LazyLoadingImageView.TYPE_USER_ICON, LazyLoadingImageView.TYPE_USER_ICON_BIG, userInfoBean.getPhoto());

		ImageView sexView = (ImageView) findViewById(R.id.sex);
		sexView.setImageDrawable(getSexImageDrawable(userInfoBean.getSex()));

		TextView addressTextView = (TextView) findViewById(R.id.user_address);
		String cityCode = userInfoBean.getCity();
		String cityName = CityListCache.getInstance().findCityNameByCode(cityCode);
		addressTextView.setText(cityName);

		TextView nameTextView = (TextView) findViewById(R.id.user_name_textview);
		View editIcon = findViewById(R.id.user_name_edit_icon);
		String name = userInfoBean.getNickName();
		nameTextView.setText(name);
		editIcon.setVisibility(View.GONE);
		
		// The feedback section appears only when the nickname equals the system_user_ttx_team
		// string resource. Its button opens a chat with this user.
		if(getString(R.string.system_user_ttx_team).equals(userInfoBean.getNickName())) {
			findViewById(R.id.feedback_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ActivityFlowUtil.startChatActivity(SystemUserProfileActivity.this, userInfoBean.getUserId());
				}
			});
		} else {
			findViewById(R.id.feedback_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Sex code 1 gives the male icon and 2 gives the female icon. Any other value returns null,
	 * which clears the ImageView's image.
	 */
	private Drawable getSexImageDrawable(int sex) {
		Resources res = getResources();
		Drawable drawable = null;
		switch (sex) {
		case 1:
			drawable = res.getDrawable(R.drawable.male_icon);
			break;
		case 2:
			drawable = res.getDrawable(R.drawable.female_icon);
			break;

		default:
			break;
		}
		return drawable;
	}

	private void syncItsUserInfo() {
		UserProfileRequest request = new UserProfileRequest(userInfoBean.getUserId());
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, final HttpResponse response) {
				// A response without user info changes nothing, so the intent data stays on
				// screen.
				UserProfileResponse userProfileResponse = new UserProfileResponse(response);
				final UserInfoBean userInfoBean = userProfileResponse.getUserInfo();
				if (userInfoBean != null) {
					// initItemData touches views, so the swap and re-render are posted to the UI
					// thread.
					SystemUserProfileActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The field is assigned first because the UserInfo built for
							// FriendManager and initItemData both read it.
							SystemUserProfileActivity.this.userInfoBean = userInfoBean;
							AddrBookManager.getInstance().updateRelationshipType(userInfoBean.getUserId(), userInfoBean.getRelationShipType());
							FriendManager.getInstance().updateFriend(new UserInfo(SystemUserProfileActivity.this.userInfoBean));
							initItemData();
						}
					});
				}
			}

		});
	}

}
