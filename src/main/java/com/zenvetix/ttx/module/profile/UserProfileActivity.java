/*
 * Shows a user profile as a vertical list of rows, either for the signed-in account or for another
 * user, chosen in onCreate from the intent action and extras. The rows are plain integer item ids
 * kept in itemList, rebuilt by initMyProfile or initItsProfile depending on isMine. The anonymous
 * BaseAdapter turns each id into one visible sub-layout of a shared row layout and hides the
 * others. Network sync and friend actions (accept, ignore, delete, invite) update userInfoBean and
 * shared managers, then post reloadItemDatas to the UI thread. For the own profile, onStart
 * registers for message-center notifications that reload the list through update, and onStop
 * removes them again.
 */
package com.zenvetix.ttx.module.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXInviteMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UserProfileRequest;
import com.zenvetix.ttx.network.protocal.UserProfileResponse;
import com.zenvetix.ttx.network.protocal.UserSelfProfileRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.BitmapUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * User Profile Activity. It's a combined including my owner profile, profile
 * from others.
 * 
 */
public class UserProfileActivity extends CommonActivity implements Observer {

    // Request codes
    public static final int REQUEST_CODE_CONFIRM_ICON = 1001;

    /**
     * Request codes share onActivityResult with the photo flow codes IMAGE_CAPTURE to CROP_PICTURE, so new
     * codes must not reuse those values. DIALOG_PICK_PHOTO also equals 1001, but dialog ids and
     * request codes are separate spaces.
     */
    public static final int REQUEST_CODE_CHANGE_ITS_ALIAS = 1002;

    /**
     * Request code for the permission screen opened from the friend popup menu; its result is a
     * user info JSON string of which only the private and spam protection flags are copied back.
     */
    public static final int REQUEST_CODE_CHANGE_USER_PERMISSION = 1003;

    /**
     * Dialog for capture/pick icon.
     */
    private static final int DIALOG_PICK_PHOTO = 1001;

    // ~~~ Menu Item for my profile.

    /**
     * Notification for 'x' invited messages.
     */
    private static final int ITEM_MY_PROMPT_FRIEND_INVITED = 1;

    /**
     * Notification for invite your friends.
     */
    private static final int ITEM_MY_PROMPT_FRIEND_RECOMMEND = 2;

    /**
     * Row with the own icon, gender, city and nickname; tapping the icon opens the change-icon
     * dialog, and a blank nickname makes the name area open the edit flow.
     */
    private static final int ITEM_MY_USER_DETAIL = 3;

    /**
     * Open my friends manage ui.
     */
    private static final int ITEM_MY_FRIENDS = 4;

    /**
     * Open add friends ui.
     */
    private static final int ITEM_MY_ADD_FRIENDS = 5;

    /**
     * Open "my message" ui.
     */
    private static final int ITEM_MY_MESSAGE = 6;

    /**
     * Open "my favoriate" ui.
     */
    private static final int ITEM_MY_FAV_POI_AND_COUPON = 7;

    /**
     * Open "my used coupon" ui.
     */
    private static final int ITEM_MY_USED_COUPON = 8;

    /**
     * Open "my photos" ui.
     */
    private static final int ITEM_MY_PHOTOS = 9;

    /**
     * Open "my personal message" ui.
     */
    private static final int ITEM_MY_PERSONNAL_MESSAGE = 10;

    // ~~~ Menu Item for its profile.
    /**
     * Its profile ui.
     */
    private static final int ITEM_ITS_USER_DETAIL = 102;

    /**
     * Open "its photos" ui.
     */
    private static final int ITEM_ITS_PHOTOS = 107;

    /**
     * Open "its friends" ui.
     */
    private static final int ITEM_ITS_FRIENDS = 103;

    /**
     * Open "its favoriate" ui.
     */
    private static final int ITEM_ITS_FAV = 104;

    /**
     * Send friend invitation.
     */
    private static final int ITEM_ITS_INVITE = 105;

    /**
     * Tip for "Friend invite has already sent"
     */
    private static final int ITEM_ITS_INVITE_ALREADY = 106;

    /**
     * Accept or ignore a friend invitation.
     */
    private static final int ITEM_ITS_ACCEPT_FRIEND = 101;

    /**
     * Row built only for friends (relationship type 1) that opens a chat with the viewed user.
     */
    private static final int ITEM_ITS_IM_ITEM = 108;

    /**
     * Ordered item ids shown by the list, one per row; it is null until the first rebuild, which
     * is why the adapter's getCount, getItem and getItemId check for null. Within one build each
     * id appears at most once, and isBottomItem relies on that.
     */
    private ArrayList<Integer> itemList;

    /**
     * Rounded bitmap from the last confirmed icon change, shown in the own detail row before the
     * lazy loader fills in; onStop drops it.
     */
    private Bitmap userHeadIconCache;

    /**
     * Profile being displayed; its user id decides isMine, and its relationship type, favorite
     * protection and comment count decide which rows exist. Sync results, friend actions and
     * onStart (own profile) replace or change it.
     */
    private UserInfoBean userInfoBean;

    /**
     * Built once in initViewAdapter; reloadItemDatas calls notifyDataSetChanged on it after every
     * rebuild of itemList.
     */
    private BaseAdapter viewAdapter;

