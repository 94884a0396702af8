/*
 * Base screen for a pull-to-refresh list of moments, where subclasses supply the layout, adapter,
 * cache, optional header row and the refresh and history-load calls. onCreate wires the list, the
 * scroll-triggered load of older moments, the comment input panel and the rotating header image,
 * then starts a first refresh. A pull starts the image spinning and calls refreshMoments, and
 * refreshMomentsFinish makes it slide back up. While resumed, the activity observes the
 * moments-update notification and redraws the adapter on each one. Changing the user background
 * runs a chain: pick or capture a photo, crop it, upload it, and report the result through
 * IEditUserBackgroundCallback.
 */
package com.zenvetix.ttx.module.moment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ChangeUserProfileRequest;
import com.zenvetix.ttx.network.protocal.FileUploadRequest;
import com.zenvetix.ttx.ui.PullRefreshHeader;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.PhotoUtil;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * abstract activity for timeline screen
 * 
 * All activities, which will list feed record or message on the screen, can
 * extended from this class.
 */
public abstract class BasicMomentsActivity extends CommonActivity implements Observer {

    /**
     * Told whether the background change finished; the flag is true only when the upload answered
     * HTTP 200.
     */
    public static interface IEditUserBackgroundCallback {
        public void onEditUserBackgroundFinish(boolean isSuccess);
    }

    /**
     * Farthest the rotate image follows the pulled header, in dp; turned into pixels once in
     * initRotateImageView.
     */
    private final static int ROTATE_IMAGE_MAX_SCROLl_POSTION_IN_DP = 60;

    /**
     * Minimum time in ms the spinning image stays before sliding up, so even a very fast refresh
     * shows about one second of spin.
     */
    private final static int ROTATE_IMAGEVIEW_MIN_STATIC_ANIMATION_TIME = 1000;

    protected PullRefreshListView momentListView;

    private ImageView rorateImageView;

    /**
     * Pixel form of the dp cap; zero until initRotateImageView runs.
     */
    private int rotateImageMaxScrollPostionInPix;

    /**
     * True from the start of the spin until refreshMomentsFinish stops it; while true, header
     * height changes leave the image where it is.
     */
    private boolean isRotateImageViewShowingStaticAnimation;

    /**
     * True while the background slide-up loop runs; a new header height change clears it, which
     * makes the loop break early.
     */
    private boolean isRotateImageViewShowingScollUpAnimation;

    /**
     * Wall-clock start of the spin, used to work out how much of the minimum time is still left.
     */
    private long rotateImageViewStaticAnimationStartTime;

    /**
     * Stored when the user picks a photo source and read in the upload result listener.
     */
    private IEditUserBackgroundCallback editUserBackgroundCallBack;

    protected MomentsAdapter adapter;

    /**
     * Progress view of the row that last started a history load; loadMore hides it when a
     * different row starts the next load.
     */
    protected View moreProgressView;

    protected View commentTextContainer;

    protected EditText commentText;

    protected FeedRecord currentFeedRecord;

    /**
     * Feed the next submitted comment is attached to, set by showCommentInput.
     */
    protected long currentFeedId;

    /**
     * User being replied to; null means a plain comment on the feed.
     */
    protected UserInfo currentReplyUser;
    
    protected TTXLocalMoment currentLocalMoment;

    @Override
    public void update(Observable observable, final Object data) {
        // The message center calls this from whatever thread posts the notification, so the
        // adapter refresh is posted to the UI thread.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        runOnUiThread(run);
    }

