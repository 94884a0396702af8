/*
 * Lets the user tick friends in a filterable list and hands the chosen users back to the caller as
 * the result. The selection lives in the list's FriendSelectAdapter, keyed by user id, and is
 * seeded from ids passed in the starting intent. The done button and the back key both end the
 * screen with RESULT_OK and the selected users under one extra. Friends come from the local friend
 * store, and only when that store is empty is a sync started, whose completion reloads the list on
 * the UI thread.
 */
package com.zenvetix.ttx.module.friends.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.friends.select.view.FriendSelectAdapter;
import com.zenvetix.ttx.ui.view.FilterBoxView;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * FriendSelectorActivity: select friends.
 * 
 * 
 */
public class FriendSelectorActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_choose_list);
		doInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Back counts as done, so it returns the current selection instead of cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithSelection();
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	private void finishWithSelection() {
		Intent data = new Intent();
		// The caller reads the selected users under this key, which differs from the key used for
		// the incoming ids.
		data.putExtra("result.contact.selected.ids", getAdapter().getSelectedUsers());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void doInit() {
		Bundle bundle = getIntent().getExtras();
		ListView listView = (ListView) findViewById(R.id.friend_choose_list);
		// getAdapter later reads the adapter back from the list view, so it must be set before any
		// getAdapter call below.
		listView.setAdapter(new FriendSelectAdapter());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final FriendSelectAdapter adapter =  getAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View selctedView, int position, long id) {
				long userId = adapter.getItemId(position);
				// The state is read before toggling: a row that was selected is about to be
				// cleared and gets the unchecked image, and an unselected row gets the check
				// image.
				boolean isSelected = adapter.isCurrentSelected(userId);
				View view = selctedView.findViewById(R.id.friend_choice_item_btn);
				view.setBackgroundResource(isSelected ? R.drawable.uncheck_btn : R.drawable.submit_icon);
				adapter.toggleSelect(userId);
			}
		});


		// Preselection is by id, so it works before any friend data has loaded; an id listed twice
		// is toggled on and then back off.
		if (bundle != null && bundle.containsKey("extra.contact.selected.ids")) {
			long[] ids = bundle.getLongArray("extra.contact.selected.ids");
			for (long userId : ids) {
				adapter.toggleSelect(userId);
			}
		}

		FilterBoxView filterBox = (FilterBoxView) findViewById(R.id.filter_box);
		filterBox.prepareForUse(new FilterBoxView.KeywordChangeListener() {

			@Override
			public void onKeywordChange(String keyword) {
				// Each keyword change rebuilds the shown sections, and the selection is kept
				// because it is stored by id.
				getAdapter().updateFilter(keyword);
			}
		});

		Button done = (Button) findViewById(R.id.friend_choice_done_btn);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});

		List<UserInfo> friendList = FriendManager.getInstance().getAllFriends(true);
		// Only a missing or empty local list starts a sync; if the sync fails, the list stays
		// empty.
		if (friendList != null && friendList.size() != 0) {
			updateAdapter(friendList);
		} else {
			FriendManager.getInstance().syncFriends(new FriendManager.SyncRelationshipListener() {
				@Override
				public void onSyncFail() {
				}

				@Override
				public void onSyncDone() {
					// The list is read again once the sync is done, and the adapter update is
					// posted to the UI thread because it changes the list view.
					final List<UserInfo> friendList = FriendManager.getInstance().getAllFriends(true);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateAdapter(friendList);
						}
					});

				}
			});
		}
	}

	private void updateAdapter(List<UserInfo> friendList) {
		FriendSelectAdapter adapter = getAdapter();
		adapter.updateData(friendList, new ArrayList<UserInfo>());
	}
	private FriendSelectAdapter getAdapter() {
		// The list view is looked up on each call and its adapter is cast, which works only after
		// doInit has set a FriendSelectAdapter.
		ListView listView = (ListView) findViewById(R.id.friend_choose_list);
		return (FriendSelectAdapter) listView.getAdapter();
	}

}
