/*
 * Lists brand names for a topic's points of interest and highlights the row at the focused index
 * with a background color. The brand list and the focused index can both be replaced, and each
 * change redraws the list.
 */
package com.zenvetix.ttx.module.topic.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.fenvovel.ttx.data.protocol.beans.TopicPoiBean;

import java.util.ArrayList;

public class TopicSelectionBrandAdapter extends BaseAdapter {

    private CommonActivity activity;

    /**
     * Static, so it is shared by all instances and replaced each time the constructor runs.
     */
    public static LayoutInflater inflater = null;

    private ArrayList<TopicPoiBean> topicPoiList;

    /**
     * Starts at 0, so the first row is highlighted until setFocusedIndex is called.
     */
    private int focusedIndex;

    public TopicSelectionBrandAdapter(CommonActivity activity,
            ArrayList<TopicPoiBean> poiList) {
        topicPoiList = poiList;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }

    public void setFocusedIndex(int focusedIndex) {
        this.focusedIndex = focusedIndex;
        notifyDataSetChanged();
    }

    public ArrayList<TopicPoiBean> getPoiList() {
        return topicPoiList;
    }

    public void setPoiList(ArrayList<TopicPoiBean> poiList) {
        this.topicPoiList = poiList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topicPoiList != null ? topicPoiList.size() : 0;
    }

    @Override
    public Object getItem(int id) {
        // Indexes the list directly. Only a missing list returns null.
        return topicPoiList != null ? topicPoiList.get(id) : null;
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertViewP, ViewGroup parent) {
        View convertView = convertViewP;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.topic_poi_selector_brand_item, null, false);
        }

        TextView cityName = (TextView) convertView.findViewById(R.id.brand_name);
        cityName.setText(topicPoiList.get(position).getBrandName());
        
        // The background is cleared for non-focused rows because a recycled view may still carry
        // the highlight from an earlier position.
        if (focusedIndex == position) {
            convertView
                    .setBackgroundResource(R.color.category_listview2_unfocused);
        } else {
            convertView.setBackgroundDrawable(null);
        }

        return convertView;
    }
}
