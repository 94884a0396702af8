/*
 * Shows the phone contacts synced by AddrBookManager and lets the user open their profiles or
 * invite them. A contact whose relationship type is 0, 1 or 3 opens a user profile built from its
 * fields; any other type opens the invite screen with its name, email and mobile. Refresh re-syncs
 * the address book, clears the adapter cache and redraws the list; a sync also starts on creation
 * when no contacts are cached. One-key invite sends one request for every contact not yet joined,
 * at most once per TIME_INTERVAL, tracked by a timestamp in shared preferences.
 */
package com.zenvetix.ttx.module.friends.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.OnekeyInviteRequest;
import com.zenvetix.ttx.network.protocal.OnekeyInviteResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.List;

public class ViewSyncAddressBookActivity extends CommonActivity{
	

	ListView list;

	List<String> names;
	List<String> emails;
	List<String> numbers;

	/**
	 * One week in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000, which fits in an int.
	 */
	private static final int TIME_INTERVAL = 1000 * 60 * 60 * 24 * 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_sync_address_book);
		ViewUtil.setScreenTitle(this, R.string.friend_from_contact);
        list = (ListView)findViewById(R.id.list_sync_contact);
        ClientLogger.logEvent("EVENT_FRIEND_SEARCH_BY_ADDRBOOK_SUCCESS", this);

        final AddressBookAdapter adapter = new AddressBookAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	

				// getItemAtPosition goes through the list's own adapter, so any header rows count
				// toward position.
				final AddressBook addressContact = (AddressBook) parent
						.getItemAtPosition(position);
				
				
				int relationShip = addressContact.getRelationShipType();
				switch (relationShip) {

				case 3:
				case 0:
				case 1: {

						UserInfoBean userInfoBean=new UserInfoBean();
						userInfoBean.setUserId(addressContact.getUserId());
						userInfoBean.setRelationShipType(addressContact.getRelationShipType());
						userInfoBean.setNickName(addressContact.getName());
						userInfoBean.setPhoto(addressContact.getPhoto());
						userInfoBean.setMobile(addressContact.getMobile());
						userInfoBean.setEmail(addressContact.getEmail());
						userInfoBean.setFavoriteProtected(true);
						
						ActivityFlowUtil.startUserProfile(ViewSyncAddressBookActivity.this, userInfoBean);
						break;
					}

				default: {

						Bundle bundle = new Bundle();
						bundle.putString("name", addressContact.getName());
						bundle.putString("email", addressContact.getEmail());
						bundle.putString("mobile", addressContact.getMobile());

						Intent intent = new Intent();
						intent.setClassName(ViewSyncAddressBookActivity.this,
								ActivityNames.INVITE_FROM_CONTACT);
						intent.putExtra("info", bundle);
						startActivity(intent);

						break;
					}
				}
			
			}
        	
        });
		
		// Shows the invite button first, then wires refresh, which may start the first sync.
		onekeyInvite();
		prepareRefresh();
	
	}
	
	
	
	/**
	 * Forces a full sync. On success the list is redrawn on the UI thread; on failure loading is
	 * dismissed and a network error is shown.
	 */
	private void refresh() {
	
		showLoading();
		final AddrBookManager bookMgr = AddrBookManager.getInstance();
		bookMgr.syncAddressBook(true,
				new AddrBookManager.ISyncAddressBookCallback() {
					@Override
					public void success() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A ListView with header or footer views wraps its adapter in a
								// HeaderViewListAdapter, so the real adapter is unwrapped before
								// its cache is cleared.
								ListAdapter listAdapter = list.getAdapter();
								if(listAdapter instanceof HeaderViewListAdapter) {
									HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)listAdapter;
									listAdapter = headerViewListAdapter.getWrappedAdapter();
								}
								// The adapter keeps its rows until its cache is cleared, as AddFriendActivity does.
								if(listAdapter instanceof AddressBookAdapter) {
									((AddressBookAdapter) listAdapter).clearCache();
								}
								// After the cache is cleared, this makes the list rebuild its
								// rows.
								if(listAdapter instanceof BaseAdapter) {
									BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
									baseAdapter.notifyDataSetChanged();
								}
								dismissLoading();
							}
						});

					}

					@Override
					public void fail() {
						dismissLoading();
						ViewUtil.showNetworkErrorMessage(ViewSyncAddressBookActivity.this);
					}
				});
	
	}
    private void prepareRefresh() {
		findViewById(R.id.refresh_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						refresh();
					}
				});

		final AddrBookManager bookMgr = AddrBookManager.getInstance();

		// Contacts cached by the last sync; this local variable shadows the ListView field.
		List<AddressBook> list = bookMgr.getContactList();

		// With no cached contacts the sync starts at once, without waiting for the button.
		if (list.size() == 0) {
			refresh();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}
	
	private void onekeyInvite() {
		LinearLayout btn = (LinearLayout)findViewById(R.id.onekey_invite_button);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOnekeyInviteAlertDialog();			
			}
		});
	}
	
	private void sendOnekeyInvite() {
		
		// Only contacts not yet joined are sent, all in one request.
		List<AddressBook> list = AddrBookManager.getInstance().getNoJoinContactList();
		OnekeyInviteRequest request = new OnekeyInviteRequest(list);
		ClientLogger.logEvent("EVENT_FRIEND_ONEKEY_INVITE", this);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {

				OnekeyInviteResponse onekeyInviteResponse = new OnekeyInviteResponse(response);
				// Only a successful invite stores the time, so a failed one can be retried at
				// once. Loading is dismissed either way, ending the spinner started from the
				// dialog.
				if(onekeyInviteResponse.isSucceed()) {
					ViewUtil.showToastMessage(ViewSyncAddressBookActivity.this, R.string.onekey_invite_success);
					//save time in local shared preference
					SharedPreferences onekeyInviteTimeRef = getSharedPreferences("onekeyInviteTimeRef",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = onekeyInviteTimeRef.edit();
					editor.putLong("onekeyInviteTime", System.currentTimeMillis());
					editor.commit();
				} else {
					ViewUtil.showToastMessage(ViewSyncAddressBookActivity.this, R.string.onekey_invite_failed);
				}
				dismissLoading();
			}
		});
	}

	private void showOnekeyInviteAlertDialog() {
		
		SharedPreferences onekeyInviteTimeRef = getSharedPreferences(
				"onekeyInviteTimeRef", Context.MODE_PRIVATE);
		// With no stored time, the default of 0 makes the gap larger than TIME_INTERVAL, so a
		// first invite always gets the dialog. For example, an invite 3 days ago gives 259,200,000
		// ms, below 604,800,000, so the duplicate message is shown instead.
		long oldTime = onekeyInviteTimeRef.getLong("onekeyInviteTime", 0);
        long deltTime = System.currentTimeMillis() - oldTime;
        if (deltTime > TIME_INTERVAL) {			
        	// The positive button carries the cancel label and only closes the dialog; the
        	// negative button carries the ok label and sends the invite.
        	AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tip).setMessage(R.string.onekey_invite_smg)
					.setPositiveButton(R.string.onekey_invite_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setNegativeButton(R.string.onekey_invite_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendOnekeyInvite();
							showLoading();
						}
					}).create();
			dialog.show();
			
        } else {
        	String duplicateMessage = (String)ViewSyncAddressBookActivity.this.
                getText(R.string.onekey_invite_duplicate);
        	showMessageOnUiThread(this, duplicateMessage);
        }
	}
}
