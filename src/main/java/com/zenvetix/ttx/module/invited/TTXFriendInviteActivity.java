/*
 * Lists pending friend invitations and address-book friend recommendations in one ListView with
 * section title rows, and lets the user accept, ignore, add or open a profile. onStart calls
 * updateDataAndUi, which copies the invite list from TTXInviteMsgManager and the recommendations
 * from AddrBookManager into FriendInviteAdapter. The adapter then rebuilds its flat dataList on
 * the UI thread. Each action is reported to a manager, and its success callback calls
 * updateDataAndUi again so the list reflects the change. onStop asks AddrBookManager to store its
 * ignore list and contacts.
 */
package com.zenvetix.ttx.module.invited;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.PinyinUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.InvitedMsgBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class TTXFriendInviteActivity extends CommonActivity {
    /**
     * Created in onCreate and reused; updateDataAndUi relies on it existing before onStart.
     */
    FriendInviteAdapter inviteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkProfileNickname();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_invite);
        ViewUtil.setScreenTitle(this, R.string.my_message_invite);

        ListView listView = (ListView) findViewById(R.id.listView);
        inviteAdapter = new FriendInviteAdapter();
        listView.setAdapter(inviteAdapter);
        // Row clicks are routed by item type; title rows hold Integer markers and match neither
        // branch of the listener, so clicking them does nothing.
        listView.setOnItemClickListener(new FriendInviteItemOnItemClickListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so the list is rebuilt when the user comes back from a profile
        // or the add-friend screen.
        updateDataAndUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists the recommendations ignored or updated in this session when the screen stops.
        AddrBookManager.getInstance().storeIgnoreList();
        AddrBookManager.getInstance().storeAddrBookContact();
    }

    /**
     * Wraps the refresh in runOnUiThread so manager callbacks can call it. Both setters must run
     * before notifyDataSetChanged, because the override rebuilds dataList from the fields they
     * set.
     */
    private void updateDataAndUi() {
        // update friend invite recommend list information.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                inviteAdapter.setAddressBook(getAddressBookFriendsRecommend());
                inviteAdapter.setInvitedMsg(TTXInviteMsgManager.getInstance().getInviteMsgList());
                inviteAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows loading and asks FriendManager to accept. On success the invite is removed, a UserInfo
     * is built from its id, nickname, spell name and photo with the new relationship type and
     * added as a friend, and the list is refreshed. Both failure callbacks hide loading and show a
     * network error.
     */
    private void acceptFriendInvited(final InvitedMsgBean msg) {
        showLoading();
        FriendManager.getInstance().acceptFriend(msg.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId, int newRelationShip) {
                        // refresh the Adapter ,if succed.
                        TTXInviteMsgManager.getInstance().remove(msg);
                        String nickName = msg.getNickName();
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setUserId(userId);
                        userInfoBean.setFavoriteProtected(true);
                        userInfoBean.setNickName(nickName);
                        // The spell name is the upper-cased pinyin of the nickname, e.g. "zhang"
                        // becomes "ZHANG"; it is set only when both the nickname and the pinyin
                        // are non-null.
                        if (nickName != null) {
                            String spellName = PinyinUtil.getPinyin(msg.getNickName());
                            if (spellName != null) {
                                spellName = spellName.toUpperCase();
                                userInfoBean.setSpellName(spellName);
                            }
                        }
                        userInfoBean.setPhoto(msg.getPhoto());
                        userInfoBean.setRelationShipType(newRelationShip);
                        UserInfo userInfo = new UserInfo(userInfoBean);
                        FriendManager.getInstance().addFriend(userInfo);

                        updateDataAndUi();
                        dismissLoading();

                    }

                    @Override
                    public void onActionFailed() {
                        dismissLoading();

                        ViewUtil.showNetworkErrorMessage(TTXFriendInviteActivity.this);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        dismissLoading();

                        ViewUtil.showNetworkErrorMessage(TTXFriendInviteActivity.this);
                    }
                });
        // Logged as soon as the request is issued, before and regardless of its outcome.
        ClientLogger.logEvent("EVENT_RELATION_ACCEPT_FRIEND", this);

    }

    /**
     * On success the invite is removed, the list refreshed, the chat snapshot with that user
     * dropped, and the chat history cleared. The failure callbacks only hide loading, without
     * showing an error message.
     */
    private void ignoreFriendInvited(final InvitedMsgBean msg) {
        showLoading();
        FriendManager.getInstance().refuseFriend(msg.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId, int newRelationShip) {
                        // refresh the Adapter ,if succed.
                        TTXInviteMsgManager.getInstance().remove(msg);
                        updateDataAndUi();
                        dismissLoading();
                        TTXImChatSnapShotManager.getInstance().removeChatSnapshot(userId); 

                        // History clearing is posted to the message channel's thread instead of
                        // running in this callback.
                        TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {

                            @Override
                            public void run() {
                                TTXImMessageChannel.getInstance().clearHistoryMessage(userId);
                            }
                        });
                        
                    }

                    @Override
                    public void onActionFailed() {
                        dismissLoading();
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        dismissLoading();
                    }
                });

    }

    private void addFriendRecommend(final AddressBook addressBook) {
        // isAddEditProfileDialog is inherited from CommonActivity. When it is set, the
        // nickname-and-sex edit flow runs first and the add-friend dialog opens only from
        // handleNextFlow; an event is logged both when the popup opens and when the nickname is
        // set.
        if (isAddEditProfileDialog) {
            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", this, "nickname_popup_from", TTXFriendInviteActivity.class.getSimpleName());
            EditProfileFlowUtil.startEditNicknameAndSexFlow(this,
                    R.string.edit_nickname_add_friend,
                    new EditProfileFlowUtil.EditProfileFlowCallback() {
                        @Override
                        public void handleNextFlow() {
                            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", TTXFriendInviteActivity.this, "nickname_set_success_from", TTXFriendInviteActivity.class.getSimpleName());
                            startAddFriendFlow(addressBook);
                        }
                    });
        } else {
            startAddFriendFlow(addressBook);
        }
    }

    private void startAddFriendFlow(final AddressBook addressBook) {
        // On success the recommendation's relationship type is updated in AddrBookManager and the
        // list refreshed. The plain failure shows a network error; the error-code failure does
        // nothing.
        ViewUtil.showAddFriendDialog(this, addressBook.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(long userId, int newRelationShip) {
                        AddrBookManager.getInstance().updateRelationshipType(userId, newRelationShip);
                        updateDataAndUi();
                    }

                    @Override
                    public void onActionFailed() {
                        ViewUtil.showNetworkErrorMessage(TTXFriendInviteActivity.this);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                    }
                });
    }

    /**
     * Ignore the friend recommend information.
     * 
     * @param addressBook Friend recommend address information.
     * */
    private void ignoreFriendRecommend(final AddressBook addressBook) {

        // Ignoring is recorded only in AddrBookManager, and the refresh drops the row; onStop
        // persists it through storeIgnoreList.
        AddrBookManager.getInstance().ignoreRecommend(addressBook.getUserId());
        updateDataAndUi();
    }

    /**
     * Get the friend recommend data from the address book.
     * */
    private List<AddressBook> getAddressBookFriendsRecommend() {
        return AddrBookManager.getInstance().getAddressRecommendContacts();
    }

    public void onInviteFriendButtonClicked(View view) {
        ActivityFlowUtil.startAddFriend(this);
    }

    class FriendInviteItemOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            // Returns the adapter's getItem result: an Integer title marker, an InvitedMsgBean or
            // an AddressBook.
            Object o = listView.getItemAtPosition(position);
            if (o instanceof InvitedMsgBean) {
                InvitedMsgBean msgBean = (InvitedMsgBean) o;

                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUserId(msgBean.getUserId());
                userInfoBean.setPhoto(msgBean.getPhoto());
                userInfoBean.setFavoriteProtected(true);

                // Invitations always open the profile with relationship type 4, while address-book
                // rows pass their own stored type.
                userInfoBean.setRelationShipType(4);

                String nickName = msgBean.getNickName();
                userInfoBean.setNickName(nickName);

                if (nickName != null) {
                    String spellName = PinyinUtil.getPinyin(nickName);
                    if (spellName != null) {
                        spellName = spellName.toUpperCase();
                    }
                    // Unlike the accept path, the spell name is set here even when pinyin returns
                    // null.
                    userInfoBean.setSpellName(spellName);
                }

                ActivityFlowUtil.startUserProfile(TTXFriendInviteActivity.this, userInfoBean);
            } else if (o instanceof AddressBook) {
                AddressBook addressBook = (AddressBook) o;

                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUserId(addressBook.getUserId());
                userInfoBean.setPhoto(addressBook.getPhoto());
                userInfoBean.setFavoriteProtected(true);

                userInfoBean.setRelationShipType(addressBook.getRelationShipType());
                userInfoBean.setEmail(addressBook.getEmail());
                // Address-book rows also carry email and mobile into the profile, which invitation
                // rows do not.
                userInfoBean.setMobile(addressBook.getMobile());

                String nickName = addressBook.getName();
                userInfoBean.setNickName(nickName);

                if (nickName != null) {
                    String spellName = PinyinUtil.getPinyin(nickName);
                    if (spellName != null) {
                        spellName = spellName.toUpperCase();
                    }
                    userInfoBean.setSpellName(spellName);
                }

                ActivityFlowUtil.startUserProfile(TTXFriendInviteActivity.this, userInfoBean);
            }
        }
    }

    /**
     * display InvitedMsgBean and friend recommend information.
     * */
    class FriendInviteAdapter extends BaseAdapter {

        List<Object> dataList;

        List<InvitedMsgBean> invitedMsgBeans;

        List<AddressBook> addressBooks;

        /**
         * getView compares items with ==, so a title row is recognized by being this exact Integer
         * instance, the one added to dataList.
         */
        final Integer DATA_INVITED_TITLE = 1;

        final Integer DATA_RECOMMEND_TITLE = 2;

        @Override
        public void notifyDataSetChanged() {

            if (dataList == null) {
                dataList = new ArrayList<Object>();
            } else {
                dataList.clear();
            }
            if (invitedMsgBeans != null && invitedMsgBeans.size() > 0) {
                dataList.add(DATA_INVITED_TITLE);
                dataList.addAll(invitedMsgBeans);
            }
            if (addressBooks != null && addressBooks.size() > 0) {
                dataList.add(DATA_RECOMMEND_TITLE);
                dataList.addAll(addressBooks);
            }

            if (dataList.size() == 0) {
                findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }

        public void setInvitedMsg(List<InvitedMsgBean> invitedMsgBeans) {

            // Copies the incoming list; null becomes an empty list, which notifyDataSetChanged
            // then skips.
            this.invitedMsgBeans = new ArrayList<InvitedMsgBean>();
            if (invitedMsgBeans != null) {
                this.invitedMsgBeans.addAll(invitedMsgBeans);
            }
        }

        public void setAddressBook(List<AddressBook> addressBooks) {
            this.addressBooks = new ArrayList<AddressBook>();
            if (addressBooks != null) {
                this.addressBooks.addAll(addressBooks);
            }
        }

        public int getCount() {
            // Reports 0 until the first notifyDataSetChanged creates dataList.
            return dataList == null ? 0 : dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            // The id is the position, so ids are not stable across rebuilds.
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views are reused, and every branch below sets the visibility of all four
            // parts (section title, accept item, recommend item, divider), so a view from another
            // row type is fully reset.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.invite_item, null);
            }
            // Only the last row shows the bottom border, e.g. position 2 when the count is 3.
            if (position == getCount() - 1) {
                view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }
            Object object = getItem(position);
            if (object == DATA_INVITED_TITLE) {
                view.findViewById(R.id.accept_item).setVisibility(View.GONE);
                view.findViewById(R.id.recommend_item).setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                View sectionTitle = view .findViewById(R.id.section_title);
                sectionTitle.setVisibility(View.VISIBLE);
                TextView tv = (TextView) sectionTitle.findViewById(R.id.textview);
                tv.setText(R.string.friend_request);
            } else if (object == DATA_RECOMMEND_TITLE) {
                view.findViewById(R.id.accept_item).setVisibility(View.GONE);
                view.findViewById(R.id.recommend_item).setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                View sectionTitle = view.findViewById(R.id.section_title);
                sectionTitle.setVisibility(View.VISIBLE);
                TextView tv = (TextView) sectionTitle.findViewById(R.id.textview);
                tv.setText(R.string.friend_in_ttx);
            } else if (object instanceof InvitedMsgBean) {
                // Display InvitedMsgBean information
                view.findViewById(R.id.recommend_item).setVisibility(View.GONE);
                view.findViewById(R.id.section_title).setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                View acceptVIew = view.findViewById(R.id.accept_item);
                acceptVIew.setVisibility(View.VISIBLE);

                final InvitedMsgBean msgBean = (InvitedMsgBean) object;

                TextView nameTextView = (TextView) acceptVIew.findViewById(R.id.name);
                String name = msgBean.getNickName();
                // A null nickname is shown as empty text.
                if (name == null) {
                    name = "";
                }
                nameTextView.setText(name);

                TextView commentTextView = (TextView) acceptVIew.findViewById(R.id.comment);
                String comment = msgBean.getComment();
                // The comment line is hidden when the comment is null or empty.
                if (comment == null || comment.length() <= 0) {
                    commentTextView.setVisibility(View.GONE);
                } else {
                    commentTextView.setVisibility(View.VISIBLE);
                    commentTextView.setText(comment);
                }

                View acceptButton = acceptVIew.findViewById(R.id.accept_container);
                // Listeners are set again on every bind, so a recycled view acts on this row's
                // msgBean and not the previous one.
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // accept friend invited
                        acceptFriendInvited(msgBean);
                    }
                });
                View ignoreButton = acceptVIew.findViewById(R.id.ignore_container);
                ignoreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // ignore friend invited
                        ignoreFriendInvited(msgBean);
                    }
                });

                LazyLoadingImageView headImageView = (LazyLoadingImageView) acceptVIew.findViewById(R.id.user_head_icon);
                // The default avatar is set first so a recycled view does not keep the previous
                // row's photo while the new one loads.
                headImageView.setImageResource(R.drawable.default_avatar_icon);
                headImageView.setImage(LazyLoadingImageView.TYPE_USER_ICON, LazyLoadingImageView.TYPE_USER_ICON_BIG, msgBean.getPhoto());
                headImageView.register();

            } else if (object instanceof AddressBook) {
                // Display friend recommend information
                view.findViewById(R.id.section_title).setVisibility(View.GONE);
                view.findViewById(R.id.accept_item).setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                View recommendView = view.findViewById(R.id.recommend_item);
                recommendView.setVisibility(View.VISIBLE);
                final AddressBook addressBook = (AddressBook) object;
                TextView nameTextView = (TextView) recommendView.findViewById(R.id.name);
                String name = addressBook.getName();
                if (name == null) {
                    name = "";
                }
                nameTextView.setText(name);

                // Tapping add goes through addFriendRecommend, which may first require the
                // nickname flow.
                View addButton = recommendView.findViewById(R.id.add_container);
                addButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // add recommended friend
                        addFriendRecommend(addressBook);
                    }
                });

                View ignoreButton = recommendView.findViewById(R.id.ignore_container);
                ignoreButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // ignore friend recommend
                        ignoreFriendRecommend(addressBook);
                    }
                });

                LazyLoadingImageView headImageView = (LazyLoadingImageView) recommendView.findViewById(R.id.user_head_icon);
                headImageView.setImageResource(R.drawable.default_avatar_icon);
                headImageView.setImage(LazyLoadingImageView.TYPE_USER_ICON, LazyLoadingImageView.TYPE_USER_ICON_BIG, addressBook.getPhoto());
                headImageView.register();
            }

            return view;
        }
    }
}
