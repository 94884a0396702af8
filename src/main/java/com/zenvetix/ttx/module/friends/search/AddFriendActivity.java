/*
 * Runs a two-page add-friend screen: one page lists the synced address book and the other shows
 * recommended users, with a tab host and a ViewPager kept on the same page. onCreate decides
 * whether to prompt for a phone number and builds the pager, which inflates each page only when it
 * instantiates it. The address page starts a contact sync if no contacts are cached and offers a
 * one-key invite that can be sent at most once per seven days. The recommendation page fetches
 * candidates once and then shows groups of six drawn at random. A filter of the twelve most
 * recently shown users pushes later draws toward users not seen yet. The three recommendation
 * lists are shared state, and all of them are replaced inside runOnUiThread blocks.
 */
package com.zenvetix.ttx.module.friends.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GetPossibleKnownFriendRequest;
import com.zenvetix.ttx.network.protocal.GetPossibleKnownFriendResponse;
import com.zenvetix.ttx.network.protocal.OnekeyInviteRequest;
import com.zenvetix.ttx.network.protocal.OnekeyInviteResponse;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.PinyinUtil;
import com.zenvetix.ttx.util.TimerUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Holds the view state of both pages plus the recommendation bookkeeping lists; the page views and
 * list fields stay null until the pager instantiates their page.
 */
public class AddFriendActivity extends CommonActivity {

    /**
     * Equals 604,800,000 ms, which fits in an int; showOnekeyInviteAlertDialog compares the
     * elapsed time since the stored invite against it.
     */
    private static final int TIME_INTERVAL = 7 * 24 * 60 * 60 * 1000;// 7 days

    /**
     * Taken from ContextManager in onCreate; it controls whether page 0 shows the phone-entry
     * button and whether showFirstRun does anything, and a successful bind-phone result clears it.
     */
    private boolean isShowMobilePhoneDialog = false;

    /**
     * Set only when page 0 is instantiated, so onStart checks it for null; refresh dereferences it
     * without a check because prepareRefresh calls it only after this assignment.
     */
    private ListView listAddressBook;

    /**
     * Kept only when the button is shown, so onActivityResult can hide it after a phone is bound.
     */
    private View inputPhoneButton;

    /**
     * Used both as the pager's page count and as the tab host's tab count, so pages and tabs stay
     * one-to-one.
     */
    private static final int COUNT = 2;

    private static final int RECOMMEND_FRIEND_GROUP_SIZE = 6;

    /**
     * When removals have shrunk the fetched list below this size, the renew button fetches again
     * instead of reshuffling.
     */
    private static final int RECOMMEND_FRIEND_LIST_REFRESH_MIN_SIZE = RECOMMEND_FRIEND_GROUP_SIZE;

    /**
     * Caps recommendFriendFilter; resetRecommendFilterList drops the oldest entries past this
     * size.
     */
    private static final int RECOMMEND_FILTER_MAX_SIZE = 12;

    /**
     * Null until page 1 is instantiated; while it is null, updateRecommendFriendsDataAndUi does
     * nothing.
     */
    private ListView listGuessFriend;

    // 用户推荐列表过滤器，用户增长用户体验，尽量不要重复UI
    private List<UserInfoBean> recommendFriendFilter;

    // set when a user is removed from the recommend lists, cleared when a new list arrives
    private boolean isRecommendFriendListChange;

    /**
     * Replaced by each fetch and shrunk in place by removeUserFromRecommendList; its size decides
     * hasMultiRecommendGroups.
     */
    private List<UserInfoBean> allRecommendFriends;// 上次服务器返回所有数据

    /**
     * getNextRandomRecommendUsers reads this value as the previous group before
     * updateRecommendFriendsDataAndUi overwrites it with the new group.
     */
    private List<UserInfoBean> recommendFriendLastShownGroup;// 上次显示的数据

    /**
     * Created near the end of initScreenView, so switchTab checks it for null.
     */
    private CustomizeTabHost24 tabManager;

    private TextView loadingView;

