/*
 * Shows one user's moments under a header of photo, background and name, for a user passed as the
 * JSON intent extra "userInfo". onCreate parses it and sets isStranger when the user is neither
 * the current account nor a friend; that flag goes to the adapter. The user id keys the cache and
 * the queries for new and old moments, whose callbacks update the list on the UI thread.
 * getHeaderItemView builds the header and keeps its photo, background and name views. onResume
 * then refreshes those views from the account when the screen shows the signed-in user.
 */
package com.zenvetix.ttx.module.moment.profilemoments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class ProfileMomentsActivity extends BasicMomentsActivity {

	private UserInfoBean userInfoBean;

	private LazyLoadingImageView userPhotoView;

	private LazyLoadingImageView profileImage;

	private TextView profileName;

	private boolean isStranger;

	@Override
	protected int getContentViewId() {
		return R.layout.profile_moment_list;
	}

	protected void initRotateImageView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String userInfoSting = getIntent().getStringExtra("userInfo");
		if (userInfoSting != null) {
			userInfoBean = JsonSerializer.getInstance().fromJsonString(
					userInfoSting, UserInfoBean.class);
			// isStranger starts false and becomes true only when the user is neither the signed-in
			// account nor a friend; the friend lookup is skipped for one's own profile.
			isStranger = false;
			boolean isMe = ContextManager.getInstance().getCurrentUserId() == userInfoBean
					.getUserId();
			if (!isMe) {
				boolean isFriend = FriendManager.getInstance().isMyFriend(
						userInfoBean.getUserId());
				if (!isFriend) {
					isStranger = true;
				}
			}

			// Runs after userInfoBean and isStranger are set, so they are ready if the base setup
			// builds the adapter or header.
			super.onCreate(savedInstanceState);
			momentListView.setDisabled(true);
			ViewUtil.setScreenTitle(ProfileMomentsActivity.this,
					userInfoBean.getAliasPreferred());
		} else {
			// super.onCreate must still run before finish; userInfoBean stays null on this path.
			super.onCreate(savedInstanceState);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header on every resume, e.g. after the nickname or photo was edited, but
		// only for the signed-in user's own profile. Any exception thrown along the lookup chain
		// is caught and leaves the header as it was.
		try {
			UserInfoBean userInfo = ContextManager.getInstance().getAccount()
					.getAccountBean().getUserInfo();
			if (userInfoBean.getUserId() == userInfo.getUserId()) {
				// Swapping in the account's bean keeps later reads, such as the photo click, in
				// step with the edited profile.
				userInfoBean = userInfo;

				String nickName = userInfo.getNickName();
				if (profileName != null && nickName != null
						&& nickName.length() > 0) {
					profileName.setText(nickName);
				}

				if (userPhotoView != null) {
					userPhotoView.setImage(LazyLoadingImageView.TYPE_USER_ICON,
							LazyLoadingImageView.TYPE_USER_ICON_BIG,
							userInfo.getPhoto());
				}

				// Passing 0 as the default keeps the current background when the account has no
				// background URL.
				setUserProfileImage(userInfo, 0);
			}
		} catch (Exception e) {
		}
	}

	protected TTXMomentsCache getMomentsCache() {
		// Cache and both queries are keyed by the user id alone.
		return TTXMomentsManager.getInstance().getMomentsCacheByUserId(
				userInfoBean.getUserId());
	}

	protected void refreshMoments() {
		TTXMomentsManager.getInstance().queryNewProfileMoments(
				userInfoBean.getUserId(),
				new TTXMomentsManager.IMomentsCallback() {

					@Override
					public void success() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								momentListView.onLoadingFinished(null);
							}
						});
					}

					@Override
					public void fail() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ViewUtil.showNetworkErrorMessage(ProfileMomentsActivity.this);
								// A failed refresh shows the network error and puts the list into
								// its error state.
								momentListView.onLoadingError();
							}
						});
					}
				});
	}

	protected void loadHistoryMoments() {
		TTXMomentsManager.getInstance().queryOldProfileMoments(
				userInfoBean.getUserId(),
				new TTXMomentsManager.IMomentsCallback() {

					@Override
					public void success() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								momentListView.onLoadingHistoryFinished();
								if (moreProgressView != null) {
									moreProgressView
											.setVisibility(View.INVISIBLE);
								}
							}
						});
					}

					@Override
					public void fail() {
						// On failure only the footer spinner is hidden; the list is not told that
						// history loading finished.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (moreProgressView != null) {
									moreProgressView
											.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
				});
	}

	protected View getHeaderItemView() {
		View headerView = LayoutInflater.from(ProfileMomentsActivity.this)
				.inflate(R.layout.moment_list_header_item, null);
		userPhotoView = (LazyLoadingImageView) headerView
				.findViewById(R.id.profile_user_image);
		userPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the photo opens the full profile of the user shown, using the bean
				// current at tap time.
				ActivityFlowUtil.startUserProfile(ProfileMomentsActivity.this,
						userInfoBean);
			}
		});
		userPhotoView.setImage(LazyLoadingImageView.TYPE_USER_ICON,
				LazyLoadingImageView.TYPE_USER_ICON_BIG,
				userInfoBean.getPhoto());
		profileImage = (LazyLoadingImageView) headerView
				.findViewById(R.id.profile_bg);
		// default background picked by user id
		int[] imageList = { R.drawable.profile_bg_1, R.drawable.profile_bg_2,
				R.drawable.profile_bg_3, R.drawable.profile_bg_4 };
		// The id modulo 4 picks the default, e.g. id 10 gives 2 and so profile_bg_3. It is set
		// first and replaced by the user's own background when one exists.
		int imageIndex = (int) (userInfoBean.getUserId() % 4);
		setUserProfileImage(userInfoBean, imageList[imageIndex]);

		// Only the signed-in user gets a tappable background that starts the edit flow; on success
		// the background is reloaded from the updated account.
		if (userInfoBean.getUserId() == ContextManager.getInstance()
				.getCurrentUserId()) {
			profileImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClientLogger.logEvent("EVENT_CHANGE_PROFILE_BG_START",
							ProfileMomentsActivity.this);
					startEditBackgroundFlow(new IEditUserBackgroundCallback() {

						@Override
						public void onEditUserBackgroundFinish(boolean success) {
							if (success) {
								ClientLogger.logEvent(
										"EVENT_CHANGE_PROFILE_BG_SUCCESS",
										ProfileMomentsActivity.this);
								setUserProfileImage(ContextManager
										.getInstance().getAccount()
										.getAccountBean().getUserInfo(), 0);
							}
						}
					});
				}
			});
		}

		View dummyPadding = headerView
				.findViewById(R.id.profile_padding_above_user_image);
		dummyPadding.setVisibility(View.GONE);

		View nameBg = headerView.findViewById(R.id.user_profile_name_bg);
		// Setting even an empty listener makes the view clickable, so it takes taps without acting
		// on them.
		nameBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		profileName = (TextView) headerView
				.findViewById(R.id.user_profile_name);
		// The alias-preferred name is shown; only when it is empty does the label become a
		// tappable prompt to set a nickname.
		String nickName = userInfoBean.getAliasPreferred();
		if (nickName != null && nickName.length() > 0) {
			profileName.setText(nickName);
		} else {
			profileName.setText(R.string.set_nickname);
			profileName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditProfileFlowUtil.startEditNicknameAndSexFlow(
							ProfileMomentsActivity.this,
							R.string.edit_nickname_add_friend,
							new EditProfileFlowUtil.EditProfileFlowCallback() {

								@Override
								public void handleNextFlow() {
									// When the edit flow finishes, the label is reread from the
									// signed-in account and falls back to the prompt if the
									// nickname is still empty.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											UserInfoBean userInfoBean = ContextManager
													.getInstance()
													.getAccount()
													.getAccountBean()
													.getUserInfo();

											String nickName = userInfoBean
													.getNickName();
											if (nickName != null
													&& nickName.length() > 0) {
												profileName.setText(nickName);
											} else {
												profileName
														.setText(R.string.set_nickname);
											}
										}
									});
								}
							});
				}
			});
		}
		View bottomDummyView = headerView
				.findViewById(R.id.moment_profile_header_bottom_gap);
		bottomDummyView.setVisibility(View.VISIBLE);
		return headerView;
	}

	protected MomentsAdapter getAdapter() {
		// isStranger was fixed in onCreate, so the adapter sees the friendship state from when the
		// screen opened.
		return new ProfileMomentsAdapter(ProfileMomentsActivity.this,
				getMomentsCache(), isStranger);
	}

	private void setUserProfileImage(final UserInfoBean userInfo,
			final int defaultImage) {
		// Posted with runOnUiThread so any caller thread can use it; on the UI thread it runs at
		// once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Does nothing until getHeaderItemView has created profileImage.
				if (profileImage != null) {
					// 0 means keep whatever is shown; a positive resource id is set first as a
					// placeholder.
					if (defaultImage > 0) {
						profileImage.setImageResource(defaultImage);
					}
					String url = userInfo.getBackground();
					if (url != null && url.length() > 0) {
						// A file already stored locally for the URL is loaded directly; otherwise
						// the image is fetched from the URL.
						if (LocalImageFileHelper.isImageExists(
								ProfileMomentsActivity.this, url)) {
							profileImage.setImageLocal(url);
						} else {
							profileImage.setImage(url);
						}
					}
					// The parent is asked to lay out again after the image may have changed size.
					profileImage.getParent().requestLayout();
				}
			}
		});
	}
}
