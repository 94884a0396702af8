/*
 * Shows a swipeable full-screen preview of local moment images and lets the user delete them
 * before returning the rest to the caller. onCreate decodes the JSON image list and the start
 * index from the launching intent, builds one black-backed, fit-center image view per image, then
 * sets the title and builds the pager. imagesList and imageViewList are kept index-aligned, and
 * each deletion removes the same slot from both and rebuilds the pager adapter. On back, the
 * remaining list is serialized under the same extra key as the activity result.
 */
package com.zenvetix.ttx.module.moment.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

public class MomentEditImagePreviewActivity extends CommonActivity {
    private ViewPager viewPager;

    /**
     * Images still in the preview, in pager order; stays null if reading the intent extra throws
     * before the list is created.
     */
    private List<TTXLocalMomentImage> imagesList;

    /**
     * One view per entry of imagesList at the same index, so both lists must always be changed
     * together.
     */
    private List<ImageView> imageViewList;

    /**
     * Page shown when the pager is built: the intent's index at start, then the deleted slot after
     * each deletion.
     */
    private int selectIndex;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_edit_images_priview_layout);


        TTXLocalMomentImage[] localMomentImages = null;
        try {
            String imagesInfo = getIntent().getStringExtra("extra.local.moment.image.list");
            localMomentImages = JsonSerializer.getInstance()
                    .fromJsonString(imagesInfo, TTXLocalMomentImage[].class);

            imagesList = new ArrayList<TTXLocalMomentImage>();
            // A null decode result leaves an empty list rather than a null one.
            if (localMomentImages != null) {
                for (TTXLocalMomentImage localMomentImage : localMomentImages) {
                    imagesList.add(localMomentImage);
                }
            }
            selectIndex = getIntent().getIntExtra("index", 0);
        } catch (Exception e) {
            // The failure is only logged: selectIndex stays 0, and if the list was never created,
            // no image views are built.
            e.printStackTrace();

        }
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                MomentEditImagePreviewActivity.this.onBackPressed();
            }
        });

        imageViewList = new ArrayList<ImageView>();
        if (imagesList != null) {

            for (int i = 0; i < imagesList.size(); i++) {
                LazyLoadingImageView imageView = new LazyLoadingImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundColor(Color.BLACK);
                imageView.setImageBitmap(
                        LocalImageFileHelper.loadBitmap(this, imagesList.get(i).getImageId()));
                imageViewList.add(imageView);
            }
        }
        // The title is set before the pager exists; for example, start index 1 with 3 images reads
        // "2/3".
        setTitlePage(selectIndex);
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter gets its own copy of the views, so later removals from imageViewList don't
        // shift positions inside the adapter being replaced, whose destroyItem looks views up by
        // position.
        ImageViewPagerAdapter viewPagerAdapter = new ImageViewPagerAdapter(
                new ArrayList<View>(imageViewList));
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, final float v, final int i1) {

            }

            @Override
            public void onPageSelected(final int index) {
                setTitlePage(index);
            }

            @Override
            public void onPageScrollStateChanged(final int i) {

            }
        });

        // After a deletion, this shows the image that moved into the removed slot. If the last
        // page was removed, ViewPager clamps the index: deleting index 2 of three images leaves
        // two pages and shows index 1.
        viewPager.setCurrentItem(selectIndex);
    }

    private void setTitlePage(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtil.setScreenTitle(MomentEditImagePreviewActivity.this,
                        (index + 1) + "/" + imagesList.size());
            }
        });
    }

    public void onDeleteButtonClicked(View v) {
        if (imagesList != null && imagesList.size() > 0) {
            int currentIndex = viewPager.getCurrentItem();
            // Both lists drop the same index to stay aligned before the pager is rebuilt from
            // imageViewList.
            imagesList.remove(currentIndex);
            imageViewList.remove(currentIndex);
            selectIndex = currentIndex;
            initViewPager();

            // When the last image is gone, back is triggered so that the empty list is returned.
            if (imagesList.size() == 0) {
                onBackPressed();
            }
            setTitlePage(viewPager.getCurrentItem());
        }
    }

    @Override public void onBackPressed() {
        Intent data = new Intent();
        // Reports RESULT_OK with the current list, so deletions made here reach the caller.
        data.putExtra("extra.local.moment.image.list",
                JsonSerializer.getInstance().toJson(imagesList));
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    class ImageViewPagerAdapter extends PagerAdapter {

        List<View> viewList;

        ImageViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override public boolean isViewFromObject(final View view, final Object o) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == o;
        }

        @Override public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        @Override public Object instantiateItem(final ViewGroup container, final int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            View view = viewList.get(position);
            container.removeView(view);
        }
    }
}
