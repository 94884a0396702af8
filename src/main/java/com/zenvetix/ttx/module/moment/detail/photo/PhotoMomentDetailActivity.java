/*
 * Shows the photos of the shared combined moments list as pages of a swipeable pager, opening at
 * the first photo of the moment the manager marks as current. onCreate flattens the photo ids of
 * each FeedRecord into imageIdList and records in imageMomentMap which moment each page came from.
 * On every page change, prepareModelData syncs imageIndex, index and currentFeedRecord and
 * refreshes the time, text, praise and comment counts. The action buttons and the more menu act on
 * currentFeedRecord and the cached page at imageIndex. Comment entry and the text detail screen
 * report back through onActivityResult.
 */
package com.zenvetix.ttx.module.moment.detail.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.TTXPraise;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;
import com.zenvetix.ttx.module.common.CommonActivityResponseCode;

/**
 * This activity show moment detail
 */
public class PhotoMomentDetailActivity extends CommonActivity {
    /**
     * Item indexes given to CommonPopupMenuItem and matched in onMenuItemSelected; the Cancel
     * entry uses 0, which falls to the default branch and does nothing.
     */
    private static final int MORE_DELETE = 2;
    private static final int MORE_REPORT = 3;
    private static final int MORE_SAVE_PHOTO = 1;
    /**
     * Request code for CommentActivity; onActivityResult tests it before
     * REQUEST_CODE_MOMENT_DETAIL, so if the two were equal the text detail result would never
     * reach its branch.
     */
    private static final int REQUEST_CODE_COMMENT = 1;
    
    

    /**
     * Raw list taken from TTXMomentsManager; only FeedRecord entries are read, and any other
     * element gets no pages and no captions.
     */
    ArrayList combinedMoments;
    /**
     * Position in combinedMoments of the moment shown; it starts as the manager's current index
     * and is replaced from imageMomentMap on every page change.
     */
    int index;
    /**
     * Selected page position; -1 until onCreate finds a photo whose moment is at or after the
     * starting index.
     */
    int imageIndex = -1;
    
    PhotoMomentPageAdapter pageAdapter;
    
    /**
     * Photo id per page position; its size is the adapter's page count.
     */
    ArrayList<String> imageIdList;
    
    /**
     * Maps page position to index in combinedMoments; consecutive pages share one value when a
     * moment has several photos.
     */
    SparseIntArray imageMomentMap;
    
    /**
     * Moment behind the selected page; null until prepareModelData meets a FeedRecord, and while
     * null every action button ignores clicks.
     */
    FeedRecord currentFeedRecord;
    
    /**
     * Praise state of currentFeedRecord as read from the manager; the praise button publishes its
     * negation.
     */
    boolean isPraised;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        checkProfileNickname();
        
        setContentView(R.layout.photo_moment_detail);
        ViewUtil.setScreenTitle(this, "");

        // Both values come from the shared manager, so the caller sets the list and index there
        // before starting this screen.
        this.combinedMoments = TTXMomentsManager.getInstance().getCombinedMoments();
        this.index = TTXMomentsManager.getInstance().getIndexOfCombinedMoments();
       
        this.imageIdList = new ArrayList<String>();
        this.imageMomentMap = new SparseIntArray();
        