    @Override
    protected void onResume() {
        if (adapter != null) {
            // A moment the manager reports as just posted is handed to the adapter, and the list
            // is then scrolled to the top.
            TTXLocalMoment localMoment = TTXMomentsManager.getInstance().fetchJustPostedMoment();
            if (localMoment != null) {
                adapter.setJustPostedMoment(localMoment);

                // The scroll goes through another thread back onto the UI queue, so it runs after
                // this onResume returns, after notifyDataSetChanged below has updated the list.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                momentListView.setSelection(0);
                            }
                        };
                        runOnUiThread(run);
                    }
                };
                thread.start();
            }
            adapter.notifyDataSetChanged();
        }
        // Registered on resume and removed on pause, so update only arrives while the screen is in
        // the foreground.
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.momentsUpdate");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TNMessageCenter.defaultMessageCenter().removeObserver(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkProfileNickname();

        setContentView(getContentViewId());

        momentListView = (PullRefreshListView) findViewById(R.id.list_moment);
        PullRefreshHeader headerView = (PullRefreshHeader) findViewById(R.id.refresh_header);
        headerView.setVisibility(View.INVISIBLE);
        momentListView.setHeaderView(headerView);

        TextView infoView = (TextView) findViewById(R.id.refresh_info_area);
        if (infoView != null) {
            momentListView.setInfoView(infoView);
        }

        // The extra header row is optional; null means none is added.
        View headerItemView = getHeaderItemView();
        if (headerItemView != null) {
            momentListView.addHeaderView(headerItemView);
        }
        // The adapter is fetched once and kept in the field that update and onResume redraw.
        adapter = getAdapter();
        momentListView.setAdapter(adapter);

        momentListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spin starts before refreshMoments so it is already showing while data loads.
                rotateImageViewStartStaticAnimation();
                refreshMoments();
            }
        });
        momentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last bottom position handled, so repeated scroll callbacks at the same position
            // trigger at most one load check.
            int lastCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (PreferenceUtil.isAutoLoadMoreEnabled(BasicMomentsActivity.this)) {
                    // Position just past the last visible row: with first 10 and 5 visible, count
                    // is 15, and with 15 items in total the end is reached.
                    int count = firstVisibleItem + visibleItemCount;
                    if (count != lastCount) {
                        lastCount = count;
                        if (count >= totalItemCount) {
                            TTXMomentsCache momentsCache = getMomentsCache();
                            if (momentsCache != null && momentsCache.hasMoreMoments()) {
                                // Only when the last visible row holds a more_progress view, and
                                // the cache says older moments exist, is a history load started.
                                int childCount = view.getChildCount();
                                View childView = view.getChildAt(childCount - 1);
                                View progressView = childView.findViewById(R.id.more_progress);
                                if (progressView != null) {
                                    loadMore(progressView);
                                }
                            }
                        }
                    }

                }
            }
        });

        commentTextContainer = findViewById(R.id.comment_text_container);
        commentText = (EditText) findViewById(R.id.comment_text);

        View commentTextAboveView = findViewById(R.id.comment_text_above);
        if (commentTextAboveView != null) {
            commentTextAboveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentTextContainer.setVisibility(View.GONE);
                    ViewUtil.hideSoftKeyboard(BasicMomentsActivity.this, commentText);
                }
            });
        }

        View commentTextSubmitView = findViewById(R.id.comment_text_submit);
        if (commentTextSubmitView != null) {
            commentTextSubmitView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Input is trimmed; a blank comment does nothing and the panel stays open.
                    String content = commentText.getText().toString().trim();
                    if (content.length() > 0) {
                        // The comment is built locally with the target feed, the optional reply
                        // user id and the current time, then handed to the manager to publish.
                        TTXLocalComment localComment = new TTXLocalComment();
                        localComment.setContent(content);
                        localComment.setFeedId(currentFeedId);
                        if (currentReplyUser != null) {
                            localComment.setReplyUserId(currentReplyUser.getUserInfoBean()
                                    .getUserId());
                        }
                        localComment.setCreateTime(System.currentTimeMillis());
                        ClientLogger.logEvent("EVENT_MOMENT_ADD_COMMENT_SUCCESS",
                                BasicMomentsActivity.this);
                        TTXMomentsManager.getInstance().publishNewComment(localComment);

                        commentTextContainer.setVisibility(View.GONE);
                        ViewUtil.hideSoftKeyboard(BasicMomentsActivity.this, commentText);
                        // Cleared after publishing so the next opening of the panel starts empty.
                        commentText.setText("");
                    }
                }
            });
        }

        initRotateImageView();

        // Called last, after the list, listeners and rotate image are all set up.
        momentListView.manualRefresh();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Both RESULT_OK and 1 count as success here and in the crop case below.
            case CommonActivityRequestCode.PICK_PICTURE_FOR_USER_CUSTOM_BACKGROUND:
                // Both RESULT_OK and 1 count as success. The picked or captured photo goes on to
                // cropping under CROP_PICTURE_FOR_USER_CUSTOM_BACKGROUND.
                if (resultCode == RESULT_OK || resultCode == 1) {
                    ActivityFlowUtil.startCropPhotoFlow(this, data, null, CommonActivityRequestCode.CROP_PICTURE_FOR_USER_CUSTOM_BACKGROUND);
                }
                break;
            // A finished crop leads straight to the upload.
            case CommonActivityRequestCode.CROP_PICTURE_FOR_USER_CUSTOM_BACKGROUND: {
                if (resultCode == RESULT_OK || resultCode == 1) {
                    reuestUpdateUserBackground();
                }
            }
                break;
            // Other request codes go on to the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * The row's visibility works as a guard: if its progress view already shows, a load from that
     * row is under way and no second loadHistoryMoments call is made. At most one row's progress
     * view is shown by this method.
     */
    public void loadMore(View progressView) {
        if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
            if (moreProgressView != progressView) {
                if (moreProgressView != null) {
                    moreProgressView.setVisibility(View.GONE);
                }
                moreProgressView = progressView;
            }
            loadHistoryMoments();
        }
    }

    public void showCommentInput(long feedId) {
        showCommentInput(feedId, null);
    }

    /**
     * Stores the feed and reply user read by the submit handler, shows the panel and opens the
     * keyboard. A reply gets a hint of the reply string, a colon and the user's preferred alias.
     */
    public void showCommentInput(long feedId, UserInfo replyUser) {
        currentFeedId = feedId;
        currentReplyUser = replyUser;
        commentTextContainer.setVisibility(View.VISIBLE);
        if (replyUser != null) {
            String reply = getResources().getString(R.string.reply);
            commentText.setHint(reply + ":" + replyUser.getUserInfoBean().getAliasPreferred());
        } else {
            // The empty hint replaces any hint left from an earlier reply.
            commentText.setHint("");
        }
        ViewUtil.showSoftKeyboard(this, commentText);
    }

    protected abstract int getContentViewId();

    protected abstract MomentsAdapter getAdapter();

    protected abstract TTXMomentsCache getMomentsCache();

    protected abstract View getHeaderItemView();

    protected abstract void refreshMoments();

    protected abstract void loadHistoryMoments();

    /**
     * Can be called from any thread; the stop itself runs on the UI thread.
     */
    protected void refreshMomentsFinish() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                rotateImageViewStopStaticAnimation();
            }
        });

    }

    /**
     * Converts the dp cap to pixels and follows the header height: while no spin is running, the
     * image moves down with the pull up to the cap, and its frame is picked from the raw height.
     */
    protected void initRotateImageView() {
        rotateImageMaxScrollPostionInPix = ViewUtil.dipToPx(this,
                ROTATE_IMAGE_MAX_SCROLl_POSTION_IN_DP);
        PullRefreshHeader headerView = (PullRefreshHeader) findViewById(R.id.refresh_header);
        rorateImageView = (ImageView) findViewById(R.id.rotate_image_view);
        if (headerView != null) {
            headerView
                    .setHeaderHeightChangeListener(new PullRefreshHeader.IHeaderHeightChangeListener() {

                        @Override
                        public void onHeightChange(final int newHeight) {
                            if (isAllowRotateAnimation()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isRotateImageViewShowingStaticAnimation) {
                                            // Clearing the flag ends a slide-up loop still
                                            // running, so the user's new pull takes over the image
                                            // position.
                                            isRotateImageViewShowingScollUpAnimation = false;
                                            int scollHeight = newHeight;
                                            if (scollHeight > rotateImageMaxScrollPostionInPix) {
                                                scollHeight = rotateImageMaxScrollPostionInPix;
                                            }
                                            setRoateImageViewTopMargin(scollHeight);
                                            rorateImageView.setImageResource(getRotateImageRes(newHeight));
                                        }
                                    }
                                });

                            }
                        }
                    });
        }
    }

    /**
     * Changes the image's layout params in place; the slide-up loop calls requestLayout after each
     * change.
     */
    private void setRoateImageViewTopMargin(int margin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rorateImageView
                .getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin,
                layoutParams.bottomMargin);
    }

    private int getRotateImageViewTopMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rorateImageView
                .getLayoutParams();
        return layoutParams.topMargin;
    }

    /**
     * Pins the image at the cap, swaps in the animated drawable and starts it, recording the start
     * time for the minimum-duration check.
     */
    private void rotateImageViewStartStaticAnimation() {
        if (isAllowRotateAnimation()) {
            isRotateImageViewShowingStaticAnimation = true;
            rotateImageViewStaticAnimationStartTime = System.currentTimeMillis();

            setRoateImageViewTopMargin(rotateImageMaxScrollPostionInPix);
            rorateImageView.setImageResource(R.drawable.moment_rotate_image_rotating_bg);
            Drawable drawable = rorateImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }
    }

    /**
     * Flips the flags, then a background task waits out the rest of the minimum spin and slides
     * the image up in 21 steps, each posted to the UI thread.
     */
    private void rotateImageViewStopStaticAnimation() {
        if (isAllowRotateAnimation()) {
            isRotateImageViewShowingStaticAnimation = false;
            isRotateImageViewShowingScollUpAnimation = true;
            CommonAsyncTask<Void, Void, Void> asyncTask = new CommonAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // For example, if refresh ends 300 ms after the spin began, the task sleeps
                    // 700 ms more.
                    long staticAnimationIntervel = System.currentTimeMillis()
                            - rotateImageViewStaticAnimationStartTime;
                    if (staticAnimationIntervel < ROTATE_IMAGEVIEW_MIN_STATIC_ANIMATION_TIME) {
                        try {
                            Thread.sleep(ROTATE_IMAGEVIEW_MIN_STATIC_ANIMATION_TIME
                                    - staticAnimationIntervel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final int srcTopMargin = getRotateImageViewTopMargin();
                    // The delay grows by one before each step, from 6 ms up to 26 ms, so the slide
                    // slows as it nears the top; the 21 steps sleep 336 ms in total.
                    int interval = 5;
                    for (int i = 20; i >= 0; i--) {
                        if (!isRotateImageViewShowingScollUpAnimation) {
                            break;
                        }
                        interval++;
                        // Integer steps from 20/21 of the start margin down to 0; with a start of
                        // 210 px the margins run 200, 190 and so on down to 0.
                        final int newHeight = (srcTopMargin * i / 21);
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                setRoateImageViewTopMargin(newHeight);
                                rorateImageView.requestLayout();
                            }
                        };
                        runOnUiThread(run);
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                // Sets the animated drawable again and stops it, leaving the image still once it
                // has slid back.
                @Override
                protected void onPostExecute(Void result) {
                    rorateImageView.setImageResource(R.drawable.moment_rotate_image_rotating_bg);
                    Drawable drawable = rorateImageView.getDrawable();
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        animationDrawable.stop();
                    }
                }
            };
            asyncTask.executeTask();
        }
    }

    /**
     * Every rotate-image path checks this; it is false when the image or list is missing or the
     * list is disabled.
     */
    protected final boolean isAllowRotateAnimation() {
        if (rorateImageView == null || momentListView == null || momentListView.isDisabled()) {
            return false;
        }
        return true;
    }

    /**
     * Maps the pull height to a frame: the height in dp is taken mod 8 (kept non-negative) and
     * halved, so the frame changes every 2 dp and repeats every 8 dp. For example, 13 dp gives 5,
     * then 2, which selects rorate_loading_1; 0 to 3 dp select rorate_loading_0.
     */
    private int getRotateImageRes(int hPosition) {

        int imageRes = R.drawable.rorate_loading_0;
        int imageIndex = ((ViewUtil.pxToDip(this, hPosition) % 8) + 8) % 8 / 2;
        switch (imageIndex) {
            case 2: {
                imageRes = R.drawable.rorate_loading_1;

            }
                break;
            case 3: {
                imageRes = R.drawable.rorate_loading_2;

            }
                break;
            case 4: {
                imageRes = R.drawable.rorate_loading_3;

            }
                break;
        }
        return imageRes;
    }

    public void startSetNickName() {
    }

    /**
     * Hides the adapter's open action bar, then offers a photo source: item 0 captures a photo and
     * any other item picks one. Both use the same request code, so onActivityResult treats them
     * alike; exceptions from starting either flow are dropped.
     */
    public void startEditBackgroundFlow(final IEditUserBackgroundCallback callback) {
        if (adapter != null) {
            adapter.hideCurrentMomentActionBar();
        }
        new AlertDialog.Builder(this).setTitle(R.string.modify_user_background)
                .setItems(R.array.pick_photo_source, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is stored only once the user picks an item.
                        editUserBackgroundCallBack = callback;
                        try {
                            if (which == 0) {
                                ActivityFlowUtil.startCapturePhotoFlow(BasicMomentsActivity.this,
                                        true, CommonActivityRequestCode.PICK_PICTURE_FOR_USER_CUSTOM_BACKGROUND);
                            } else {
                                PhotoUtil.startPickPhoto(BasicMomentsActivity.this,
                                        CommonActivityRequestCode.PICK_PICTURE_FOR_USER_CUSTOM_BACKGROUND);
                            }
                        } catch (Exception e) {

                        }
                    }
                }).show();
    }

    /**
     * Uploads the temporary photo as the new background. On HTTP 200 the image is also stored
     * locally under the same name and the live profile bean gets the new background name. The
     * callback is told either way, and the loading dialog is closed.
     */
    private void reuestUpdateUserBackground() {
        showLoading(R.string.uploading, false);

        final UserInfoBean userInfoBean = ContextManager.getInstance().getAccount().getAccountBean()
                .getUserInfo();
        String userInfoJson = JsonSerializer.getInstance().toJson(userInfoBean);

        // A random UUID name gives each upload its own file name, used both on the server side and
        // for the local copy.
        final String imageName = UUID.randomUUID().toString() + ".jpg";
        final byte[] imageContents = FileHelper.load(PhotoUtil.getPhotoTempFile());

        FileUploadRequest fileUploadRequest = new FileUploadRequest(imageName,
                imageContents);

        // upload with a copy so the current profile only changes on success
        UserInfoBean newUserInfoBean = JsonSerializer.getInstance().fromJsonString(
                userInfoJson, UserInfoBean.class);
        newUserInfoBean.setBackground(imageName);

        ChangeUserProfileRequest changeUserProfileRequest = new ChangeUserProfileRequest(
                newUserInfoBean, fileUploadRequest);

        NetworkTask.execute(changeUserProfileRequest, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Only status 200 counts as success; any other status reports false.
                boolean isSuccess = (response.getStatus() == 200);
                if (isSuccess) {
                    LocalImageFileHelper.store(BasicMomentsActivity.this, imageName, imageContents);
                    userInfoBean.setBackground(imageName);
                }

                if (editUserBackgroundCallBack != null) {
                    editUserBackgroundCallBack.onEditUserBackgroundFinish(isSuccess);
                }

                dismissLoading();
            }
        });
    }
}
