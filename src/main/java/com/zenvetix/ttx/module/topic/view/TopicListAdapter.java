/*
 * Builds one list row per topic for an Android list view, reusing a recycled row when one is
 * passed in and inflating the row layout otherwise. Each row's inner container gets the fixed
 * photo height and density-scaled margins that depend on the row's place in the list. The row then
 * shows the cover photo, the title and a status label and icon chosen from the topic's status
 * code. The list is only stored by setTopicList, so the caller must refresh the list view after
 * replacing it.
 */
package com.zenvetix.ttx.module.topic.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {

    private ArrayList<TopicBean> topicList;

    /**
     * Pixel height given to every row's topic_layout, no matter how large the photo is.
     */
    private int photoHeight;

    CommonActivity activity;

    public TopicListAdapter(CommonActivity activity, int photoHeight) {
        super();
        this.activity = activity;
        this.photoHeight = photoHeight;
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged.
     */
    public void setTopicList(ArrayList<TopicBean> topicList) {
        this.topicList = topicList;
    }

    @Override
    public int getCount() {
        return (null == topicList) ? 0 : topicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set or the position is at or past the end.
        return (null == topicList || position >= topicList.size()) ? null
                : topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertedView = convertView;

        if (convertedView == null) {
            convertedView = LayoutInflater.from(activity).inflate(
                    R.layout.topic_list_item, null);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, photoHeight);
        // Turns dp into pixels, rounding to nearest. At density 2.0, 10dp gives (int)(20.5) = 20
        // px and 7.5dp gives (int)(15.5) = 15 px.
        float scale = activity.getResources().getDisplayMetrics().density;
        int maginLeft = (int) (10 * scale + 0.5f);
        int maginRight = (int) (10 * scale + 0.5f);
        // The first row gets a 10dp top margin. A lone row also gets 10dp below; otherwise 7.5dp,
        // so that with the next row's 7.5dp top the gap between rows is 15dp.
        if (position == 0) {
            if (topicList.size() == 1) {
                params.setMargins(maginLeft, (int) (10 * scale + 0.5f),
                        maginRight, (int) (10 * scale + 0.5f));
            } else {
                params.setMargins(maginLeft, (int) (10 * scale + 0.5f),
                        maginRight, (int) (7.5 * scale + 0.5f));
            }
        } else if (position == topicList.size() - 1) {
            // The last row gets a 10dp bottom margin to match the list's top edge.
            params.setMargins(maginLeft, (int) (7.5 * scale + 0.5f), maginLeft,
                    (int) (10 * scale + 0.5f));
        } else {
            // Middle rows get 7.5dp above and below.
            params.setMargins(maginLeft, (int) (7.5 * scale + 0.5f), maginLeft,
                    (int) (7.5 * scale + 0.5f));
        }
        convertedView.findViewById(R.id.topic_layout).setLayoutParams(params);
        LazyLoadingImageView topicImage = (LazyLoadingImageView) convertedView
                .findViewById(R.id.topic_photo);
        // A recycled row may still be grayscale from an ended topic, so it is reset here and set
        // again only for status 0.
        topicImage.setShowGrayScaleImage(false);
        topicImage.setImage(topicList.get(position).getCoverPhoto());
        topicImage.register();
        TextView topicTitle = (TextView)convertedView.findViewById(R.id.topic_title);
        // Null checks let the adapter work with a row layout that has no title or status views.
        if (topicTitle != null) {
            topicTitle.setText(topicList.get(position).getTitle());            
        }

        TextView status = (TextView) convertedView
                .findViewById(R.id.topic_status_text);

        ImageView statusImage = (ImageView) convertedView
                .findViewById(R.id.topic_status_image);

        if (status != null && statusImage != null) {
            // Status 0 means ended and also grays the photo, 1 means started and 2 means not
            // started. Other values set nothing here.
            if (topicList.get(position).getStatus() == 0) {
                status.setText(activity.getResources().getString(
                        R.string.topic_status_end));
                statusImage.setImageResource(R.drawable.topic_status_end_icon);
                topicImage.setShowGrayScaleImage(true);
            } else if (1 == topicList.get(position).getStatus()) {
                status.setText(activity.getResources().getString(
                        R.string.topic_status_start));
                statusImage
                        .setImageResource(R.drawable.topic_status_have_start_icon);
            } else if (2 == topicList.get(position).getStatus()) {
                status.setText(activity.getResources().getString(
                        R.string.topic_status_not_start));
                statusImage
                        .setImageResource(R.drawable.topic_status_not_start_icon);
            }
        }
        return convertedView;
    }

}