        // Walks the moments in order, so pages follow moment order and, within a moment, the order
        // of getPhotos. Example: moments A (2 photos), B (not a FeedRecord) and C (1 photo), with
        // index 1, give pages 0 and 1 mapped to 0, page 2 mapped to 2, and imageIndex 2, since B
        // has no pages and C is the first moment at or after index 1.
        for(int i=0;i<this.combinedMoments.size();i++){
            Object item = this.combinedMoments.get(i);
            if(item instanceof FeedRecord){
                FeedRecord feedRecord = (FeedRecord)item;
                // A null feed, bean or photo list leaves that moment without pages.
                if(feedRecord.getFeed() != null && feedRecord.getFeed().getFeedBean() != null && feedRecord.getFeed().getFeedBean().getPhotos() != null){
                    for(String photoId : feedRecord.getFeed().getFeedBean().getPhotos()){
                        // Null photo ids are dropped, so they take no page position.
                        if(photoId != null){
                            // Takes the first photo whose moment is at or past the starting index,
                            // so a starting moment without photos opens on the next moment that
                            // has one.
                            if(this.imageIndex == -1 && i >= index){
                                this.imageIndex = this.imageIdList.size();
                            }
                            // The map entry is written before the add, so its key is the new
                            // photo's page position.
                            this.imageMomentMap.put(this.imageIdList.size(),i);
                            this.imageIdList.add(photoId);
                        }
                    }
                }
            }
        }
        
