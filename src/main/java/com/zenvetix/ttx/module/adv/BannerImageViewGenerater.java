/*
 * Builds one banner item for a scrolling banner, from values AdvManager sets on it. An item shows
 * either a remote or local image, with a progress bar until it loads, or a bundled drawable when
 * no image URL is set. Tapping the image opens the ad's link and logs the click.
 */
package com.zenvetix.ttx.module.adv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ui.IViewGenerater;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.log.ClientLogger;

public class BannerImageViewGenerater implements IViewGenerater {

    private String imageUrl;

    private String action;

    private String position;

    private int resId;

    private long advId;

    private long advActivityId;

    @Override
    public View generateNewView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.home_ads_item, null);
        if (view != null) {
            final LazyLoadingImageView imageView = (LazyLoadingImageView) view
                    .findViewById(R.id.home_ads_image_view);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.home_ads_refresh_progressbar);
            if (imageUrl != null) {
                // An "http" URL is loaded through setUrl; any other string goes to setImage.
                if (imageUrl.startsWith("http")) {
                    imageView.setUrl(imageUrl);
                } else {
                    imageView.setImage(imageUrl);
                }
                // The progress bar is shown only while the image is not yet available, and the
                // listener hides it once loading ends, whatever the result.
                if (!imageView.isImageGot()) {
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {
                        @Override
                        public void imageGot(boolean result, String url) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    imageView.register();
                }
            } else {
                // With no image URL, as in AdvManager's default banner, the drawable resource is
                // shown.
                imageView.setImageResource(resId);
            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String linkAction = action;
                    // With no action set, a tap does nothing and logs nothing.
                    if (linkAction != null) {
                        if (linkAction.startsWith("ttx:")) {
                            Uri data = Uri.parse(action);
                            Intent intent = new Intent();
                            intent.setData(data);
                            view.getContext().startActivity(intent);
                        } else {
                            // The cast assumes the inflater's context is an Activity.
                            ActivityFlowUtil.startWebView((Activity) view.getContext(),
                                    linkAction);
                        }
                        // The activity id is logged as set, so a missing one shows as 0.
                        ClientLogger.logEvent("EVENT_ADV_CLICK", view.getContext(),
                                "adv_position", position, "adv_id", String.valueOf(advId), "adv_activity_id", String.valueOf(advActivityId));
                    }
                }
            });
        }
        return view;
    }

    /**
     * Package-private, so items are created only inside this package, mainly by AdvManager.
     */
    BannerImageViewGenerater() {
    }

    public void setPostion(String position) {
        this.position = position;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdvId(long advId) {
        this.advId = advId;
    }

    public void setAdvActivityId(long advActivityId) {
        this.advActivityId = advActivityId;
    }

}