    /**
     * Updated by the tab host's beforeChange; page swipes go through switchTab, whose parameter
     * shadows this field, so swipes leave the field unchanged.
     */
    private int tabIndex = TAB_INDEX_ADDRESS_BOOK;

    public static final int TAB_INDEX_ADDRESS_BOOK = 0;

    public static final int TAB_INDEX_RECOMMAND_FRIEND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkProfileNickname();
        setContentView(R.layout.friend_search_screen);
        initScreenView();
        if (ContextManager.getInstance().isMobilePhoneEmpty()) {
            isShowMobilePhoneDialog = true;
        } else {
            isShowMobilePhoneDialog = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listAddressBook != null) {
            ((BaseAdapter) listAddressBook.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        try {
            AddrBookManager.getInstance().storeAddrBookContact();// 保存数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Wires the search button, then the pager adapter and page listener, then creates the tab host
     * and aligns tab and page to tabIndex. The tab host must exist before switchTab can update it.
     */
    private void initScreenView() {
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword comes back through onActivityResult under this request code.
                ActivityFlowUtil.startQuickSearch(AddFriendActivity.this, CommonActivityRequestCode.CAPTURE_SEARCH_FRIEND_KEYWORD);
            }
        });

        loadingView = (TextView) findViewById(R.id.refresh_info_area);
        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // Serves two pages whose page objects are the inflated views themselves, which is why
        // isViewFromObject compares with ==.
        pager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return COUNT;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {

                LayoutInflater inflator = LayoutInflater.from(container.getContext());
                View view = null;
                switch (position) {
                case 0:
                    view = inflator.inflate(R.layout.view_sync_address_book, null);
                    View inputPhoneView = view.findViewById(R.id.input_phone_btn);
                    // The button appears only while the profile has no phone number; clicking it
                    // logs the source and opens phone binding, whose result is handled in
                    // onActivityResult.
                    if (isShowMobilePhoneDialog) {
                        inputPhoneButton = inputPhoneView;
                        inputPhoneView.setVisibility(View.VISIBLE);
                        inputPhoneView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL",
                                        AddFriendActivity.this,
                                        "key_fill_phone_num_from",
                                        "addressbook");
                                ActivityFlowUtil.startBindPhone(AddFriendActivity.this,
                                        CommonActivityRequestCode.REQUEST_BIND_PHONE);
                            }
                        });
                    } else {
                        inputPhoneView.setVisibility(View.GONE);
                    }

                    listAddressBook = (ListView) view.findViewById(R.id.list_sync_contact);
                    ClientLogger.logEvent("EVENT_FRIEND_SEARCH_BY_ADDRBOOK_SUCCESS",
                            AddFriendActivity.this);
                    AddressBookAdapter adapter = new AddressBookAdapter(AddFriendActivity.this);
                    listAddressBook.setAdapter(adapter);
                    listAddressBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            AddressBook addressContact = (AddressBook) parent
                                    .getItemAtPosition(position);
                            // Relationship types 0, 1, 3 and 5 open the user's profile; every
                            // other value opens the invite-from-contact screen with the contact's
                            // details.
                            int relationShip = addressContact.getRelationShipType();
                            switch (relationShip) {
                            case 0:
                            case 1:
                            case 3:
                            case 5:
                                // Copies the address book entry into a UserInfoBean, because the
                                // profile screen takes that type.
                                UserInfoBean userInfoBean = new UserInfoBean();
                                userInfoBean.setUserId(addressContact.getUserId());
                                userInfoBean.setRelationShipType(addressContact
                                        .getRelationShipType());
                                userInfoBean.setPhoto(addressContact.getPhoto());
                                userInfoBean.setMobile(addressContact.getMobile());
                                userInfoBean.setEmail(addressContact.getEmail());
                                userInfoBean.setFavoriteProtected(true);

                                String nickName = addressContact.getName();
                                userInfoBean.setNickName(nickName);
                                // The spell name is set only when both the name and its PinyinUtil
                                // result are non-null, and it is stored upper-cased.
                                if (nickName != null) {
                                    String spellName = PinyinUtil.getPinyin(nickName);
                                    if (spellName != null) {
                                        spellName = spellName.toUpperCase();
                                        userInfoBean.setSpellName(spellName);
                                    }
                                }
                                ActivityFlowUtil.startUserProfile(AddFriendActivity.this,
                                        userInfoBean);
                                break;
                            default:
                                // The invite screen reads name, email and mobile from a nested
                                // Bundle stored under the extra "info".
                                Bundle bundle = new Bundle();
                                bundle.putString("name", addressContact.getName());
                                bundle.putString("email", addressContact.getEmail());
                                bundle.putString("mobile", addressContact.getMobile());
                                Intent intent = new Intent();
                                intent.setClassName(AddFriendActivity.this,
                                        ActivityNames.INVITE_FROM_CONTACT);
                                intent.putExtra("info", bundle);
                                startActivity(intent);
                                break;
                            }
                        }

                    });
                    // Shows and wires the one-key invite button, then syncs contacts only if none
                    // are cached yet.
                    onekeyInvite(view);
                    prepareRefresh();
                    break;
                case 1:
                    view = inflator.inflate(R.layout.view_recommand_friend, null);
                    listGuessFriend = (ListView) view.findViewById(R.id.list_recommand_friend);
                    listGuessFriend.setAdapter(new FriendRecommendAdapter(AddFriendActivity.this));
                    listGuessFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            FriendRecommendAdapter adapter = (FriendRecommendAdapter) parent
                                    .getAdapter();
                            // When the adapter reports multiple groups, its last position is not
                            // read as a user and the click is ignored.
                            if (adapter.hasMultiGroup() && position == adapter.getCount() - 1) {
                                return;
                            }
                            UserInfoBean userInfoBean = (UserInfoBean) parent
                                    .getItemAtPosition(position);
                            int relationShip = userInfoBean.getRelationShipType();
                            // Uses the same relationship split as the address book page, but here
                            // the bean from the adapter is passed on as is.
                            switch (relationShip) {
                            case 0:
                            case 1:
                            case 3:
                            case 5:
                                ActivityFlowUtil.startUserProfile(AddFriendActivity.this,
                                        userInfoBean);
                                break;
                            default:
                                Bundle bundle = new Bundle();
                                bundle.putString("name", userInfoBean.getNickName());
                                bundle.putString("email", userInfoBean.getEmail());
                                bundle.putString("mobile", userInfoBean.getMobile());
                                Intent intent = new Intent();
                                intent.setClassName(AddFriendActivity.this,
                                        ActivityNames.INVITE_FROM_CONTACT);
                                intent.putExtra("info", bundle);
                                startActivity(intent);
                                break;
                            }
                        }
                    });
                    // Clears any earlier no-result hint before fetching;
                    // updateRecommendFriendsDataAndUi shows it again if the fetch returns nobody.
                    ViewUtil.hideNoResultHint(view);
                    requestRecommendFriend(true);
                    break;
                }
                ((ViewPager) container).addView(view, 0);
                return view;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight, the first-run prompt and the event logging in step with
                // swipes.
                switchTab(position);
            }

        });

        tabManager = CustomizeTabHost24.createTabHost(findViewById(R.id.friend_search_screen_id),
                COUNT, tabIndex);
        tabManager.setTabText(TAB_INDEX_RECOMMAND_FRIEND, R.string.search_friend_recommand);
        tabManager.setTabText(TAB_INDEX_ADDRESS_BOOK, R.string.search_friend_address_book);

        // Aligns tab and page with tabIndex before any user input; both start on the address book
        // tab.
        switchTab(tabIndex);
        pager.setCurrentItem(tabIndex);

        tabManager.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {
            @Override
            public void beforeChange(int currentIndex, int nextIndex) {
                tabIndex = nextIndex;
                pager.setCurrentItem(tabIndex, false);
                if (pager.getCurrentItem() == TAB_INDEX_ADDRESS_BOOK
                        && AddrBookManager.getInstance().getContactList().size() == 0) {
                    Toast.makeText(AddFriendActivity.this, R.string.addressbook_null_tips,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterChange(int newSelectIndex) {
            }

        });
    }

    private void switchTab(int tabIndex) {
        // Does nothing until the tab host exists. The first-run prompt is shown only on the
        // address tab while no phone is set, and the guess-friend event is logged only on the
        // recommendation tab.
        if (tabManager != null) {
            tabManager.setCurrentFocusIndex(tabIndex);
            tabManager.showTab(tabIndex);
            if (tabIndex == TAB_INDEX_ADDRESS_BOOK && isShowMobilePhoneDialog) {
                showFirstRun();
            }
            if (tabIndex == TAB_INDEX_RECOMMAND_FRIEND) {
                ClientLogger.logEvent("EVENT_20_GUESS_FRIEND", this);
            }
        }
    }

    @Override
    protected void showFirstRun() {
        // Hides the loading bar before delegating to the parent's first-run display, and does
        // nothing once a phone is bound.
        if (isShowMobilePhoneDialog) {
            hideLoadingViewOnUiThread();
            super.showFirstRun();
        }
    }

    private void refresh() {
        // Forces a contact sync. On success, the adapter's cache is cleared on the UI thread so
        // the rows are rebuilt from the new contacts; on failure, the loading bar is hidden and a
        // network error is shown.
        showLoadingView();
        AddrBookManager.getInstance().syncAddressBook(true, new AddrBookManager.ISyncAddressBookCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListAdapter adapter = listAddressBook.getAdapter();
                        if (adapter instanceof AddressBookAdapter) {
                            AddressBookAdapter addressBookAdapter = (AddressBookAdapter) adapter;
                            addressBookAdapter.clearCache();
                            addressBookAdapter.notifyDataSetChanged();
                        }
                        hideLoadingViewOnUiThread();
                    }
                });
            }

            @Override
            public void fail() {
                hideLoadingViewOnUiThread();
                ViewUtil.showNetworkErrorMessage(AddFriendActivity.this);
            }
        });
    }

    private void prepareRefresh() {
        // Syncs only when the cached contact list is empty, so reopening the page with cached
        // contacts does not sync again.
        if (AddrBookManager.getInstance().getContactList().size() == 0) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onekeyInvite(View view) {
        // The invite button's layout may keep it hidden, so it is made visible here before the
        // click handler is attached.
        View btn = view.findViewById(R.id.onekey_invite_button);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnekeyInviteAlertDialog();
            }
        });
    }

    private void sendOnekeyInvite() {
        // Sends every contact that the manager reports as not joined. Only a successful response
        // records the current time, which starts the seven-day lockout; a failure leaves any
        // earlier timestamp unchanged. Both outcomes hide the loading bar started by the dialog.
        OnekeyInviteRequest request = new OnekeyInviteRequest(AddrBookManager.getInstance()
                .getNoJoinContactList());
        ClientLogger.logEvent("EVENT_FRIEND_ONEKEY_INVITE", this);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                OnekeyInviteResponse onekeyInviteResponse = new OnekeyInviteResponse(response);
                if (onekeyInviteResponse.isSucceed()) {
                    ViewUtil.showToastMsgWithImage(AddFriendActivity.this,
                            R.string.onekey_invite_success, R.drawable.ok_icon,
                            onekeyInviteResponse.getScoreRecordList());
                    SharedPreferences onekeyInviteTimeRef = getSharedPreferences(
                            "onekeyInviteTimeRef", MODE_PRIVATE);
                    SharedPreferences.Editor editor = onekeyInviteTimeRef.edit();
                    editor.putLong("onekeyInviteTime", System.currentTimeMillis());
                    editor.commit();
                } else {
                    ViewUtil.showToastMessage(AddFriendActivity.this,
                            R.string.onekey_invite_failed);
                }
                hideLoadingViewOnUiThread();
            }
        });
    }

    private void showOnekeyInviteAlertDialog() {
        // A missing timestamp reads as 0, so the first invite always passes the check. For
        // example, an invite three days ago gives 259,200,000 ms, which is not above 604,800,000,
        // so the duplicate message is shown instead.
        SharedPreferences onekeyInviteTimeRef = getSharedPreferences(
                "onekeyInviteTimeRef", MODE_PRIVATE);
        long lastOnekeyInviteTime = onekeyInviteTimeRef.getLong(
                "onekeyInviteTime", 0);
        if (System.currentTimeMillis() - lastOnekeyInviteTime > TIME_INTERVAL) {
            // The positive button carries the cancel text and only dismisses the dialog; the
            // negative button carries the ok text, sends the invite and shows the loading bar.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.onekey_invite_smg)
                    .setPositiveButton(R.string.onekey_invite_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setNegativeButton(R.string.onekey_invite_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendOnekeyInvite();
                                    showLoadingView();
                                }
                            }).create();
            dialog.show();
        } else {
            String str = (String) getText(R.string.onekey_invite_duplicate);
            showMessageOnUiThread(this, str);
        }

    };

    /**
     * Touches the view directly, so callers must already be on the UI thread, unlike the
     * OnUiThread helpers.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A search result forwards its keyword to onSearchAction. A bind-phone result with
        // RESULT_OK clears the phone prompt for the rest of this activity's life. Other request
        // codes are ignored, and for RESULT_OK the data intent is expected to be non-null.
        switch (requestCode) {
        case CommonActivityRequestCode.CAPTURE_SEARCH_FRIEND_KEYWORD:
            if (resultCode == RESULT_OK) {
                String keywoed = data.getExtras().getString("extra.search.keyword");
                onSearchAction(keywoed);
            }
            break;
        case CommonActivityRequestCode.REQUEST_BIND_PHONE:
            if (resultCode == RESULT_OK) {
                isShowMobilePhoneDialog = false;
                if (inputPhoneButton != null) {
                    inputPhoneButton.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Opens the user search for a non-empty keyword.
     */
    protected void onSearchAction(String keyword) {
        // Null or empty keywords are dropped without starting anything.
        if (keyword == null || keyword.length() == 0) {
            return;
        }
        Intent intent = new Intent();
        // Starts the user search through an implicit action with the keyword under
        // "extra.keyword", using request code 0.
        intent.setAction("com.fenvovel.ttx.action.searchuser");
        intent.putExtra("extra.keyword", keyword);
        startActivityForResult(intent, 0);
    }

    /**
     * 
     * @param showLoading
     *            当showLoading为true时：数据刷新按钮不可见，进度条可见，进度条带有progress动画,
     *            刷新按钮disable
     */
    private void updateRecommendFriendRenewItemUi(final View recommendListItemRenew,
            final boolean showLoading) {
        // A null view means there is no renew row to update. The toggling is posted to the UI
        // thread, and the view is expected to contain the progress bar, the refresh image and the
        // renew button.
        if (recommendListItemRenew != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View progressBarView = recommendListItemRenew.findViewById(R.id.progress_bar);
                    View refreshImageView = recommendListItemRenew
                            .findViewById(R.id.refresh_imageview);
                    View renewButtonView = recommendListItemRenew.findViewById(R.id.renew_button);
                    if (showLoading) {
                        progressBarView.setVisibility(View.VISIBLE);
                        refreshImageView.setVisibility(View.GONE);
                        renewButtonView.setEnabled(false);
                    } else {
                        progressBarView.setVisibility(View.GONE);
                        refreshImageView.setVisibility(View.VISIBLE);
                        renewButtonView.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * The top loading bar is optional so that a silent refetch from the renew button does not
     * cover the screen. The response is parsed on the callback thread but applied on the UI
     * thread.
     */
    private void requestRecommendFriend(final boolean showTopLoading) {
        if (showTopLoading) {
            showLoadingViewOnUiThread();
        }
        GetPossibleKnownFriendRequest request = new GetPossibleKnownFriendRequest(100);
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                final GetPossibleKnownFriendResponse suggestFriendResponse = new GetPossibleKnownFriendResponse(
                        response);
                AddFriendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh list resets the removal flag, so the next renew reshuffles
                        // instead of fetching again.
                        isRecommendFriendListChange = false;
                        hideLoadingViewOnUiThread();
                        allRecommendFriends = suggestFriendResponse.getUserInfoBeans();
                        updateRecommendFriendsDataAndUi();
                    }
                });
            }
        });
    }

    private void reloadRecommendData(final View recommendListItemRenew) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fetches again only after removals have left fewer than six users, or no list at
                // all. For example, 20 fetched users minus 15 removed leaves 5, so the list is
                // fetched again. Otherwise it reshuffles: the renew row shows its spinner, and
                // after 1000 ms the next group is drawn and the row is restored on the UI thread.
                if (isRecommendFriendListChange
                        && (allRecommendFriends == null || allRecommendFriends.size() < RECOMMEND_FRIEND_LIST_REFRESH_MIN_SIZE)) {
                    requestRecommendFriend(false);
                } else {
                    updateRecommendFriendRenewItemUi(recommendListItemRenew, true);
                    TimerUtil.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateRecommendFriendsDataAndUi();
                                    updateRecommendFriendRenewItemUi(recommendListItemRenew, false);
                                }
                            });
                        }
                    }, 1000L);
                }
            }
        });
    }

    /**
     * call this method in UI thread
     */
    private void updateRecommendFriendsDataAndUi() {
        // Draws the next group, gives it to the adapter together with whether more than one group
        // exists, then records it in the filter. The filter update must come after the draw, or
        // the draw would exclude the group it just picked.
        if (listGuessFriend != null) {
            recommendFriendLastShownGroup = getNextRandomRecommendUsers();
            FriendRecommendAdapter adapter = (FriendRecommendAdapter) listGuessFriend
                    .getAdapter();
            adapter.updateSuggestionList(recommendFriendLastShownGroup, hasMultiRecommendGroups());
            resetRecommendFilterList();
            if (recommendFriendLastShownGroup == null
                    || recommendFriendLastShownGroup.size() == 0) {
                ViewUtil.showNoResultHint(findViewById(R.id.view_recommend_friend),
                        getString(R.string.no_recommend_friends_hint),
                        R.drawable.no_result_friend);
            } else {
                ViewUtil.hideNoResultHint(findViewById(R.id.view_recommend_friend));
            }
        }
    }

    /**
     * Returns null when nothing has been fetched. Otherwise it fills up to six slots in three
     * stages: random users that are not in the filter, then filter users outside the previous
     * group, then users from the previous group. For example, with 10 users and a filter equal to
     * the last six shown, stage one picks the other 4, stage two finds none, and stage three
     * repeats 2 from the previous group. The list comparisons use UserInfoBean equals.
     */
    private List<UserInfoBean> getNextRandomRecommendUsers() {
        List<UserInfoBean> nextGroup = null;
        if (allRecommendFriends != null) {
            nextGroup = new ArrayList<UserInfoBean>();
            // Works on a copy so that removing filtered users never changes the fetched list.
            List<UserInfoBean> unShownUsers = new ArrayList<UserInfoBean>(allRecommendFriends);

            // try get random user from users that not in filter list
            if (recommendFriendFilter != null) {
                unShownUsers.removeAll(recommendFriendFilter);
            }

            // get user list from unShownUser
            int unShownUsersAvailableCount = Math.min(unShownUsers.size(),
                    RECOMMEND_FRIEND_GROUP_SIZE);
            nextGroup.addAll(getRandomItemFromList(unShownUsers, unShownUsersAvailableCount));

            // get from filter list that not in last shown list
            int remainCount = RECOMMEND_FRIEND_GROUP_SIZE - nextGroup.size();
            if (remainCount > 0) {
                if (recommendFriendFilter != null) {
                    List<UserInfoBean> usersInFilterNoInLastShownGroup = new ArrayList<UserInfoBean>(
                            recommendFriendFilter);
                    // Stage two runs only when a previous group exists; with a filter but no
                    // previous group it is skipped.
                    if (recommendFriendLastShownGroup != null) {
                        usersInFilterNoInLastShownGroup
                                .removeAll(recommendFriendLastShownGroup);
                        int usersInFilterNoInLastShownGroupAvailableCount = Math.min(
                                usersInFilterNoInLastShownGroup.size(),
                                remainCount);
                        nextGroup
                                .addAll(getRandomItemFromList(usersInFilterNoInLastShownGroup,
                                        usersInFilterNoInLastShownGroupAvailableCount));
                    }
                }
                if (recommendFriendLastShownGroup != null) {
                    // get from last shown list
                    remainCount = RECOMMEND_FRIEND_GROUP_SIZE - nextGroup.size();
                    if (remainCount > 0) {
                        remainCount = Math.min(recommendFriendLastShownGroup.size(), remainCount);
                        nextGroup.addAll(getRandomItemFromList(recommendFriendLastShownGroup,
                                remainCount));
                    }
                }
            }
        }

        return nextGroup;
    }

    /**
     * True only for more than six users; for example 7 gives true and exactly 6 gives false.
     */
    private boolean hasMultiRecommendGroups() {
        return allRecommendFriends != null && allRecommendFriends.size() > RECOMMEND_FRIEND_GROUP_SIZE;
    }

    protected void removeUserFromRecommendList(long userId) {
        // Marks the list as changed even if the id is not found, so the next renew may fetch
        // again. Each list loses at most its first entry with the matching id.
        isRecommendFriendListChange = true;
        int i = 0;
        if (allRecommendFriends != null) {
            for (i = 0; i < allRecommendFriends.size(); i++) {
                if (allRecommendFriends.get(i).getUserId() == userId) {
                    allRecommendFriends.remove(i);
                    break;
                }
            }
        }
        if (recommendFriendFilter != null) {
            for (i = 0; i < recommendFriendFilter.size(); i++) {
                if (recommendFriendFilter.get(i).getUserId() == userId) {
                    recommendFriendFilter.remove(i);
                    break;
                }
            }
        }
        if (recommendFriendLastShownGroup != null) {
            for (i = 0; i < recommendFriendLastShownGroup.size(); i++) {
                if (recommendFriendLastShownGroup.get(i).getUserId() == userId) {
                    recommendFriendLastShownGroup.remove(i);
                    break;
                }
            }
        }
    }

    private void resetRecommendFilterList() {
        // Removing the previous group first and then appending it keeps each user in the filter
        // once and puts the newest users at the end. Trimming from index 0 then drops the oldest:
        // 12 entries plus 6 new ones gives 18, so the first 6 are removed. Nothing changes while
        // no group has been shown.
        if (recommendFriendLastShownGroup != null) {
            if (recommendFriendFilter == null) {
                recommendFriendFilter = new ArrayList<UserInfoBean>();
            } else {
                recommendFriendFilter.removeAll(recommendFriendLastShownGroup);
            }
            recommendFriendFilter.addAll(recommendFriendLastShownGroup);

            while (recommendFriendFilter.size() > RECOMMEND_FILTER_MAX_SIZE) {
                // find out and remove, ignore efficiency
                recommendFriendFilter.remove(0);
            }
        }
    }

    /**
     * Draws count distinct items by removing each pick from a private copy, so no index is chosen
     * twice and the caller's list is untouched. count must not exceed the list size, which the
     * callers ensure with Math.min; a count of 0 returns an empty list.
     */
    private <T> List<T> getRandomItemFromList(List<T> list, int count) {
        List<T> alldata = new ArrayList<T>(list);
        List<T> resultList = new ArrayList<T>();
        int resultCount = 0;
        while (resultCount < count) {
            resultCount++;
            int allDataSize = alldata.size();
            if (resultCount > 0) {
                // Each draw builds a new Random seeded from the current time and picks an index
                // below the copy's current size.
                int randomItem = new Random(System.currentTimeMillis()).nextInt(allDataSize);
                resultList.add(alldata.remove(randomItem));
            }
        }
        return resultList;
    }

    /**
     * Accepts clicks on the renew button's mask area and ignores them.
     */
    public void onFriendRecommendRenewButtonMaskAreaClicked(View view) {
    }

    /**
     * The clicked view becomes the root in which updateRecommendFriendRenewItemUi looks for the
     * progress bar, the refresh image and the renew button.
     */
    public void onFriendRecommendRenewButtonClicked(View view) {
        reloadRecommendData(view);
    }
}
