/*
 * Backs the category ListView with a sorted copy of a category list. The adapter keeps the raw
 * entries in categoryList and derives categorySequenceList from them, and every read (count, item,
 * row view) uses the sorted copy. Callers either hand over a new list or only re-sort the existing
 * one after interest counts change, and both paths then notify the list.
 */
package com.zenvetix.ttx.module.poi.search.categroy.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.PoiCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchCategroyAdapter extends BaseAdapter {

	private CommonMvcActivity activity;

	/**
	 * Working copy owned by the adapter; later changes to the caller's list object are not seen
	 * until updateData copies it again.
	 */
	private List<PoiCategory> categoryList;
	/**
	 * Sorted list rebuilt from categoryList; the positions passed to getItem and getView index
	 * into this list.
	 */
	private List<PoiCategory> categorySequenceList;

	public SearchCategroyAdapter(final CommonMvcActivity activity,
			final List<PoiCategory> list) {
		this.activity = activity;
		this.categoryList = new ArrayList<PoiCategory>();
		updateData(list);
	}

	/**
	 * Update the data for adapter.
	 * 
	 * @param categoryList
	 */
	private void updateData(final List<PoiCategory> categoryList) {
		// A null argument keeps the previous contents and only re-sorts them, so a null list in
		// the constructor yields an empty adapter.
		if (categoryList != null) {
			this.categoryList.clear();
			this.categoryList.addAll(categoryList);
		}

		categorySequenceList = getPoiCategorySequence(this.categoryList);
	}

	/**
	 * Notify the list view data changed and reorder the data sequence.
	 * 
	 * @param categoryList
	 */
	public void notifyDataSequenceChanged(final List<PoiCategory> categoryList) {
		updateData(categoryList);
		super.notifyDataSetChanged();
	}

	/**
	 * this method only is used for notify interest count changed.
	 */
	public void notifyDataSequenceChanged() {
		categorySequenceList = getPoiCategorySequence(categoryList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categorySequenceList.size();
	}

	@Override
	public Object getItem(final int id) {
		return categorySequenceList.get(id);
	}

	@Override
	public long getItemId(final int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
            // A recycled convertView is reused as is, and only its label text is replaced below.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.poi_search_category_item, null);
        }

        final TextView text = (TextView) convertView.findViewById(R.id.category_label);
        text.setText(categorySequenceList.get(position).getName());

		return convertView;
	}

	/**
	 * Order the category by interest count since this count is changed runtime.
	 * 
	 * @param poiCategoryList
	 */
	private List<PoiCategory> getPoiCategorySequence(
			final List<PoiCategory> poiCategoryList) {
		final List<PoiCategory> list = new ArrayList<PoiCategory>();
		list.addAll(poiCategoryList);

		// Non-dynamic categories sort first, then dynamic ones by descending interested index; for
		// example, dynamic entries with indexes 3, 7 and 5 come out as 7, 5, 3 after all
		// non-dynamic entries.
		final Comparator<PoiCategory> comparator = new Comparator<PoiCategory>() {

			@Override
			public int compare(final PoiCategory object1,
					final PoiCategory object2) {
				if (object1.isDynamic() && object2.isDynamic()) {
					if (object1.getInterestedIndex() > object2
							.getInterestedIndex()) {
						return -1;
					} else if (object1.getInterestedIndex() < object2
							.getInterestedIndex()) {
						return 1;
					} else {
						return 0;
					}
				} else if (object1.isDynamic() != object2.isDynamic()) {
					// When exactly one of the pair is dynamic, that one sorts after the other.
					return object1.isDynamic() ? 1 : -1;
				} else {
					return 0;
				}
			}
		};

		// Collections.sort is stable, so entries that compare equal keep their input order.
		Collections.sort(list, comparator);

		return list;
	}

}
