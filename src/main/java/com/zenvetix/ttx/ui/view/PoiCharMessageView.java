/*
 * A message bubble that fetches a place's details by attachment id and shows its rating, counts,
 * name and label. startLoading gets a place proxy from the factory, builds a detail request, posts
 * the switch to the loading state onto the main looper and sends the request with this view as the
 * callback. On success updateWithPoi fills the fields after a 1000 ms delay, on the main looper. A
 * transaction error, network error or cancel only hides the progress bar, so the detail views stay
 * INVISIBLE. View changes are always posted to the main looper, so startLoading can be called from
 * other threads.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.image.IImageCache;
import com.fenvovel.ttx.data.poi.IPoiDetail;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IPoiProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyFactory;

public class PoiCharMessageView extends RelativeLayout implements ILazyMimeMessage, IPoiProxy.IPoiDetailCallBack {

    public PoiCharMessageView(Context context) {
        super(context);
    }

    public PoiCharMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startLoading(long attachmentId, IServiceProxyFactory serviceProxyFac, IImageCache cacheToLoadPic) {
        IPoiProxy proxy = serviceProxyFac.createPoiProxy();
        ITNHttpRequest request = proxy.createPoiDetailRequest(attachmentId, 0, 0, 0, 0, 0);
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                setLoadingStatus(true);
            }
        });
        proxy.sendRequest(request, this);
    }

    /**
     * Loading shows the progress bar and makes the details INVISIBLE, keeping their space. Done
     * hides the bar with GONE and shows the details.
     */
    private void setLoadingStatus(boolean isLoading) {
        int value = isLoading ? View.VISIBLE : View.GONE;
        int normalVisible = isLoading ? View.INVISIBLE : View.VISIBLE;
        
        ProgressBar loadingBar = ((ProgressBar) findViewById(R.id.im_content_poi_loading_progress));
        loadingBar.setVisibility(value);

        RatingBar ratingBar = ((RatingBar) findViewById(R.id.im_content_poi_rating));
        ratingBar.setVisibility(normalVisible);
        TextView ratingLabel = (TextView) findViewById(R.id.im_content_poi_rating_label);
        ratingLabel.setVisibility(normalVisible);

        findViewById(R.id.im_content_poi_fav_icon).setVisibility(normalVisible);
        TextView favCount = (TextView) findViewById(R.id.im_content_poi_fav_label);
        favCount.setVisibility(normalVisible);

        findViewById(R.id.im_content_poi_recommand_icon).setVisibility(normalVisible);
        TextView forwardCnt = (TextView) findViewById(R.id.im_content_poi_forward_label);
        forwardCnt.setVisibility(normalVisible);

        TextView name = (TextView) findViewById(R.id.im_content_poi_name);
        name.setVisibility(normalVisible);
        TextView label = (TextView) findViewById(R.id.im_content_poi_label);
        label.setVisibility(normalVisible);

        invalidate();
    }

    /**
     * timeDelay is in milliseconds. poiInfo and its bean must not be null when the Runnable runs.
     */
    public void updateWithPoi(final Poi poiInfo, long timeDelay) {
        Handler handler = new Handler(getContext().getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setLoadingStatus(false);
                float f = (float) poiInfo.getPoiBean().getRating();
                RatingBar ratingBar = ((RatingBar) findViewById(R.id.im_content_poi_rating));
                // The rating is halved for the bar, e.g. 7.0 gives 3.5 stars, while the label
                // shows the raw "7.0".
                ratingBar.setRating(f / 2);
                TextView ratingLabel = (TextView) findViewById(R.id.im_content_poi_rating_label);
                ratingLabel.setText("" + (float) poiInfo.getPoiBean().getRating());

                TextView favCount = (TextView) findViewById(R.id.im_content_poi_fav_label);
                favCount.setText("" + poiInfo.getPoiBean().getLikeCount());

                TextView forwardCnt = (TextView) findViewById(R.id.im_content_poi_forward_label);
                forwardCnt.setText("" + poiInfo.getPoiBean().getForwardCount());

                TextView name = (TextView) findViewById(R.id.im_content_poi_name);
                name.setText(poiInfo.getPoiBean().getName());
                TextView label = (TextView) findViewById(R.id.im_content_poi_label);
                label.setText(poiInfo.getPoiBean().getLabel());

                invalidate();
            }
        }, timeDelay);
    }

    /**
     * Only the progress bar is hidden; the detail views stay INVISIBLE, leaving the bubble blank.
     */
    private void setLoadFail() {
        ((ProgressBar) findViewById(R.id.im_content_poi_loading_progress)).setVisibility(View.GONE);
    }

    @Override
    public void onTransactionFinish(String requestId) {

    }

    @Override
    public void onTransactionError(String requestId, IErrorMessage errorMessage) {
        setLoadFail();
    }

    @Override
    public void onNetworkError(String requestId, IErrorMessage errorMessage) {
        setLoadFail();
    }

    @Override
    public void onTransactionCancel(String requestId) {
        setLoadFail();
    }

    @Override
    public void onTransactionStart(String requestId) {

    }

    @Override
    public void onProgressUpdate(String requestId, int progress) {

    }

    @Override
    public void onGetPoiDetailFinish(String requestId, IPoiDetail poiDetal) {
        // Success fills the fields after a fixed 1000 ms delay.
        updateWithPoi(poiDetal.getPoi(), 1000);
    }
}
