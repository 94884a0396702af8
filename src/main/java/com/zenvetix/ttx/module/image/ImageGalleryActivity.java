/*
 * Shows a horizontally swipeable pager of images whose ids come from the intent's "imageIdList"
 * extra, opening at the "initialPosition" extra. The adapter inflates one page view per position,
 * caches it and reloads its image from a local file or remotely each time the pager instantiates
 * it. The "is_title_shown" extra chooses between the title bar with an "n / count" label and a dot
 * slide indicator to track the current page. The download button captures the visible image on the
 * click and saves it to the media store in a background task; tapping a page returns its position
 * and id as the result.
 */
package com.zenvetix.ttx.module.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.ImageManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.Arrays;
import java.util.List;

/**
 * An activity to show images which swipe horizontally.
 */
public class ImageGalleryActivity extends CommonActivity {
    /**
     * Written by the page listener and by onCreate, and read by the download button to pick both
     * the cached page view and the file name, so it must follow the pager's selected page.
     */
    private int currentIndex; // Index of current image being viewed.
    /**
     * Fixed once in onCreate; the id list never changes afterwards.
     */
    private int count; // count of images in the gallery.
    private List<String> imageIdList;
    private ImageGalleryPagerAdapter pagerAdapter;
    private boolean isSlideIndicatorShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery);

        // The extra must be present; the list is a fixed-size view of this array and is only read.
        String[] ids = getIntent().getStringArrayExtra("imageIdList");
        imageIdList = Arrays.asList(ids);
        count = imageIdList.size();

        // show either the title bar or the slide indicator.
        boolean isTitleShown = getIntent().getBooleanExtra("is_title_shown",
                false);
        findViewById(R.id.title_layout).setVisibility(
                isTitleShown ? View.VISIBLE : View.GONE);

        // The title label and the slide indicator are exclusive: exactly one of them tracks the
        // page.
        isSlideIndicatorShown = !isTitleShown;

        pagerAdapter = new ImageGalleryPagerAdapter();
        ViewPager viewPager = (ViewPager) findViewById(R.id.image_gallery_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With five images, selecting position 2 gives currentIndex 2 and, in title mode,
                // the label "3 / 5".
                currentIndex = position;
                if (isSlideIndicatorShown) {
                    ViewUtil.showSlideIndicator(ImageGalleryActivity.this,
                            position, R.drawable.introduce_unfocused_bg,
                            R.drawable.introduce_focused_bg);
                } else {
                    ViewUtil.setScreenTitle(ImageGalleryActivity.this,
                            (currentIndex + 1) + " / " + count);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        pagerAdapter.notifyDataSetChanged();

        // Read after the listener is attached, so the later setCurrentItem call can update the
        // title or indicator.
        currentIndex = getIntent().getIntExtra("initialPosition", 0);
        // One image needs no dots, so the indicator is hidden for a count of 0 or 1.
        if (isSlideIndicatorShown && count > 1) {
            findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            ViewUtil.initSlideIndicator(this, count);
        } else {
            findViewById(R.id.indicator).setVisibility(View.GONE);
        }

        // The pager reports a selection only when the page changes, so a start at index 0 would
        // get no label without this explicit call; an index past the end is ignored here.
        if (currentIndex < imageIdList.size()) {
            ViewUtil.setScreenTitle(this, (currentIndex + 1) + " / " + count);
            viewPager.setCurrentItem(currentIndex);
        }

        // handle the download button.
        findViewById(R.id.download_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Null when the pager has never instantiated this position, in which case
                        // the click does nothing.
                        View itemView = pagerAdapter
                                .getItemView(currentIndex);
                        if (itemView != null) {
                            final LazyLoadingImageView imageView = (LazyLoadingImageView) itemView
                                    .findViewById(R.id.image_gallery_image);
                            if (imageView != null) {
                                // Disabled so a second save cannot start before this one ends;
                                // onPostExecute enables it again.
                                findViewById(R.id.download_button).setEnabled(
                                        false);

                                // The image id also serves as the title of the saved media store
                                // entry.
                                final String fileName = imageIdList
                                        .get(currentIndex);
                                Bitmap captured = null;
                                // Only a fully and successfully loaded image is captured;
                                // otherwise bitmap stays null and the task just re-enables the
                                // button.
                                if (imageView != null
                                        && imageView.isImageGot()
                                        && imageView
                                        .isImageGotSuccess()) {
                                    imageView.setDrawingCacheEnabled(true);
                                    try {
                                        // Other cached images are released and a collection is
                                        // requested before the copy is allocated; Throwable also
                                        // catches an out-of-memory error, leaving captured null.
                                        ImageManager.getInstance()
                                                .clear();
                                        System.gc();
                                        // The copy is taken while the drawing cache is enabled,
                                        // before it is turned off below.
                                        captured = Bitmap
                                                .createBitmap(imageView
                                                        .getDrawingCache());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    imageView
                                            .setDrawingCacheEnabled(false);
                                }
                                // An effectively final copy is needed for the anonymous task to
                                // capture it.
                                final Bitmap bitmap = captured;
                                new CommonAsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(
                                            Void... params) {
                                        if (bitmap != null) {
                                            try {
                                                // The empty string is the entry's description; any
                                                // failure is swallowed and no toast is shown.
                                                MediaStore.Images.Media
                                                        .insertImage(
                                                                getContentResolver(),
                                                                bitmap,
                                                                fileName,
                                                                "");
                                                ViewUtil.showToastMsgWithImageText(
                                                        ImageGalleryActivity.this,
                                                        R.string.save_success,
                                                        R.drawable.ok_icon,
                                                        null);
                                            } catch (Exception e) {
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // Runs whether or not the image was saved, ending the
                                        // disabled state set on the click.
                                        findViewById(R.id.download_button)
                                                .setEnabled(true);
                                    }
                                }.executeTask();
                            }
                        }
                    }
                });
    }

    public void onClickPagerItem(View v) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.image_gallery_pager);
        int position = viewPager.getCurrentItem();
        // Returns the shown page's position and id; an out-of-range position gives a cancelled
        // result instead.
        if (imageIdList != null && position < imageIdList.size()) {
            setResult(
                    RESULT_OK,
                    new Intent()
                            .putExtra("extra.imagegallery.position", position)
                            .putExtra("extra.imagegallery.imageId",
                                    imageIdList.get(position)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        // Replaces the default closing animation with a cross-fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class ImageGalleryPagerAdapter extends PagerAdapter {
        /**
         * Keyed by position and never emptied, so each position's view is inflated once and then
         * reused for the life of the activity.
         */
        private SparseArray<View> viewMap = new SparseArray<View>();

        @Override
        public int getCount() {
            return imageIdList != null ? imageIdList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as instantiateItem returns it.
            return view == object;
        }

        View getItemView(int position) {
            return viewMap.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = viewMap.get(position);
            // Only a newly inflated view is added to the pager; a cached one is taken as already
            // in the container.
            if (itemView == null) {
                itemView = LayoutInflater.from(ImageGalleryActivity.this)
                        .inflate(R.layout.image_gallery_item, null);
                viewMap.put(position, itemView);
                ((ViewPager) container).addView(itemView);
            }
            // Runs for cached views too, since recycleItemView cleared their image.
            reloadItemView(itemView, position);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View itemView = (View) object;
            recycleItemView(itemView);
        }

        void reloadItemView(View itemView, int position) {
            LazyLoadingImageView imageView = (LazyLoadingImageView) itemView
                    .findViewById(R.id.image_gallery_image);
            // Clears the previous image first so a reused view never shows a stale picture while
            // loading.
            imageView.setImageDrawable(null);

            final View loadingProgressView = itemView
                    .findViewById(R.id.image_gallery_image_progress);
            loadingProgressView.setVisibility(View.VISIBLE);

            // Positions outside the list keep the cleared image and the visible spinner.
            if (imageIdList != null && position < imageIdList.size()) {
                String imageId = imageIdList.get(position);
                // A locally stored copy of the image takes priority over fetching it by id.
                if (LocalImageFileHelper.isImageExists(
                        ImageGalleryActivity.this, imageId)) {
                    imageView.setImageLocal(imageId);
                } else {
                    imageView.setImage(imageId);
                }
                imageView
                        .setImageGotListener(new LazyLoadingImageView.ImageGotListener() {
                            @Override
                            public void imageGot(boolean isSuccess,
                                    String imageId) {
                                // Hides the spinner on both success and failure, so a failed load
                                // does not spin forever.
                                loadingProgressView.setVisibility(View.GONE);
                            }
                        });
                // Called last, after the image source and the listener are set on the view.
                imageView.register();
            }
        }

        void recycleItemView(View itemView) {
            LazyLoadingImageView imageView = (LazyLoadingImageView) itemView
                    .findViewById(R.id.image_gallery_image);
            // Only the drawable is dropped; the view stays in viewMap for reuse when the page
            // comes back.
            imageView.setImageDrawable(null);
        }
    }
}
