/*
 * Turns a list of Poi entries into list rows, with an extra "view more" row at the end when more
 * entries can be loaded. initAdapter copies the list from getPoiList and sets the row count from
 * it and from isHasMorePoi. It runs at construction and on every notifyDataSetChanged. getView
 * fills each ordinary row through ViewUtil and setupAttribute, then decides whether to show the
 * like section using both isShowLike and the entry's like count.
 */
package com.zenvetix.ttx.module.poi.result.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.result.PoiResultActivity;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;

import java.util.ArrayList;
import java.util.List;

public class PoiListAdapter extends BaseAdapter {

    private CommonMvcActivity activity;

    private List<Poi> poiList;

    private int count;

    private int listIndex = 0;

    private boolean hasMore = false;
    
    /**
     * Stays true for the proxy constructor; the protected constructor sets it from its caller.
     */
    private boolean isShowLike = true;
    

    private PoiResultProxy proxy;
    
    public PoiListAdapter(CommonMvcActivity activity, PoiResultProxy proxy) {
        this.activity = activity;
        this.proxy = proxy;
        initAdapter();
    }

    /**
     * For lists fed from elsewhere than a PoiResultProxy: the subclass overrides getPoiList,
     * isHasMorePoi and isShowImage, which this constructor already calls for the first two.
     */
    protected PoiListAdapter(CommonMvcActivity activity, boolean isShowLike) {
        this.activity = activity;
        this.isShowLike = isShowLike;
        initAdapter();
    }

    /**
     * Builds a new list and count from the overridable sources; with 5 entries and more available,
     * count is 6 and position 5 is the "view more" row.
     */
    private void initAdapter() {
        poiList = new ArrayList<Poi>();
        poiList.addAll(getPoiList());
        hasMore = isHasMorePoi();
        count = poiList.size();
        if (hasMore) {
            count += 1;
        }
    }

    protected List<Poi> getPoiList() {
        return proxy.getPoiList();
    }

    protected boolean isHasMorePoi() {
        return proxy.isHasMorePoi();
    }

    protected boolean isShowImage() {
        return ((PoiResultActivity) activity).isShowImage();
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public void notifyDataSetChanged() {
        // The copy is rebuilt before observers are told, so the redraw sees the new count.
        initAdapter();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position < poiList.size() ? poiList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.surrounding_list_poi_item, null);
        }

        // Only reachable when hasMore added the extra row.
        if (position == poiList.size()) {
            // show the view more item at the end of the list
            convertView.findViewById(R.id.poi_linearlayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.info_view_more).setVisibility(View.VISIBLE);
        } else {
            // Both borders are set on every path because convertView may be reused from another
            // position: the first row gets a top border, plus a bottom one if it is the only row;
            // the last row gets only a bottom border; middle rows get none.
            if (position == 0) {
                convertView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
                if (poiList.size() == 1) {
                    convertView.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.border_bottom).setVisibility(View.GONE);
                }
            } else if (position == poiList.size() - 1) {
                convertView.findViewById(R.id.border_top).setVisibility(View.GONE);
                convertView.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.border_top).setVisibility(View.GONE);
                convertView.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }

            // Undoes the "view more" setup in case this view was recycled from that row.
            convertView.findViewById(R.id.poi_linearlayout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.info_view_more).setVisibility(View.GONE);

            // getItem gives null only past the list size, so here a null poi can only come from a
            // null element in the list; such a row keeps whatever content the reused view had.
            Poi poi = (Poi) getItem(position);
            if (poi != null) {
                // construct poi item
                ViewUtil.constructPoiItem(poi.getCouponBean() != null, poi.getPoiBean(), convertView, activity, 
                        isShowImage());

                setupAttribute(convertView, poi);
            }

            // The like section is decided in two steps: isShowLike sets it first, then any entry
            // with a like count of zero or less hides it. A row with 0 likes never shows it, even
            // when isShowLike is true.
            if (isShowLike) {
                convertView.findViewById(R.id.poi_like_gap).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.poi_like_layout).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.poi_like_gap).setVisibility(View.GONE);
                convertView.findViewById(R.id.poi_like_layout).setVisibility(View.GONE);
            }
            
            if (poi != null && poi.getPoiBean().getLikeCount() <= 0) {
                convertView.findViewById(R.id.poi_like_gap).setVisibility(View.GONE);
                convertView.findViewById(R.id.poi_like_layout).setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Fills the like count text and the distance view from the entry's bean. The count view is
     * made visible each time, because its parent layout alone controls whether likes appear.
     */
    private void setupAttribute(View convertView, Poi poi) {
        TextView poiLikeCount = (TextView) convertView.findViewById(R.id.poi_like_count);
        TextView poiDistance = (TextView) convertView.findViewById(R.id.poi_distance);

        poiLikeCount.setVisibility(View.VISIBLE);

        long likeCount = poi.getPoiBean().getLikeCount();

        poiLikeCount.setText(String.valueOf(likeCount));

        long d = poi.getPoiBean().getDistance();
        ViewUtil.setupDistanceView(activity, poiDistance, d);
    }
}