    // ============================================================
    // Activity Override Methods
    // ============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAddEditProfileDialog = true;
        setContentView(R.layout.user_profile);
        // Init Content.
        String action = getIntent().getAction();
        // Each of the four service actions builds a minimal bean from the "userId" extra, with
        // favorites marked protected until syncItsUserInfo supplies real data. A missing or
        // non-positive id (the extra defaults to 0) closes the screen instead.
        if ("com.fenvovel.ttx.action.service.user.viewprofile".equals(action)) {
            // Show profile of the given user
            long userId = getIntent().getLongExtra("userId", 0);
            if (userId > 0) {
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUserId(userId);
                userInfoBean.setFavoriteProtected(true);
                // The own id gets type 7, a friend 1, anyone else 0; for the own id isMine is
                // true, so initMyProfile builds the rows and the type is not read.
                if (userId == ContextManager.getInstance().getCurrentUserId()) {
                    userInfoBean.setRelationShipType(7);
                } else {
                    boolean isMyFriend = FriendManager.getInstance().isMyFriend(
                            userId);
                    if (isMyFriend) {
                        userInfoBean.setRelationShipType(1);
                    } else {
                        userInfoBean.setRelationShipType(0);
                    }
                }
                this.userInfoBean = userInfoBean;
            } else {
                // The return matters: without it initViewAdapter and syncUserInfo would run with
                // userInfoBean still null, and isMine would throw on getUserId.
                finish();
                return;
            }
        } else if ("com.fenvovel.ttx.action.service.user.friend.invite.me".equals(action)) {
            // Show profile of user inviting me to be friend in TTX
            long userId = getIntent().getLongExtra("userId", 0);
            if (userId > 0) {
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUserId(userId);
                userInfoBean.setFavoriteProtected(true);
                // Type 4 puts the accept/ignore row at the top of the list in initItsProfile.
                userInfoBean
                        .setRelationShipType(4);
                this.userInfoBean = userInfoBean;
            } else {
                finish();
                return;
            }
        } else if ("com.fenvovel.ttx.action.service.user.friend.new".equals(action)) {
            // Show profile of my friend in TTX List
            long userId = getIntent().getLongExtra("userId", 0);
            if (userId > 0) {
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUserId(userId);
                userInfoBean.setFavoriteProtected(true);
                userInfoBean.setRelationShipType(1);
                this.userInfoBean = userInfoBean;
            } else {
                finish();
                return;
            }
        } else if ("com.fenvovel.ttx.action.service.user.contact.join.ttx".equals(action)) {
            // Show profile of my contact install TTX
            long userId = getIntent().getLongExtra("userId", 0);
            if (userId > 0) {
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUserId(userId);
                userInfoBean.setFavoriteProtected(true);
                // A contact who joined starts as a stranger (type 0), so the invite row is shown
                // until sync says otherwise.
                userInfoBean.setRelationShipType(0);
                this.userInfoBean = userInfoBean;
            } else {
                finish();
                return;
            }
        } else {
            // Default path: a bean serialized as JSON in the "userInfo" extra. If the extra is
            // absent or fromJsonString yields null, the signed-in account's bean is used, which
            // makes this the own profile.
            String userInfoJson = getIntent().getStringExtra("userInfo");
            if (userInfoJson != null) {
                this.userInfoBean = JsonSerializer.getInstance().fromJsonString(
                        userInfoJson, UserInfoBean.class);
            }
            if (this.userInfoBean == null) {
                this.userInfoBean = ContextManager.getInstance().getAccount()
                        .getAccountBean().getUserInfo();
            }
        }
        // The adapter starts empty because itemList is still null; the rows are built by
        // reloadItemDatas in onStart, which follows onCreate, and again when the sync below
        // answers.
        initViewAdapter();
        syncUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes IMAGE_CAPTURE to CROP_PICTURE form a chain: take or pick a photo, then crop it, then confirm it
        // as the new icon.
        switch (requestCode) {
            // ~~~ Take photo. Go next flow.
            case CommonActivityRequestCode.IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    ActivityFlowUtil.startCropPhotoFlow(this, data);
                }
                break;

            // ~~~ Pick photo. Go next flow.
            case CommonActivityRequestCode.PICK_PICTURE:
                // PICK_PICTURE is the code the pick-photo dialog passes to PhotoUtil.startPickPhoto.
                if (resultCode == Activity.RESULT_OK) {
                    ActivityFlowUtil.startCropPhotoFlow(this, data);
                }
                break;