        // The adapter reads imageIdList for its count, so it is built only after the list is
        // filled.
        this.pageAdapter = new PhotoMomentPageAdapter();
        
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.photo_moment_detail_pager);
        viewPager.setAdapter(this.pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                prepareModelData(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                // Starting a drag hides the title bar and the bottom bar; onImageItemClicked
                // toggles them back.
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    PhotoMomentDetailActivity.this.findViewById(R.id.common_title_black_with_back_more_layout).setVisibility(View.GONE);
                    PhotoMomentDetailActivity.this.findViewById(R.id.photo_moment_detail_bottom_container).setVisibility(View.GONE);
                }
            }
        });
        
        // Without a photo at or after the starting moment the pager falls back to page 0. With no
        // photos at all no page is prepared, currentFeedRecord stays null and the actions do
        // nothing. prepareModelData is called here directly so the opening page gets its captions.
        if(this.imageIndex != -1){
            viewPager.setCurrentItem(this.imageIndex);
            prepareModelData(this.imageIndex);
        }else{
            if(this.imageIdList.size() > 0){
                viewPager.setCurrentItem(0);
                prepareModelData(0);
            }
        }
        
        this.findViewById(R.id.moment_action_praise).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Publishes the toggled praise, then reruns prepareModelData on the same page so
                // the icon, label and count show the manager's new state.
                if(currentFeedRecord != null){
                    TTXPraise praise = new TTXPraise();
                    praise.setFeedId(currentFeedRecord.getFeed().getFeedBean().getId());
                    praise.setPraised(!isPraised);
                    TTXMomentsManager.getInstance().publishNewPraise(praise);
                    prepareModelData(imageIndex);
                }
            }
        });
        this.findViewById(R.id.moment_action_comment).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens CommentActivity for the moment of the visible page; a published comment
                // refreshes the counts in onActivityResult.
                if(currentFeedRecord != null){
                    showCommentInput(currentFeedRecord.getFeed().getFeedBean().getId());
                }
            }
        });
        
        this.findViewById(R.id.moment_action_share).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(currentFeedRecord != null){
                    if(currentFeedRecord.getFeed() != null && currentFeedRecord.getFeed().getFeedBean() != null){
                        ClientLogger.logEvent("EVENT_MOMENT_OPERATE", PhotoMomentDetailActivity.this, "moment_operate", "share_button_click", "moment_id", String.valueOf(currentFeedRecord.getFeed().getFeedBean().getId()));
                    }
                    // Uses the cached view of the selected page; if the adapter has not built it,
                    // or it has no image view, the share is skipped after the event is logged.
                    View itemView = PhotoMomentDetailActivity.this.pageAdapter.getItemView(imageIndex);
                    if(itemView != null){
                        LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.photo_moment_detail_image);
                        if(imageView != null){
                            TTXShareFlowUtil.startShareMomentFlow(PhotoMomentDetailActivity.this,imageView,currentFeedRecord);
                        }
                    }
                }
            }
        });
        this.findViewById(R.id.moment_action_view_text).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(currentFeedRecord != null){
                    // Stores the moment of the current page, which may differ from the starting
                    // one after swiping, so the text detail opens on that moment. Its result comes
                    // back under request code REQUEST_CODE_MOMENT_DETAIL.
                    TTXMomentsManager.getInstance().setIndexOfCombinedMoments(index);
                    ClientLogger.logEvent("EVENT_PHOTO_MOMENT_CLICK_MOMENT", PhotoMomentDetailActivity.this);
                    ActivityFlowUtil.startProfileMomentTextDetail(PhotoMomentDetailActivity.this, CommonActivityRequestCode.REQUEST_CODE_MOMENT_DETAIL);
                }
            }
        });
        
        this.findViewById(R.id.common_more).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The menu opens only once a moment is selected, so the handler below may read
                // currentFeedRecord without a null check.
                if (currentFeedRecord != null) {
                    ViewUtil.startPopupMenu(PhotoMomentDetailActivity.this, v, new CommonPopupMenu.ICommonPopupMenuHandler() {

                        @Override
                        public void onMenuItemSelected(CommonPopupMenuItem item) {
                            switch (item.getItemIndex()) {
                            case MORE_SAVE_PHOTO:
                                ClientLogger.logEvent("EVENT_PHOTO_MOMENT_SAVE_PHOTO",PhotoMomentDetailActivity.this);
                                // Saving needs the visible page's cached view; the photo id at
                                // imageIndex becomes the saved image's title.
                                View itemView = PhotoMomentDetailActivity.this.pageAdapter.getItemView(imageIndex);
                                if(itemView != null){
                                    final LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.photo_moment_detail_image);
                                    if(imageView != null){
                                        final String fileName = imageIdList.get(imageIndex);
                                        // The bitmap copy and the MediaStore insert run in
                                        // doInBackground.
                                        CommonAsyncTask<Void, Void, Void> saveTask = new CommonAsyncTask<Void, Void, Void>(){
                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                Bitmap bitmap = null;
                                                // Only an image whose load finished with success is
                                                // captured; otherwise bitmap stays null and nothing
                                                // is saved.
                                                if (imageView != null && imageView.isImageGot() && imageView.isImageGotSuccess()) {
                                                    imageView.setDrawingCacheEnabled(true);
                                                    try {
                                                        // The image manager is cleared and a collection
                                                        // requested before the drawing cache is copied; any
                                                        // Throwable here, including an OutOfMemoryError, is
                                                        // caught and leaves bitmap null.
                                                        ImageManager.getInstance().clear();
                                                        System.gc();
                                                        bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                                                    } catch (Throwable tr) {
                                                        tr.printStackTrace();
                                                    }
                                                    imageView.setDrawingCacheEnabled(false);
                                                }
                                                
                                                if (bitmap != null) {
                                                    
                                                    ContentResolver cr =PhotoMomentDetailActivity.this.getContentResolver();
                                                    
                                                    try {
                                                        // An insert failure is swallowed, so no toast
                                                        // appears and nothing else reports it.
                                                        MediaStore.Images.Media.insertImage(cr, bitmap, fileName, "");
                                                        ViewUtil.showToastMsgWithImageText(PhotoMomentDetailActivity.this, R.string.save_success, R.drawable.ok_icon,null);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                return null;
                                            }
                                        };
                                        saveTask.executeTask();
                                    }
                                }
                                break;
                            case MORE_DELETE:
                                ClientLogger.logEvent("EVENT_PHOTO_MOMENT_DELETE",PhotoMomentDetailActivity.this);
                                // The viewer closes only when the manager reports success; a
                                // failure leaves it open without a message.
                                TTXMomentsManager.getInstance().deleteMoment(currentFeedRecord.getFeed().getFeedBean().getId(),new TTXMomentsManager.IMomentsCallback() {
                                    
                                    @Override
                                    public void success() {
                                        finish();
                                    }
                                    
                                    @Override
                                    public void fail() {
                                    }
                                });
                                break;
                            case MORE_REPORT:
                                ClientLogger.logEvent("EVENT_PHOTO_MOMENT_REPORT",PhotoMomentDetailActivity.this);
                                
                                // The report body is a JSON object holding the feed id and an
                                // empty content, sent as a FEED feedback request; only a
                                // successful response shows a toast.
                                Map jsonMapper = new HashMap();
                                jsonMapper.put("feedId", currentFeedRecord.getFeed().getFeedBean().getId());
                                jsonMapper.put("content", "");
                                String postJSON = JsonSerializer.getInstance().toJson(jsonMapper);
                                
                                FeedbackRequest request = new FeedbackRequest(postJSON, "FEED", "");
                                NetworkTask.execute(request, new IActionListener() {

                                    @Override
                                    public void actionFinished(HttpRequest request, HttpResponse response) {
                                        FeedbackResponse feedbackResponse = new FeedbackResponse(response);
                                        if(feedbackResponse.isSuccess()){
                                            ViewUtil.showToastMessage(PhotoMomentDetailActivity.this, R.string.report_success);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                            }
                        }

                        @Override
                        public Vector<CommonPopupMenuItem> getMenuData(int menuID) {
                            // Save is always offered; Delete appears only when the moment's user
                            // id equals the current user's, Report otherwise, and Cancel is last.
                            Vector<CommonPopupMenuItem> data = new Vector<CommonPopupMenuItem>();
                            data.add(new CommonPopupMenuItem(PhotoMomentDetailActivity.this.getString(R.string.save_photo), MORE_SAVE_PHOTO));
                            if(currentFeedRecord.getFeed().getFeedBean().getUserId() == ContextManager.getInstance().getCurrentUserId()){
                                data.add(new CommonPopupMenuItem(PhotoMomentDetailActivity.this.getString(R.string.delete), MORE_DELETE));
                            }else{
                                data.add(new CommonPopupMenuItem(PhotoMomentDetailActivity.this.getString(R.string.menu_report), MORE_REPORT));
                            }
                            data.add(new CommonPopupMenuItem(PhotoMomentDetailActivity.this.getString(R.string.cancel), 0));
                            return data;
                        }
                        
                    });
                    
                }
            }
        });
    }
    
    
    
    /**
     * Toggles the title bar and the bottom bar together, using the title's visibility as the state
     * for both.
     */
    public void onImageItemClicked(View v){
        final View titleView = this.findViewById(R.id.common_title_black_with_back_more_layout);
        final View bottomView = this.findViewById(R.id.photo_moment_detail_bottom_container);
        if(titleView.getVisibility() == View.GONE){
            titleView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
    }
    private void showCommentInput(long feedId) {
        Intent intent = new Intent(this, CommentActivity.class);
        // The feed id travels as the "feedId" extra that CommentActivity reads, and the result
        // returns under REQUEST_CODE_COMMENT.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("feedId", feedId);
        this.startActivityForResult(intent, REQUEST_CODE_COMMENT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A published comment refreshes the captions of the current page so the comment count
        // includes it; a delete done in the text detail screen closes this viewer as well.
        if (requestCode == REQUEST_CODE_COMMENT) {
            if(resultCode == Activity.RESULT_OK){
                this.prepareModelData(imageIndex);
            }
        }else if(requestCode == CommonActivityRequestCode.REQUEST_CODE_MOMENT_DETAIL){
            if(resultCode == CommonActivityResponseCode.RESULT_DELETE_SUCCESS_FROM_TEXT_MOMENT_DETAIL){
                this.finish();
            }
        }
    }
    
    /**
     * Syncs the screen to a page: sets imageIndex, looks up the moment in imageMomentMap, clears
     * time and content, then fills them and both counts when that moment is a FeedRecord.
     * SparseIntArray.get returns 0 for a missing key, so an unmapped position reads moment 0.
     */
    private void prepareModelData(int position){
        this.imageIndex = position;
        this.index = imageMomentMap.get(position);
        ((TextView) findViewById(R.id.photo_moment_detail_time)).setText(null);
        ((TextView) findViewById(R.id.photo_moment_detail_content)).setText(null);
        ImageView praiseImageView = ((ImageView) findViewById(R.id.photo_moment_detail_praise_icon));
        TextView praiseTextView =((TextView) findViewById(R.id.photo_moment_detail_praise_text));
        // isPraised is reset first, so a moment that is out of range or not a FeedRecord shows the
        // unpraised icon, while currentFeedRecord keeps the previous moment.
        this.isPraised = false;
        if(index >= 0 && index < combinedMoments.size()){
            Object item = combinedMoments.get(index);
            if(item instanceof FeedRecord){
                FeedRecord feedRecord = (FeedRecord)item;
                currentFeedRecord = feedRecord;
                ((TextView) findViewById(R.id.photo_moment_detail_time)).setText(TextUtil.timeTillNow(currentFeedRecord.getFeed().getFeedBean().getCreateTime(), this));
                ((TextView) findViewById(R.id.photo_moment_detail_content)).setText(currentFeedRecord.getFeed().getFeedBean().getContent());
                
                this.isPraised = TTXMomentsManager.getInstance().isPraised(currentFeedRecord);
                ((TextView) findViewById(R.id.photo_moment_detail_praise_count)).setText(TTXMomentsManager.getInstance().getPraisedUsers(currentFeedRecord,null).size()+"");
                ((TextView) findViewById(R.id.photo_moment_detail_comment_count)).setText(TTXMomentsManager.getInstance().getCombinedComments(feedRecord,null).size() + "");
            }
        }
        // When praised, the label offers cancel and the icon uses the on variant; otherwise the
        // label offers praise.
        if(isPraised){
            praiseTextView.setText(R.string.cancel);
            praiseImageView.setImageResource(R.drawable.moment_action_praise_on);
        }else{
            praiseTextView.setText(R.string.praise);
            praiseImageView.setImageResource(R.drawable.moment_action_praise_off);
        }
    }
    
    /**
     * Pages come from imageIdList. Each inflated page view is kept in viewMap by position and
     * reused, which lets getItemView give the actions the image of any page built so far.
     */
    class PhotoMomentPageAdapter extends PagerAdapter{
        private SparseArray<View> viewMap = new SparseArray<View>();
        @Override
        public int getCount() {
            return imageIdList.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
        
        View getItemView(int position){
            return viewMap.get(position);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view was added to the pager when first created and destroyItem never
            // removes it, so it is only reloaded here, never added twice.
            View itemView = viewMap.get(position);
            if(itemView == null){
                itemView = LayoutInflater.from(PhotoMomentDetailActivity.this).inflate(R.layout.photo_moment_detail_item, null);
                viewMap.put(position, itemView);
                ((ViewPager) container).addView(itemView);
            }
            this.reloadItemView(itemView, position);
            
            return itemView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the drawable is cleared; the view stays in the pager and in viewMap for reuse.
            this.recycleItemView((View) object);
        }
        
        /**
         * Loads the photo from the local file when one exists for its id, otherwise by id, then
         * registers the view.
         */
        void reloadItemView(View itemView, int position){
            LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.photo_moment_detail_image);
            // Clearing first keeps a reused view from showing its previous image while the new one
            // loads.
            imageView.setImageDrawable(null);
            String imageId = imageIdList.get(position);
            if(LocalImageFileHelper.isImageExists(PhotoMomentDetailActivity.this, imageId)){
                imageView.setImageLocal(imageId);
            }else{
                imageView.setImage(imageId);
            }
            imageView.register();
        }
        
        void recycleItemView(View itemView){
            LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.photo_moment_detail_image);
            imageView.setImageDrawable(null);
        }
        
    }
}
