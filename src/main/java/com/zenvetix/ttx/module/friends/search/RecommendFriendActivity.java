/*
 * Shows a list of recommended friends after asking the server for recommendations based on the
 * current city. A server list with at least five users is used as is. A shorter non-empty list is
 * topped up with address-book contacts, and an empty or missing list is replaced by address-book
 * contacts alone, with a no-result view when there are none. The addressContact field keeps the
 * last random contact, which both fill paths pass back to get the next one. The skip button
 * finishes with RESULT_OK.
 */
package com.zenvetix.ttx.module.friends.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GetFriendRecommendRequest;
import com.zenvetix.ttx.network.protocal.GetFriendRecommendResponse;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendActivity extends CommonActivity {

	/**
	 * Server lists with at least this many users are used as is; shorter ones are topped up toward
	 * this size.
	 */
	private static final int LEAST_RECOMMEND_COUNT = 5;

	private ListView listGuessFriend;

	/**
	 * The last random contact picked, passed back to getNextRandomContact for the following pick;
	 * it stays set between calls.
	 */
	private AddressBook addressContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_guess_you_like);

		TextView skipText = (TextView) findViewById(R.id.title_button);
		skipText.setText(R.string.friend_skip);
		skipText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}

		});
		listGuessFriend = (ListView) findViewById(R.id.list_recommand_friend);
		listGuessFriend.setAdapter(new FriendRecommandAdapter(RecommendFriendActivity.this));
		requestRecommandFriend();
	}

	private void requestRecommandFriend() {
		findViewById(R.id.refresh_info_area).setVisibility(View.VISIBLE);
		// Without a known geo address the request is sent with an empty city name.
		String cityName = "";
		CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
		if (cityInfo != null) {
			cityName = cityInfo.getCity();
		}

		GetFriendRecommendRequest request = new GetFriendRecommendRequest(cityName, false);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				// The response is parsed in the callback, and all view and adapter changes are
				// posted to the UI thread.
				GetFriendRecommendResponse friendResponse = new GetFriendRecommendResponse(response);
				final List<UserInfoBean> userList = friendResponse.getUserList();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (userList != null && userList.size() > 0) {
							// Since the size is more than 4, this means 5 or more. For example, 5
							// server users go straight to the adapter, while 3 are passed through
							// getMergeContactList to try to reach 5.
							if (userList.size() > LEAST_RECOMMEND_COUNT - 1) {
								FriendRecommandAdapter adapter = (FriendRecommandAdapter) listGuessFriend.getAdapter();
								adapter.updateSuggestionList(userList);
							} else {
								// too few server results, fill up from the address book
								List<UserInfoBean> mergedList = getMergeContactList(userList);
								FriendRecommandAdapter adapter = (FriendRecommandAdapter) listGuessFriend.getAdapter();
								adapter.updateSuggestionList(mergedList);
							}
						} else {
							List<AddressBook> addressContactList = AddrBookManager.getInstance().getAddressRecommendContacts();
							if (addressContactList != null) {
								if (addressContactList.size() > 0) {
									List<UserInfoBean> addressUserList = new ArrayList<UserInfoBean>();
									// The loop draws as many random contacts as the recommend list
									// has entries and skips null draws, so the result can be
									// shorter than that list.
									for (int i = 0; i < addressContactList.size(); i++) {
										addressContact = AddrBookManager.getInstance().getNextRandomContact(addressContact);
										if (addressContact != null) {
											UserInfoBean userInfoBean = new UserInfoBean();
											userInfoBean.setPhoto(addressContact.getPhoto());
											userInfoBean.setRelationShipType(addressContact.getRelationShipType());
											userInfoBean.setNickName(addressContact.getName());
											userInfoBean.setUserId(addressContact.getUserId());
											addressUserList.add(userInfoBean);
										}
									}

									FriendRecommandAdapter adapter = (FriendRecommandAdapter) listGuessFriend.getAdapter();
									adapter.updateSuggestionList(addressUserList);

									// The no-result view is hidden only on this path; in both
									// branches below it is shown, because there are no contacts to
									// show.
									findViewById(R.id.friend_no_result).setVisibility(View.GONE);
								} else {
									findViewById(R.id.friend_no_result).setVisibility(View.VISIBLE);
								}
							} else {
								findViewById(R.id.friend_no_result).setVisibility(View.VISIBLE);
							}
						}
						// The loading area is hidden after every outcome, whichever branch ran.
						findViewById(R.id.refresh_info_area).setVisibility(View.GONE);
					}
				});
			}
		});

	}

	/**
	 * Changes and returns the list it was given, or returns null for null input. Random contacts
	 * are added until the list holds five users, and the loop stops early when a pick is null or
	 * has relationship type -1. A pick whose user id is already in the list adds nothing, and the
	 * loop draws again. For example, with 3 server users, picks of a new contact, a contact
	 * already listed and another new contact give 5 entries.
	 */
	private List<UserInfoBean> getMergeContactList(List<UserInfoBean> userList) {
		if (userList != null) {
			UserInfoBean userInfoBean;
			while (userList.size() < LEAST_RECOMMEND_COUNT) {
				addressContact = AddrBookManager.getInstance().getNextRandomContact(addressContact);
				userInfoBean = new UserInfoBean();
				boolean isAddToUserList = true;
				if (addressContact == null || addressContact.getRelationShipType() == -1) {
					break;
				}
				// skip contacts already in the list
				for (int i = 0; i < userList.size(); i++) {
					if (userList.get(i).getUserId() == addressContact.getUserId()) {
						isAddToUserList = false;
						break;
					}
				}
				if (isAddToUserList) {
					userInfoBean.setPhoto(addressContact.getPhoto());
					userInfoBean.setRelationShipType(addressContact.getRelationShipType());
					userInfoBean.setNickName(addressContact.getName());
					userInfoBean.setUserId(addressContact.getUserId());
					userList.add(userInfoBean);
				}
			}
		}
		return userList;
	}
}
