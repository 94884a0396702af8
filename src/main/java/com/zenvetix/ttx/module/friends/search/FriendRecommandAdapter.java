/*
 * Shows suggested users as list rows with the same relationship-dependent status area as the
 * address-book list. updateSuggestionList replaces the adapter's own copy of the suggestions and
 * redraws. getView binds each row and names it after a matching local contact when one exists. The
 * add button may first run the nickname/sex edit flow. startAddFriendFlow then shows a loading
 * indicator, sends a friend request through FriendManager, fetches the user's profile, updates the
 * row's relationship type in memory and refreshes.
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
import com.zenvetix.ttx.util.StringMD5Util;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class FriendRecommandAdapter extends BaseAdapter {

    /**
     * Adapter-owned copy that is never reassigned, so it is never null; callers' lists are copied,
     * not kept.
     */
    private List<UserInfoBean> friendList = new ArrayList<UserInfoBean>();
    CommonActivity activity;
    public FriendRecommandAdapter(CommonActivity activity) {
        this.activity = activity;
    }
    public void updateSuggestionList(List<UserInfoBean> suggestionList){
        // Clearing before copying means a null argument leaves an empty list and zero rows.
        friendList.clear();
        if(suggestionList!=null){
            friendList.addAll(suggestionList);
        }
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the suggested user's id rather than the position.
        return ((UserInfoBean) getItem(position)).getUserId();
    }
    /**
     * Prefers the name from the local address book. Each contact's mobile is MD5-hashed and
     * compared with the user's hash code, and the first match wins. Contacts without a mobile are
     * skipped, and with no match the nickname is used. This scans the contact list once per bound
     * row.
     */
    private String getNameDesc(UserInfoBean userInfo){
    	List<AddressBook> addressContactList = AddrBookManager.getInstance().getContactList();
    	for(AddressBook addressBook:addressContactList){
    		String phoneNumber = addressBook.getMobile();
    		if(phoneNumber==null){
    			continue;
    		}
    		phoneNumber = StringMD5Util.MD5(phoneNumber);
    		if(phoneNumber.equals(userInfo.getHashCode())){
    			return addressBook.getName();
    		}
    	}
    	return userInfo.getNickName();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated from the parent's context; the holder caches the three views for recycled
            // rows.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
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
        if( friendList != null && friendList.size()!=0){
            final LazyLoadingImageView image = (LazyLoadingImageView) holder.friend_icon;
            final UserInfoBean userInfo = friendList.get(position);
            // Resets to the default avatar so a recycled row does not keep the previous user's
            // photo.
            image.setImageResource(R.drawable.default_avatar_icon);
            String photo = userInfo.getPhoto();
            // A blank or whitespace-only photo string keeps the default avatar.
            if(photo!=null && photo.trim().length()!=0){
                image.setImage(LazyLoadingImageView.TYPE_USER_ICON, userInfo.getPhoto());
            }
            image.register();
            holder.item_name.setText(getNameDesc(userInfo));
            int relationShip = userInfo.getRelationShipType();
            // Same mapping as the address-book rows: 3 and 5 show sent-invite text, 1 added text,
            // 0 the add button, anything else the invite button. All four views are set every time
            // because rows are recycled.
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
                            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", activity, "nickname_popup_from" , "find_friend_guess_add_friend");
                            EditProfileFlowUtil.startEditNicknameAndSexFlow(activity, R.string.edit_nickname_add_friend, new EditProfileFlowUtil.EditProfileFlowCallback() {
                                
                                @Override
                                public void handleNextFlow() {
                                    ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", activity, "nickname_set_success_from" , "find_friend_guess_add_friend");
                                    // The listener captures the position, not the user, so
                                    // startAddFriendFlow reads whichever user is at that index
                                    // when it runs, possibly after the nickname flow has finished.
                                    startAddFriendFlow(position);
                                }
                            });
                        }else{
                            startAddFriendFlow(position);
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
            default:
                holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.VISIBLE);
                holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
                holder.item_relationship.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClientLogger.logEvent("EVENT_20_ADD_SMS_FRIEND",activity);
                    	Bundle b = new Bundle();
                        // Fields are read from friendList at click time, using the captured
                        // position.
                        b.putString("name", friendList.get(position).getNickName());
                        b.putString("email", friendList.get(position).getEmail());
                        b.putString("mobile", friendList.get(position).getMobile());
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
     * Logs an event chosen by the host screen's class, then sends the request. Each listener
     * callback calls dismissLoading; on success that happens only when the profile request's
     * callback runs.
     */
    private void startAddFriendFlow( final int position ){
    	if(activity instanceof RecommendFriendActivity){
    		ClientLogger.logEvent("EVENT_ADD_FRIEND_JUST_REGISTER", activity);
    	}else if(activity instanceof AddFriendActivity){
    		ClientLogger.logEvent("EVENT_20_ADD_GUESS_FRIEND",activity);
    	}
    	activity.showLoading();
    	FriendManager.getInstance().addFriendRequest(friendList.get(position).getUserId(), null, new FriendManager.RelationshipActionListener() {
        	@Override
        	public void onActionSucced(long friendId,final int newRelationShip) {
        	    HttpRequest request = new UserProfileRequest(friendId);
                NetworkTask.execute(request, new IActionListener() {
                    
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response) {
                        // Only the in-memory row type changes here; unlike the address-book list,
                        // nothing is stored back.
                        activity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                friendList.get(position).setRelationShipType(newRelationShip);
                                notifyDataSetChanged();
                            }
                        });
                        // dismissLoading is called directly in the callback, not inside the posted
                        // runnable.
                        activity.dismissLoading();
                        UserProfileResponse userProfileResponse = new UserProfileResponse(response);
                        final UserInfoBean userInfo = userProfileResponse.getUserInfo();
                        // A system user with new type 5 goes to addFriend here and then, through
                        // the else branch below, to addInviting; type 1 goes only to addFriend;
                        // other types go only to addInviting.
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
        		activity.dismissLoading();
        		// Code 4 is ignored apart from hiding the loader; code 2 redraws the unchanged
        		// rows; other codes do nothing further.
        		if(errorCode == 4){
        			
        		}else if(errorCode == 2){
        			activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		        			notifyDataSetChanged();						
						}
					});
        		}
        	}

			@Override
			public void onActionFailed() {
				activity.dismissLoading();
				// The no-argument failure hides the loader and posts a network-error toast.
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
