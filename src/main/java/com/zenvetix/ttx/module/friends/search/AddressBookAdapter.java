/*
 * Shows the phone's address-book contacts as list rows, each with a status area whose buttons
 * depend on the contact's relationship type. loadData pulls contacts from AddrBookManager, sorts
 * them into groups and keeps the result in addressContactList, which getView binds to recycled
 * rows. Tapping the add button may first run the nickname/sex edit flow. startAddFriendFlow then
 * shows the add-friend dialog, fetches the new friend's profile, updates the contact's
 * relationship, writes the list back through AddrBookManager and refreshes. Calling clearCache and
 * then notifyDataSetChanged rebuilds the list from the manager.
 */
package com.zenvetix.ttx.module.friends.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UserProfileRequest;
import com.zenvetix.ttx.network.protocal.UserProfileResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAdapter extends BaseAdapter {
    /**
     * Display order of the rows; null after clearCache until notifyDataSetChanged reloads it.
     * startAddFriendFlow writes this same list back to AddrBookManager, so relationship changes
     * made on its elements are what get stored.
     */
    List<AddressBook> addressContactList;
    /**
     * Host screen: used to inflate rows, start the invite screen, post work to the UI thread and
     * read isAddEditProfileDialog.
     */
    CommonActivity activity;

    public AddressBookAdapter(CommonActivity activity) {
        this.activity = activity;
        // Loading here means getCount is right before the first notifyDataSetChanged call.
        loadData();
    }
    
    
    /**
     * Builds a new list and assigns it to addressContactList only at the end.
     */
    private void loadData(){
        List<AddressBook> srcAddressList = AddrBookManager.getInstance().getContactList();
        List<AddressBook> contactList = new ArrayList<AddressBook>();
        List<AddressBook> invitingList = new ArrayList<AddressBook>();
        List<AddressBook> strangerList = new ArrayList<AddressBook>();
        List<AddressBook> friendList = new ArrayList<AddressBook>();
        List<AddressBook> unkownList = new ArrayList<AddressBook>();
        for(AddressBook addressBook:srcAddressList){
            // Buckets by relationship type: 1 and 2 go to friends, 0 to strangers, 3 and 5 to
            // inviting, 4 and 6 are dropped, and anything else goes to unknown. For example types
            // [1, 0, 5, 7, 4] end up ordered [0, 5, 7, 1], and the 4 is not shown.
            if(addressBook.getRelationShipType()== 1 || addressBook.getRelationShipType()== 2){
                friendList.add(addressBook);
            }else if(addressBook.getRelationShipType() == 0){
                strangerList.add(addressBook);
            }else if(addressBook.getRelationShipType() == 6 || addressBook.getRelationShipType() == 4){
                // relationship types 4 and 6 are not listed
            }else if(addressBook.getRelationShipType() == 5 || addressBook.getRelationShipType() == 3){
                invitingList.add(addressBook);
            }else{
                unkownList.add(addressBook);
            }
        }
        
        // Groups are appended as strangers, inviting, unknown, then friends; within a group the
        // manager's order is kept.
        contactList.addAll(strangerList);
        contactList.addAll(invitingList);
        contactList.addAll(unkownList);
        contactList.addAll(friendList);
        addressContactList = contactList;
    }

    public void clearCache(){
        // Only drops the reference; the next notifyDataSetChanged sees null and reloads from
        // AddrBookManager.
        addressContactList=null;
    }
    
    
    @Override
    public void notifyDataSetChanged() {
        // Reloads only when the list is null or empty, so a non-empty list is not re-read from the
        // manager here; in-place edits such as those in startAddFriendFlow are simply redrawn.
        if(addressContactList==null || addressContactList.size()==0){
            loadData();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count=0;
        if(addressContactList!=null){
            count=addressContactList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null before any data is loaded or after clearCache.
        return addressContactList!=null?addressContactList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when loadData reorders rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder caches the three views so recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.contact_list_item, null);
            holder = new ViewHolder();
            holder.friend_icon = (ImageView) convertView
                    .findViewById(R.id.friend_icon);
            holder.item_name = (TextView) convertView
                    .findViewById(R.id.contact_name);
            holder.item_relationship = convertView
                    .findViewById(R.id.contact_status_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if( addressContactList != null && addressContactList.size()!=0){
            // Declared final so the click listeners set below act on this contact object, the one
            // bound at this time.
            final AddressBook currentContact= addressContactList.get(position);
            final LazyLoadingImageView image = (LazyLoadingImageView) holder.friend_icon;
            // Resets to the default avatar first so a recycled row does not show the previous
            // contact's photo; the lazy loader replaces it only when a photo is set.
            image.setImageResource(R.drawable.default_avatar_icon);
            if (currentContact.getPhoto() != null) {
                image.setImage(LazyLoadingImageView.TYPE_USER_ICON, currentContact.getPhoto());
            }
            image.register();
            holder.item_name.setText(currentContact.getName());
            int relationShip = currentContact.getRelationShipType();
            // Every case sets all four status views because recycled rows keep the visibility from
            // their last binding. Types 3 and 5 show the sent-invite text, 1 the added text, 0 the
            // add button.
            switch(relationShip){
            case 3:
                holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.VISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.VISIBLE);
                holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
                break;
            case 0:
                holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.VISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (activity.isAddEditProfileDialog) {
                            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", activity, "nickname_popup_from" , "find_friend_addressbook_add_friend");
                            EditProfileFlowUtil.startEditNicknameAndSexFlow(activity, R.string.edit_nickname_add_friend, new EditProfileFlowUtil.EditProfileFlowCallback() {
                                
                                @Override
                                public void handleNextFlow() {
                                    ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", activity, "nickname_set_success_from" , "find_friend_addressbook_add_friend");
                                    startAddFriendFlow(currentContact);
                                }
                            });
                        }else{
                            startAddFriendFlow(currentContact);
                        }
                    }
                });
                break;
            case 5:
                holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.VISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
                break;
            // Any type other than 0, 1, 3 and 5 lands here, including 2, which loadData groups
            // with friends.
            default:
                holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.VISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The invite screen receives name, email and mobile packed into one Bundle
                        // under the extra key info.
                        Bundle b = new Bundle();
                        b.putString("name", currentContact.getName());
                        b.putString("email", currentContact.getEmail());
                        b.putString("mobile", currentContact.getMobile());
                        Intent intent = new Intent();
                        intent.setClassName(activity, ActivityNames.INVITE_FROM_CONTACT);
                        intent.putExtra("info", b);
                        activity.startActivity(intent);
                    }
                });
                break;
            }
            
            
            
            
            
        }
        return convertView;
    }

    /**
     * Runs after any profile edit. The dialog from ViewUtil reports through the listener below; on
     * success the contact's new type is stored and the row redrawn.
     */
    private void startAddFriendFlow(final AddressBook currentContact) {
        ClientLogger.logEvent("added_friend_id", activity, "added_friend_id", String.valueOf(currentContact.getUserId()));
        ViewUtil.showAddFriendDialog(activity, currentContact.getUserId(), new FriendManager.RelationshipActionListener() {
        	@Override
        	public void onActionSucced(long friendId,final int newRelationShip) {
        	    // Local state is changed only inside this profile request's callback.
        	    HttpRequest request = new UserProfileRequest(friendId);
                NetworkTask.execute(request, new IActionListener() {
                    
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        // The list edit and redraw are posted to the UI thread, while parsing the
                        // response and the FriendManager updates below run directly in this
                        // callback.
                        activity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                currentContact.setRelationShipType(newRelationShip);
                                // currentContact is an element of addressContactList, so storing
                                // the list persists the new type.
                                AddrBookManager.getInstance().storeAddrBookContact(addressContactList);
                                notifyDataSetChanged();
                            }
                        });
                        UserProfileResponse userProfileResponse = new UserProfileResponse(response);
                        final UserInfoBean userInfo = userProfileResponse.getUserInfo();
                        // A system user with new type 5 is passed to addFriend here and also,
                        // through the else branch below, to addInviting; type 1 goes only to
                        // addFriend; any other type goes only to addInviting.
                        if(userInfo.isSysUser()){
                            if(5==newRelationShip){
                                FriendManager.getInstance().addFriend(new UserInfo(userInfo));
                            }
                        }
                        if(newRelationShip==1){
                            FriendManager.getInstance().addFriend(new UserInfo(userInfo));
                        }else{
                            FriendManager.getInstance().addInviting(new UserInfo(userInfo));
                        }
                    }
                });
        	}
        	@Override
        	public void onActionFailed(int errorCode) {
        		// Code 4 is ignored; code 2 stores the unchanged list again and redraws; other
        		// codes do nothing.
        		if(errorCode == 4){
        			
        		}else if(errorCode == 2){
        			activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		        			AddrBookManager.getInstance().storeAddrBookContact(addressContactList);
		        			notifyDataSetChanged();						
						}
					});
        		}
        	}

			@Override
			public void onActionFailed() {
				// The no-argument failure only shows a network-error toast on the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ViewUtil.showToastMessage(activity, R.string.network_error);
					}
				});
			}
        });
    }
    
}