            // ~~~ Crop photo. Confirm icon.
            case CommonActivityRequestCode.CROP_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The confirm screen is handed the account nickname, and its result comes back
                    // here under REQUEST_CODE_CONFIRM_ICON.
                    ActivityFlowUtil.startSettingIconFinished(
                            REQUEST_CODE_CONFIRM_ICON, UserProfileActivity.this,
                            ContextManager.getInstance().getAccount()
                                    .getAccountBean().getUserInfo()
                                    .getNickName());
                }
                break;

            // Loads the cropped photo from PhotoUtil's temp file, rounds it with a radius of half
            // its width (a 200-pixel-wide image gets radius 100), caches it for the detail row and
            // logs the avatar change with the account's photo id. Any failure while loading or
            // decoding is printed and the old icon stays; a null decode result fails at getWidth
            // and lands in the same catch.
            case REQUEST_CODE_CONFIRM_ICON:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        byte[] photoData = FileHelper
                                .load(PhotoUtil.getPhotoTempFile());
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                photoData, 0, photoData.length);
                        bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap,
                                bitmap.getWidth() / 2);
                        userHeadIconCache = bitmap;
                        reloadItemDatas();
                        ClientLogger
                                .logEvent(
                                        "EVENT_CHANGE_AVATAR",
                                        this,
                                        "image_id",
                                        ContextManager.getInstance()
                                                .getAccount().getAccountBean()
                                                .getUserInfo().getPhoto());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;

            // The new alias goes into the displayed bean and into FriendManager's cached entry for
            // this user when one exists, so friend lists show it without another sync.
            case REQUEST_CODE_CHANGE_ITS_ALIAS:
                if (resultCode == Activity.RESULT_OK) {
                    String alias = data.getStringExtra("alias");
                    userInfoBean.setAlias(alias);
                    reloadItemDatas();
                    UserInfo userInfo = FriendManager.getInstance()
                            .findFriendById(userInfoBean.getUserId());
                    if (userInfo != null) {
                        userInfo.getUserInfoBean().setAlias(alias);
                    }
                }
                break;

            // Only the two protection flags are copied; the rest of the returned bean is ignored.
            // No reload follows because no row depends on these flags.
            case REQUEST_CODE_CHANGE_USER_PERMISSION:
                if (resultCode == Activity.RESULT_OK) {
                    String userInfoJson = data
                            .getStringExtra("result.user.infostring");
                    UserInfoBean userInfoBean = JsonSerializer.getInstance()
                            .fromJsonString(userInfoJson, UserInfoBean.class);
                    this.userInfoBean.setPrivateProtected(userInfoBean
                            .isPrivateProtected());
                    this.userInfoBean.setSpamProtected(userInfoBean
                            .isSpamProtected());
                }
                break;

            default:
                // Any other code, including ones started by CommonActivity, is left to the
                // superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observers are registered only for the own profile: friend invites, messages and incoming
        // IM all change its prompt row or unread badges, and each notification reaches update().
        if (isMine()) {
            TNMessageCenter
                    .defaultMessageCenter()
                    .registerObserver(
                            this,
                            "ttx.notification.receive.friends.invite");
            TNMessageCenter.defaultMessageCenter().registerObserver(this,
                    "ttx.notification.receive.messages");
            TNMessageCenter.defaultMessageCenter().registerObserver(this,
                    "ttx.notification.push.service.im.message.come");
            // Re-reads the account's bean so changes stored in the account while another screen
            // was on top, such as a new nickname, appear on return.
            userInfoBean = ContextManager.getInstance().getAccount()
                    .getAccountBean().getUserInfo();
        }

        // Runs on every start, so rows and unread counts are rebuilt each time the screen becomes
        // visible again.
        reloadItemDatas();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same isMine test as in onStart pairs removal with registration; the user id does not
        // change between the two, so the test gives the same answer.
        if (isMine()) {
            TNMessageCenter.defaultMessageCenter().removeObserver(this);
        }
        // After a restart the detail row falls back to the lazy loader for the account's photo id.
        userHeadIconCache = null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Built the first time showDialog is called with this id; the Activity keeps the
            // dialog for later calls.
            case DIALOG_PICK_PHOTO:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.change_icon)
                        .setItems(R.array.pick_photo_source,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        try {
                                            // Choice 0 starts the camera flow; any other choice
                                            // opens the picker with code PICK_PICTURE, which
                                            // onActivityResult routes to cropping. A failure to
                                            // start either flow shows a toast instead of
                                            // propagating.
                                            if (which == 0) {
                                                // 0 - Capture from camera
                                                ActivityFlowUtil
                                                        .startCapturePhotoFlow(
                                                                UserProfileActivity.this,
                                                                true);
                                            } else {
                                                // 1 - Existing from photos.
                                                PhotoUtil
                                                        .startPickPhoto(
                                                                UserProfileActivity.this,
                                                                CommonActivityRequestCode.PICK_PICTURE);
                                            }
                                        } catch (Exception exception) {
                                            Toast.makeText(
                                                    UserProfileActivity.this,
                                                    "unsupported opereation",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    // ============================================================
    // Internal Methods
    // ============================================================
    /**
     * Reset title bar.
     */
    private void resetTitle() {
        // resetTitle runs on every reload, so the more button appears after a friend request is
        // accepted and disappears after a friend is deleted.
        if (isMine()) {
            ImageView setting = (ImageView) findViewById(R.id.setting);
            setting.setImageResource(R.drawable.setting_icon);
            setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityFlowUtil.startCommonSetting(UserProfileActivity.this);
                }
            });
        } else {
            ImageView setting = (ImageView) findViewById(R.id.setting);
            // Only friends (type 1) get the more button with its permission, alias and delete
            // menu; every other relationship hides it.
            if (userInfoBean.getRelationShipType() == 1) {
                setting.setImageResource(R.drawable.more_icon);
                setting.setVisibility(View.VISIBLE);
                setting.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onFriendSettingButtonClickd(v);

                    }
                });
            } else {
                setting.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Init item data.
     */
    private void initItemData() {
        // The title bar is reset before the rows so both reflect the same relationship type.
        resetTitle();
        if (isMine()) {
            // My profile
            initMyProfile();
        } else {
            // Its profile
            initItsProfile();
        }
    }

    /**
     * Call reload data.
     */
    private void reloadItemDatas() {
        // Touches views and the adapter, so it must run on the UI thread; every caller in this
        // class is either a lifecycle or result callback or posts through runOnUiThread.
        initItemData();
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Whether show my profile.
     * 
     * @return
     */
    private boolean isMine() {
        // Compares only the displayed user id with the signed-in id; the relationship type plays
        // no part. userInfoBean must be non-null.
        return userInfoBean.getUserId() == ContextManager.getInstance()
                .getCurrentUserId();
    }

    /**
     * Init my profile datas.
     */
    private void initMyProfile() {
        // Created on the first build and cleared on later ones, so each rebuild starts from an
        // empty list.
        if (itemList == null) {
            itemList = new ArrayList<Integer>();
        } else {
            itemList.clear();
        }
        // ~~~ Prompt area
        if (getInvitedMsgCount() > 0) {
            // Show notification for 'x' friend invited.
            itemList.add(ITEM_MY_PROMPT_FRIEND_INVITED);
        } else {
            // At most one prompt row is shown: pending invitations win, and the recommendation
            // appears only when there are none and the address book has at least one recommended
            // contact. For example, 2 invitations and 5 contacts give only the invitation prompt.
            if (getContactFriendsCount() > 0) {
                // Show notification for friends recommend
                itemList.add(ITEM_MY_PROMPT_FRIEND_RECOMMEND);
            }
        }
        // ~~~ User Detail Info Area icon/name/city
        itemList.add(ITEM_MY_USER_DETAIL);
        // ~~~ My friends
        itemList.add(ITEM_MY_FRIENDS);
        // ~~~ My add friends
        itemList.add(ITEM_MY_ADD_FRIENDS);

        itemList.add(ITEM_MY_PERSONNAL_MESSAGE);

        itemList.add(ITEM_MY_MESSAGE); // append my message

        // Without photos, ITEM_MY_USED_COUPON is the last row and gets the bottom layout variant.
        itemList.add(ITEM_MY_FAV_POI_AND_COUPON);
        itemList.add(ITEM_MY_USED_COUPON);
        // The photos row needs a positive comment count; the pictures themselves come from
        // getPhotos when the row is bound.
        if (userInfoBean.getCommentCounts() > 0) { // append to photoes item.
            itemList.add(ITEM_MY_PHOTOS);
        }
    }

    /**
     * Init its profile datas.
     */
    private void initItsProfile() {
        if (itemList == null) {
            itemList = new ArrayList<Integer>();
        } else {
            itemList.clear();
        }

        int relationShip = userInfoBean.getRelationShipType();
        switch (relationShip) {
            case 1: // friend
                // ~~~ User Detail Info Area icon/name/city
                itemList.add(ITEM_ITS_USER_DETAIL);
                itemList.add(ITEM_ITS_FRIENDS);
                itemList.add(ITEM_ITS_IM_ITEM);
                // Hidden while favorites are protected, which the service-action paths in onCreate
                // set until sync replaces the bean.
                if (!userInfoBean.isFavoriteProtected()) {
                    itemList.add(ITEM_ITS_FAV);
                }
                if (userInfoBean.getCommentCounts() > 0) {
                    itemList.add(ITEM_ITS_PHOTOS);
                }
                break;

            // The accept/ignore row comes first so the pending decision sits above the profile.
            case 4: // invited me
                // Tip area.
                itemList.add(ITEM_ITS_ACCEPT_FRIEND);
                // ~~ User Detail Info Area
                itemList.add(ITEM_ITS_USER_DETAIL);
                itemList.add(ITEM_ITS_FRIENDS);
                if (!userInfoBean.isFavoriteProtected()) {
                    itemList.add(ITEM_ITS_FAV);
                }
                if (userInfoBean.getCommentCounts() > 0) {
                    itemList.add(ITEM_ITS_PHOTOS);
                }
                break;

            case 0: // stranger
                // ~~ User Detail Info Area
                itemList.add(ITEM_ITS_USER_DETAIL);
                itemList.add(ITEM_ITS_FRIENDS);
                if (!userInfoBean.isFavoriteProtected()) {
                    itemList.add(ITEM_ITS_FAV);
                }
                if (userInfoBean.getCommentCounts() > 0) {
                    itemList.add(ITEM_ITS_PHOTOS);
                }
                // The invite row is last for strangers; after a successful invite,
                // requestInviteFriend stores the new type and the reload swaps this row for the
                // friend rows (type 1) or for the already-invited row (type 3).
                itemList.add(ITEM_ITS_INVITE);
                break;

            case 3: // invitation already sent
                // ~~ User Detail Info Area
                itemList.add(ITEM_ITS_USER_DETAIL);
                itemList.add(ITEM_ITS_FRIENDS);
                if (!userInfoBean.isFavoriteProtected()) {
                    itemList.add(ITEM_ITS_FAV);
                }
                if (userInfoBean.getCommentCounts() > 0) {
                    itemList.add(ITEM_ITS_PHOTOS);
                }
                itemList.add(ITEM_ITS_INVITE_ALREADY);
                break;

            default: // ~~ other relationships show basic items only
                // ~~ User Detail Info Area
                itemList.add(ITEM_ITS_USER_DETAIL);
                itemList.add(ITEM_ITS_FRIENDS);
                break;
        }
    }

    private int getInvitedMsgCount() {
        // Also supplies the number shown in the invitation prompt text.
        return TTXInviteMsgManager.getInstance().getInvitedCount();
    }

    /**
     * Used both to decide whether the recommendation prompt exists and for the number in its text.
     */
    private int getContactFriendsCount() {
        // Get contacts who join TTX.
        return AddrBookManager.getInstance().getAddressRecommendContacts()
                .size();
    }

    /**
     * Init view adapter.
     */
    private void initViewAdapter() {
        // Each row inflates the same user_profile_item layout, which holds every kind of
        // sub-layout; the item id returned by getItemId is the item constant itself, not the
        // position.
        viewAdapter = new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return itemList != null ? (long) itemList.get(position) : 0;
            }

            @Override
            public Object getItem(int position) {
                return itemList != null ? itemList.get(position) : Integer.valueOf(0);
            }

            @Override
            public int getCount() {
                return itemList != null ? itemList.size() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // getView is only reached when getCount is above zero, so itemList is non-null
                // here.
                int item = itemList.get(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.user_profile_item, null);
                }
                // Hides every sub-layout of a recycled row and returns the one child that fits
                // this item; that child, not the whole row, is what constructViewByItem fills.
                View fixedConvertView = getFixedConvertView(item, convertView);
                constructViewByItem(item, fixedConvertView);
                // The whole row is returned rather than the visible child so that a recycled row
                // still contains every sub-layout id that prepareConvertView and
                // getFixedConvertView look up.
                return convertView;
            }
        };
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Maps the position to its item id; rows with no case in handleOnItemClickEvent,
                // such as the detail, accept and already-invited rows, do nothing on click.
                handleOnItemClickEvent(itemList.get(position));
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(viewAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Construct my user detail item view
     * 
     * @param convertView
     * @return
     */
    private View constructMyUserDetailItemView(View convertView) {
        // Order matters for recycled rows: the default avatar first, then the cached bitmap from a
        // just-confirmed change, then the lazy loader pointed at the photo id, so no stale image
        // from another row stays.
        View item = convertView;
        // ~~~ Icon
        LazyLoadingImageView headIcon = (LazyLoadingImageView) item
                .findViewById(R.id.user_head_icon);
        headIcon.setImageResource(R.drawable.default_avatar_icon);
        if (userHeadIconCache != null) {
            headIcon.setImageBitmap(userHeadIconCache);
        }
        headIcon.setImage(LazyLoadingImageView.TYPE_USER_ICON,
                LazyLoadingImageView.TYPE_USER_ICON_BIG,
                userInfoBean.getPhoto());
        headIcon.register();
        headIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyUserIconClicked();
            }
        });

        // ~~~ Gender
        ImageView sexView = (ImageView) item.findViewById(R.id.sex);
        sexView.setImageDrawable(getSexImageDrawable(userInfoBean.getSex()));
        // ~~~ Address City
        TextView addressTextView = (TextView) item
                .findViewById(R.id.user_address);
        String cityCode = userInfoBean.getCity();
        String cityName = CityListCache.getInstance().findCityNameByCode(
                cityCode);
        addressTextView.setText(cityName);

        // ~~~ Nick Name
        TextView nameTextView = (TextView) item
                .findViewById(R.id.user_name_textview);
        final String name = userInfoBean.getNickName();
        View editIcon = item.findViewById(R.id.user_name_edit_icon);
        View nameContainer = item.findViewById(R.id.user_name_container);
        // A null nickname or one that trims to empty (for example "  ") shows the set-nickname
        // prompt with the edit icon, and tapping it starts the edit flow.
        if (name == null || "".equals(name.trim())) {
            nameTextView.setText(getString(R.string.set_nickname));
            editIcon.setVisibility(View.VISIBLE);
            nameContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onMyUserNameClicked();
                }
            });
        } else {
            nameTextView.setText(name);
            editIcon.setVisibility(View.GONE);
            // The listener is cleared because rows are recycled and might still carry the prompt's
            // click handler.
            nameContainer.setOnClickListener(null);
        }
        return item;
    }

    /**
     * Same fields as the own detail row, but the icon is not clickable and the edit icon is always
     * hidden. Friends (type 1) see getFullNickName instead of getNickName.
     */
    private View constructItsUserDetailItemView(View convertView) {
        View item = convertView;
        LazyLoadingImageView headIcon = (LazyLoadingImageView) item
                .findViewById(R.id.user_head_icon);
        headIcon.setImage(LazyLoadingImageView.TYPE_USER_ICON,
                LazyLoadingImageView.TYPE_USER_ICON_BIG,
                userInfoBean.getPhoto());
        // ~~~ Gender
        ImageView sexView = (ImageView) item.findViewById(R.id.sex);
        sexView.setImageDrawable(getSexImageDrawable(userInfoBean.getSex()));

        // ~~~ Address City
        TextView addressTextView = (TextView) item
                .findViewById(R.id.user_address);
        String cityCode = userInfoBean.getCity();
        String cityName = CityListCache.getInstance().findCityNameByCode(
                cityCode);
        addressTextView.setText(cityName);
        final TextView nameTextView = (TextView) item
                .findViewById(R.id.user_name_textview);
        View editIcon = item.findViewById(R.id.user_name_edit_icon);
        View nameContainer = item.findViewById(R.id.user_name_container);
        String name = userInfoBean.getNickName();
        int relation = userInfoBean.getRelationShipType();
        editIcon.setVisibility(View.GONE);
        if (relation == 1) {
            name = userInfoBean.getFullNickName();
        } else {
            nameContainer.setOnClickListener(null);
        }

        nameTextView.setText(name);
        return item;
    }

    /**
     * Get sex drawable at specified type.
     * 
     * @param sexType
     * @return
     */
    private Drawable getSexImageDrawable(int sexType) {
        // Type 1 gives the male icon, 2 the female icon, and any other value null, which leaves
        // the gender ImageView empty.
        Resources res = getResources();
        Drawable drawable;
        switch (sexType) {
            case 1:
                drawable = res.getDrawable(R.drawable.male_icon);
                break;
            case 2:
                drawable = res.getDrawable(R.drawable.female_icon);
                break;
            default:
                drawable = null;
                break;
        }
        return drawable;
    }

    /***
     * Construct my item prompt for 'x' friend invited item.
     * 
     * @param convertView
     * @return
     */
    private View constructMyPromptItemFriendInvitedView(View convertView) {
        View item = convertView;
        TextView textView = (TextView) item.findViewById(R.id.textview);
        int invitedMsgCount = getInvitedMsgCount();
        // The invitation count is inserted as a decimal string into the localized pattern; for
        // example, 3 invitations put "3" into the text.
        String message = StringUtil.processPattern(
                getString(R.string.you_has_n_invited_messages),
                String.valueOf(invitedMsgCount));
        textView.setText(message);
        return item;
    }

    /**
     * Construct my item prompt for invite your friends
     * 
     * @param convertView
     * @return
     */
    private View constructMyPromptItemFriendRecommendView(View convertView) {
        View item = convertView;
        TextView textView = (TextView) item.findViewById(R.id.textview);
        int contactFriendsCount = getContactFriendsCount();
        String message = StringUtil.processPattern(
                getString(R.string.you_has_n_friends_in_ttx),
                String.valueOf(contactFriendsCount));
        textView.setText(message);
        return item;
    }

    /**
     * Construct a common item with icon, label and optional message.
     * 
     * @param convertView
     * @param iconResId
     * @param label
     * @param message
     * @return
     */
    private View construtCommonItem(View convertView, int iconResId,
            String label, String message) {
        // Used by most list rows; a null or blank message hides the badge view, so an unread count
        // of 0 passed as null shows no badge.
        View item = convertView;
        ImageView icon = (ImageView) item.findViewById(R.id.item_icon);
        icon.setImageResource(iconResId);
        TextView textView = (TextView) item.findViewById(R.id.item_label);
        textView.setText(label);
        TextView messageView = (TextView) item.findViewById(R.id.item_message);
        if (message != null && message.trim().length() > 0) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        return item;
    }

    /**
     * Construct moment photos item view.
     * 
     * @param convertView
     * @param isBottomPosition
     * @return
     */
    private View constructPhotosItemView(View convertView,
            boolean isBottomPosition) {
        View item = convertView;
        LazyLoadingImageView photo1 = (LazyLoadingImageView) item
                .findViewById(R.id.photo1);
        LazyLoadingImageView photo2 = (LazyLoadingImageView) item
                .findViewById(R.id.photo2);
        LazyLoadingImageView photo3 = (LazyLoadingImageView) item
                .findViewById(R.id.photo3);

        // All three slots are cleared first so a recycled row shows no pictures left over from
        // another profile.
        photo1.setImageBitmap(null);
        photo2.setImageBitmap(null);
        photo3.setImageBitmap(null);

        String[] photos = userInfoBean.getPhotos();
        // Fills only as many slots as there are photos, up to three: two photos leave the third
        // slot empty, and five photos show only the first three. A null array leaves all three
        // slots blank.
        if (photos != null) {
            if (photos.length == 1) {
                photo1.setImage(
                        LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL,
                        photos[0]);
                photo1.register();
            } else if (photos.length == 2) {
                photo1.setImage(
                        LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL,
                        photos[0]);
                photo2.setImage(
                        LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL,
                        photos[1]);
                photo1.register();
                photo2.register();
            } else if (photos.length >= 3) {
                photo1.setImage(
                        LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL,
                        photos[0]);
                photo2.setImage(
                        LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL,
                        photos[1]);
                photo3.setImage(
                        LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL,
                        photos[2]);
                photo1.register();
                photo2.register();
                photo3.register();
            }
        }
        // The bottom border is shown only when the photos row is the last one in the list.
        item.findViewById(R.id.border_bottom)
                .setVisibility(
                        isBottomPosition ? View.VISIBLE : View.GONE);
        return item;
    }

    private View constructAcceptViewItem(View convertView) {
        View item = convertView;
        View acceptButton = item.findViewById(R.id.accept);
        View ignoreButton = item.findViewById(R.id.ignore);

        // Listeners are set on every bind, so a recycled row always acts on the currently
        // displayed user.
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAcceptFriendClicked();
            }
        });
        ignoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIgnoreFriendClicked();
            }
        });
        return item;
    }

    /**
     * Get fixed convert view at specified item index. Please use @link
     * com.zenvetix.ttx.module.profile.UserProfileActivity#prepareConvertView to
     * hide all unused view element, then show visible conveter view for item.
     * 
     * @param item
     *            Item type.
     * @param convertView
     *            Convert view got from adapter.
     * @return return the fixed convert view.
     */
    private View getFixedConvertView(int item, View convertView) {
        // Every row switches its visible child here: prepareConvertView hides all of them, then
        // one is shown per item type. Any item type without a case returns the row with every
        // child hidden.
        prepareConvertView(convertView);
        View view = convertView;
        switch (item) {
            case ITEM_MY_USER_DETAIL:
            case ITEM_ITS_USER_DETAIL:
                view = convertView
                        .findViewById(R.id.user_profile_user_detail_item);
                view.setVisibility(View.VISIBLE);
                break;
            case ITEM_MY_PERSONNAL_MESSAGE:
            case ITEM_MY_MESSAGE:
            case ITEM_MY_ADD_FRIENDS:
            case ITEM_MY_FAV_POI_AND_COUPON:
            case ITEM_MY_FRIENDS:
            case ITEM_MY_USED_COUPON:

            // ITEM_ITS_IM_ITEM uses the common middle or bottom variant, not user_profile_im_item;
            // the two variants must share the ids item_icon, item_label and item_message that
            // construtCommonItem looks up.
            case ITEM_ITS_FRIENDS:
            case ITEM_ITS_FAV:
            case ITEM_ITS_IM_ITEM:
                if (isBottomItem(item)) {
                    view = convertView
                            .findViewById(R.id.user_profile_common_bottom_item);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view = convertView
                            .findViewById(R.id.user_profile_common_middle_item);
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case ITEM_MY_PHOTOS:
            case ITEM_ITS_PHOTOS:
                view = convertView
                        .findViewById(R.id.user_profile_user_photo_item);
                view.setVisibility(View.VISIBLE);
                break;
            case ITEM_MY_PROMPT_FRIEND_INVITED:
            case ITEM_MY_PROMPT_FRIEND_RECOMMEND:
                view = convertView
                        .findViewById(R.id.user_profile_prompt_item);
                view.setVisibility(View.VISIBLE);
                break;
            case ITEM_ITS_ACCEPT_FRIEND:
                view = convertView
                        .findViewById(R.id.user_profile_accept_friend_item);
                view.setVisibility(View.VISIBLE);
                break;
            case ITEM_ITS_INVITE:
            case ITEM_ITS_INVITE_ALREADY:
                view = convertView
                        .findViewById(R.id.user_profile_invite_friend_item);
                view.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }

    /**
     * Whether item is output on item the bottom.
     * 
     * @param item
     * @return
     */
    private boolean isBottomItem(int item) {
        // Finds the last id in itemList and compares it with the given id; because ids are unique
        // within one build, a match means the item is the last row.
        try {
            int lastItemIndex;
            if (isMine()) {
                lastItemIndex = itemList.size() - 1;
            } else {
                lastItemIndex = itemList.size() - 1;
            }

            // Example: a friend with favorites protected and no comments has [102, 103, 108], so
            // 108 gets the bottom variant. An empty list makes get(-1) throw; the exception is
            // caught and the method returns false.
            return item == itemList.get(lastItemIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Prepare convert view, Reset convert view all child to invisible.
     * 
     * @param convertView
     *            Unchecked convert view. May have visible children.
     */
    private void prepareConvertView(View convertView) {
        // Must cover every sub-layout that getFixedConvertView can show; a child missing here
        // could stay visible on a recycled row next to the new one.
        convertView.findViewById(R.id.user_profile_accept_friend_item)
                .setVisibility(View.GONE);
        convertView.findViewById(R.id.user_profile_common_bottom_item)
                .setVisibility(View.GONE);
        convertView.findViewById(R.id.user_profile_common_middle_item)
                .setVisibility(View.GONE);
        convertView.findViewById(R.id.user_profile_im_item).setVisibility(
                View.GONE);
        convertView.findViewById(R.id.user_profile_prompt_item).setVisibility(
                View.GONE);
        convertView.findViewById(R.id.user_profile_user_detail_item)
                .setVisibility(View.GONE);
        convertView.findViewById(R.id.user_profile_user_photo_item)
                .setVisibility(View.GONE);
        convertView.findViewById(R.id.user_profile_invite_friend_item)
                .setVisibility(View.GONE);
    }

    /**
     * Construct view at specified item type.
     * 
     * @param item
     *            Item Type
     * @param convertView
     *            The view passed to construct item.
     */
    private void constructViewByItem(int item, View convertView) {
        // Receives the visible child chosen by getFixedConvertView, so its findViewById calls
        // search only that sub-layout.
        switch (item) {
            // ~~~ Prompt area
            // ~~~ x friends invited message
            case ITEM_MY_PROMPT_FRIEND_INVITED:
                constructMyPromptItemFriendInvitedView(convertView);
                break;
            // ~~~ Invite your friends
            case ITEM_MY_PROMPT_FRIEND_RECOMMEND:
                constructMyPromptItemFriendRecommendView(convertView);
                break;

            // ~~ User Detail Info Area
            case ITEM_MY_USER_DETAIL:
                constructMyUserDetailItemView(convertView);
                break;
            // ~~~ My friends
            case ITEM_MY_FRIENDS:
                construtCommonItem(convertView,
                        R.drawable.profile_friends_list_icon,
                        getString(R.string.my_friends), null);
                break;
            // ~~~ Add Friends
            case ITEM_MY_ADD_FRIENDS:
                construtCommonItem(convertView,
                        R.drawable.profile_add_friends_icon,
                        getString(R.string.add_friends), null);
                break;
            // ~~~ Message
            case ITEM_MY_MESSAGE:
                int innerMessageCount = TTXInnerMsgManager.getInstance()
                        .getUnReadMessageCount();
                int remindMessageCount = TTXRemindMsgManager.getInstance()
                        .getUnReadMessageCount();
                // The badge is the sum of the two unread counts: 2 inner plus 3 remind messages
                // show "5", and 0 passes null so the badge is hidden.
                int messageCount = innerMessageCount + remindMessageCount;
                String message = null;
                if (messageCount > 0) {
                    message = String.valueOf(messageCount);
                }
                construtCommonItem(convertView, R.drawable.message_alert,
                        getString(R.string.message_notifacation), message);
                break;
            // ~~~ My Fav
            case ITEM_MY_FAV_POI_AND_COUPON:
                construtCommonItem(convertView, R.drawable.profile_fav_icon,
                        getString(R.string.fav_poi_and_coupon), null);
                break;
            // ~~~ Used coupon
            case ITEM_MY_USED_COUPON:
                construtCommonItem(convertView,
                        R.drawable.profile_coupon_used_icon,
                        getString(R.string.used_coupon), null);
                break;
            case ITEM_MY_PHOTOS:
            case ITEM_ITS_PHOTOS:
                // The photos row also takes the bottom or middle decision from isBottomItem, here
                // to toggle its bottom border.
                constructPhotosItemView(convertView, isBottomItem(item));
                break;

            // Personal Message
            case ITEM_MY_PERSONNAL_MESSAGE:
                // The badge uses the unread count of the chat snapshots, kept apart from the
                // message badge above.
                int messageCount1 = TTXImChatSnapShotManager.getInstance()
                        .getUnReadChatSnapCount();
                construtCommonItem(convertView,
                        R.drawable.profile_message_icon,
                        getString(R.string.personal_message),
                        messageCount1 > 0 ? String.valueOf(messageCount1)
                                : null);
                break;
            // ITs profile.
            case ITEM_ITS_ACCEPT_FRIEND:
                constructAcceptViewItem(convertView);
                break;
            case ITEM_ITS_USER_DETAIL:
                constructItsUserDetailItemView(convertView);
                break;
            case ITEM_ITS_FRIENDS:
                construtCommonItem(convertView,
                        R.drawable.profile_friends_list_icon,
                        getString(R.string.its_friends), null);
                break;
            case ITEM_ITS_FAV:
                construtCommonItem(convertView, R.drawable.profile_fav_icon,
                        getString(R.string.its_fav), null);
                break;
            case ITEM_ITS_INVITE:
            case ITEM_ITS_INVITE_ALREADY:
                View itemView = convertView;
                ImageView iv = (ImageView) itemView
                        .findViewById(R.id.imageView);
                // Both invite rows share one layout; only the enabled state of the image separates
                // an available invite from one already sent.
                iv.setEnabled(item == ITEM_ITS_INVITE);
                break;
            case ITEM_ITS_IM_ITEM:
                construtCommonItem(convertView,
                        R.drawable.profile_message_icon,
                        getString(R.string.personal_message_ta), null);
                break;
        }
    }

    /**
     * Handle item click event.
     * 
     * @param itemType
     */
    private void handleOnItemClickEvent(int itemType) {
        // Both prompt rows open the same invited screen; most branches log an analytics event
        // carrying the relevant user id before starting the next screen.
        switch (itemType) {
            case ITEM_MY_PROMPT_FRIEND_INVITED:
                ActivityFlowUtil.startInvited(this);
                break;
            case ITEM_MY_PROMPT_FRIEND_RECOMMEND:
                ActivityFlowUtil.startInvited(this);
                break;
            case ITEM_MY_FRIENDS:
                ClientLogger.logEvent(
                        "EVENT_MY_PROFILE_GOTO_MY_FRIENDS", this,
                        "KEY_MY_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));

                ActivityFlowUtil.startFriendManage(this);
                break;
            case ITEM_MY_ADD_FRIENDS:
                ClientLogger.logEvent(
                        "EVENT_MY_PROFILE_GOTO_INVITE_FRIENDS", this,
                        "KEY_MY_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startAddFriend(this);
                break;
            case ITEM_MY_MESSAGE:
                ClientLogger.logEvent("EVENT_MY_PROFILE_GOTO_MESSAGE",
                        this, "KEY_MY_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startMyMessage(this);
                break;
            case ITEM_MY_FAV_POI_AND_COUPON:
                ClientLogger.logEvent(
                        "EVENT_MY_PROFILE_GOTO_MY_FAVORITE", this,
                        "KEY_MY_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startFavorite(this);
                break;
            case ITEM_MY_USED_COUPON:
                ClientLogger
                        .logEvent("EVENT_MY_PROFILE_GOTO_MY_COUPON_USED",
                                this, "KEY_MY_USER_ID",
                                String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startUsedCoupon(this);
                break;
            case ITEM_MY_PHOTOS:
                ClientLogger.logEvent(
                        "EVENT_MY_PROFILE_GOTO_MY_ALBUM", this,
                        "KEY_MY_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startProfileMoments(this, userInfoBean);
                break;
            case ITEM_MY_PERSONNAL_MESSAGE:
                ActivityFlowUtil.startChatHistoryLIstActivity(this);
                break;

            case ITEM_ITS_FRIENDS:
                ClientLogger
                        .logEvent("EVENT_ITS_PROFILE_GOTO_ITS_FRIENDS",
                                this, "KEY_ITS_USER_ID",
                                String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startViewFriends(this, new UserInfo(
                        userInfoBean));
                break;
            case ITEM_ITS_FAV:
                ClientLogger.logEvent(
                        "EVENT_ITS_PROFILE_GOTO_ITS_FAVORITE", this,
                        "KEY_ITS_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startFavorite(this, userInfoBean.getUserId());
                break;
            case ITEM_ITS_INVITE:
                // The invite starts before the event is logged, and the event is written even when
                // the nickname flow still has to finish or the request later fails.
                inviteFriend();

                ClientLogger.logEvent(
                        "EVENT_ITS_PROFILE_INVITE_TO_MY_FRIEND", this,
                        "KEY_MY_USER_ID", String
                                .valueOf(ContextManager.getInstance()
                                        .getCurrentUserId()),
                        "KEY_ITS_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                break;
            case ITEM_ITS_PHOTOS:
                ClientLogger.logEvent(
                        "EVENT_ITS_PROFILE_GOTO_ITS_ALBUM", this,
                        "KEY_ITS_USER_ID",
                        String.valueOf(userInfoBean.getUserId()));
                ActivityFlowUtil.startProfileMoments(this, userInfoBean);
                break;
            case ITEM_ITS_IM_ITEM:
                ActivityFlowUtil.startChatActivity(this,
                        userInfoBean.getUserId());
                break;
        }
    }

    /**
     * Handle user icon clicked.
     */
    private void onMyUserIconClicked() {
        // Opens the dialog built in onCreateDialog, whose choice starts the camera or picker step
        // of the icon chain in onActivityResult.
        showDialog(DIALOG_PICK_PHOTO);
    }

    private void onMyUserNameClicked() {
        // Acts only while ContextManager reports an empty nickname; the reload is posted with
        // runOnUiThread so it runs on the UI thread whatever thread the flow callback uses.
        if (ContextManager.getInstance().isNicknameEmpty()) {
            EditProfileFlowUtil.startEditNicknameAndSexFlow(this,
                    R.string.edit_nickname_add_friend,
                    new EditProfileFlowUtil.EditProfileFlowCallback() {

                        @Override
                        public void handleNextFlow() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    reloadItemDatas();
                                }
                            });
                        }
                    });
        }
    }

    private void onAcceptFriendClicked() {
        showLoading();
        // On success the new relationship goes to the address book, the bean and the friend list,
        // the pending invitation message is removed, and then the rows are rebuilt and the profile
        // synced again on the UI thread.
        FriendManager.getInstance().acceptFriend(userInfoBean.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(long userId,
                            int newRelationShip) {
                        AddrBookManager.getInstance().updateRelationshipType(
                                userId, newRelationShip);
                        userInfoBean.setRelationShipType(newRelationShip);
                        FriendManager.getInstance().addFriend(
                                new UserInfo(userInfoBean));
                        TTXInviteMsgManager.getInstance().remove(userId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                reloadItemDatas();
                                // Fetches the profile again so the bean reflects the server's data
                                // after the relationship change.
                                syncUserInfo();
                            }
                        });
                    }

                    @Override
                    public void onActionFailed() {
                        dismissLoading();
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        dismissLoading();
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }
                });
        // Logged as soon as the request starts, before its result is known.
        ClientLogger.logEvent(
                "EVENT_ITS_PROFILE_ACCEPT_TO_MY_FRIEND", this,
                "KEY_MY_USER_ID",
                String.valueOf(ContextManager.getInstance()
                        .getCurrentUserId()),
                "KEY_ITS_USER_ID",
                String.valueOf(userInfoBean.getUserId()));
    }

    private void onIgnoreFriendClicked() {
        showLoading();
        // On success the address book gets the new relationship, and the invitation message and
        // chat snapshot are removed. Clearing the chat history is posted to the IM message thread,
        // while the bean change and reload run on the UI thread.
        FriendManager.getInstance().refuseFriend(userInfoBean.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId,
                            final int newRelationShip) {

                        AddrBookManager.getInstance().updateRelationshipType(
                                userId, newRelationShip);
                        TTXInviteMsgManager.getInstance().remove(userId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                userInfoBean.setRelationShipType(newRelationShip);
                                reloadItemDatas();
                            }
                        });
                        // These removals run on the thread that delivered the callback rather than
                        // the UI thread, and history clearing is handed to the IM message thread.
                        TTXImChatSnapShotManager.getInstance()
                                .removeChatSnapshot(userId);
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
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        dismissLoading();
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }
                });
    }

    private void onDeleteFriendClicked() {
        showLoading();
        // Mirrors the ignore path (address book update, UI reload, snapshot removal, history
        // clearing) except that there is no invitation message to remove; the event is logged once
        // the request starts.
        FriendManager.getInstance().deleteFriend(userInfoBean.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId,
                            final int newRelationShip) {
                        AddrBookManager.getInstance().updateRelationshipType(
                                userId, newRelationShip);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                userInfoBean
                                        .setRelationShipType(newRelationShip);
                                reloadItemDatas();
                            }
                        });

                        TTXImChatSnapShotManager.getInstance()
                                .removeChatSnapshot(userId);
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
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        dismissLoading();
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }
                });
        ClientLogger.logEvent("EVENT_ITS_PROFILE_DELETE_FROM_MY_FRIEND",
                this, "KEY_MY_USER_ID",
                String.valueOf(ContextManager.getInstance()
                        .getCurrentUserId()),
                "KEY_ITS_USER_ID",
                String.valueOf(userInfoBean.getUserId()));
    }

    /**
     * Handle user setting button clicked.
     */
    private void onFriendSettingButtonClickd(View v) {
        ViewUtil.startPopupMenu(this, v,
                new CommonPopupMenu.ICommonPopupMenuHandler() {

                    @Override
                    public void onMenuItemSelected(CommonPopupMenuItem item) {
                        // Menu indices match getMenuData below: 0 opens permissions, 1 opens the
                        // alias editor, 2 deletes the friend, and 3 (cancel) has no case, so
                        // nothing happens here.
                        switch (item.getItemIndex()) {
                            case 0: // ~~~ user permission setting
                                ActivityFlowUtil
                                        .startUserPermissionSettting(
                                                UserProfileActivity.this,
                                                userInfoBean,
                                                REQUEST_CODE_CHANGE_USER_PERMISSION);
                                break;
                            case 1: // ~~~ set alias
                                ActivityFlowUtil
                                        .startUpdateFriendAlias(
                                                UserProfileActivity.this,
                                                new UserInfo(userInfoBean),
                                                REQUEST_CODE_CHANGE_ITS_ALIAS);
                                break;
                            case 2: // ~~~ delete friend

                                onDeleteFriendClicked();

                                break;
                        }
                    }

                    @Override
                    public Vector<CommonPopupMenuItem> getMenuData(int id) {
                        Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
                        menuItems
                                .add(new CommonPopupMenuItem(
                                        getString(R.string.user_permission_settting),
                                        0));
                        menuItems
                                .add(new CommonPopupMenuItem(
                                        getString(R.string.set_memo_name),
                                        1));
                        menuItems.add(new CommonPopupMenuItem(
                                getString(R.string.delete_friend), 2));
                        menuItems.add(new CommonPopupMenuItem(
                                getString(R.string.cancel), 3));
                        return menuItems;
                    }
                });
    }

    private void syncMyUserInfo() {
        // Fetches the own profile; a response without user info leaves the current bean and the
        // list unchanged.
        UserSelfProfileRequest request = new UserSelfProfileRequest();
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request,
                    HttpResponse response) {
                final UserSelfProfileResponse profileResp = new UserSelfProfileResponse(
                        response);
                final UserInfoBean userInfobean = profileResp.getUserInfo();
                if (userInfobean != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The fetched bean replaces the displayed one and the account
                                // copy, so onStart's re-read from the account gets the same data
                                // later.
                                UserProfileActivity.this.userInfoBean = userInfobean;
                                ContextManager.getInstance().getAccount()
                                        .getAccountBean()
                                        .setUserInfo(userInfobean);
                                // Persists the updated account through ContextManager; any failure
                                // here or during the reload is printed and ignored.
                                ContextManager.getInstance().store();
                                reloadItemDatas();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void syncItsUserInfo() {
        // Fetches the viewed user's profile by id; as with the own profile, a response without
        // user info changes nothing.
        UserProfileRequest request = new UserProfileRequest(
                userInfoBean.getUserId());
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request,
                    HttpResponse response) {
                UserProfileResponse userProfileResponse = new UserProfileResponse(
                        response);
                final UserInfoBean userInfoBean = userProfileResponse
                        .getUserInfo();
                if (userInfoBean != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The server bean replaces the minimal one built in onCreate,
                                // including its favorite protection flag and relationship type.
                                UserProfileActivity.this.userInfoBean = userInfoBean;
                                AddrBookManager.getInstance()
                                        .updateRelationshipType(
                                                userInfoBean.getUserId(),
                                                userInfoBean.getRelationShipType());
                                // Keeps FriendManager in step with the server: a friend (type 1)
                                // updates the cached entry, any other type goes to the
                                // deleteFriend overload that takes a UserInfo, unlike the id-based
                                // one used by onDeleteFriendClicked.
                                if (userInfoBean.getRelationShipType() == 1) {
                                    FriendManager.getInstance().updateFriend(
                                            new UserInfo(userInfoBean));
                                } else {
                                    FriendManager.getInstance().deleteFriend(
                                            new UserInfo(userInfoBean));
                                }
                                reloadItemDatas();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void syncUserInfo() {
        // Called from onCreate and after an accepted friend request; the own and other-user paths
        // use different requests and store their results in different places.
        if (isMine()) {
            syncMyUserInfo();
        } else {
            syncItsUserInfo();
        }
    }

    private void requestInviteFriend() {
        // The add-friend dialog sends the request and reports back; on success the address book is
        // updated immediately, and the rest waits for the UI thread.
        ViewUtil.showAddFriendDialog(this, userInfoBean.getUserId(),
                new FriendManager.RelationshipActionListener() {

                    @Override
                    public void onActionSucced(final long userId,
                            final int newRelationShip) {

                        AddrBookManager.getInstance().updateRelationshipType(
                                userId, newRelationShip);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Applies the result only when it is for the user still shown.
                                // Type 1 adds the user as a friend and any other type records a
                                // pending invitation, then the rows are rebuilt.
                                if (userInfoBean.getUserId() == userId) {
                                    ViewUtil.showToastMsgWithImage(
                                            UserProfileActivity.this,
                                            R.string.add_friend_success,
                                            R.drawable.ok_icon, 0);
                                    userInfoBean
                                            .setRelationShipType(newRelationShip);
                                    if (newRelationShip == 1) {
                                        FriendManager.getInstance().addFriend(
                                                new UserInfo(userInfoBean));
                                    } else {
                                        FriendManager.getInstance().addInviting(
                                                new UserInfo(userInfoBean));
                                    }
                                    reloadItemDatas();
                                }
                            }
                        });
                    }

                    @Override
                    public void onActionFailed(int errorCode) {
                        // Error code 4 shows the warning_max_request toast and code 2 the
                        // warning_deprecate_add_request toast; any other code shows nothing.
                        if (errorCode == 4) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(UserProfileActivity.this,
                                            R.string.warning_max_request,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (errorCode == 2) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(UserProfileActivity.this,
                                            R.string.warning_deprecate_add_request,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onActionFailed() {
                        ViewUtil.showNetworkErrorMessage(UserProfileActivity.this);
                    }
                });
    }

    private void inviteFriend() {
        // Sending an invitation needs a nickname, so an empty one first runs the edit flow, whose
        // callback then sends the request.
        if (ContextManager.getInstance().isNicknameEmpty()) {
            EditProfileFlowUtil.startEditNicknameAndSexFlow(this,
                    R.string.edit_nickname_add_friend,
                    new EditProfileFlowUtil.EditProfileFlowCallback() {

                        @Override
                        public void handleNextFlow() {
                            requestInviteFriend();
                        }
                    });
        } else {
            requestInviteFriend();
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Every notification from the message center triggers a full rebuild on the UI thread; the
        // notification data is not read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadItemDatas();
            }
        });
    }

}
