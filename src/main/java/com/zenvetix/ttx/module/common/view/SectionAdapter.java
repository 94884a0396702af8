/*
 * Flattens a chain of sections, each titled or untitled, into one list of rows for a ListView, and
 * indexes those rows by section for fast scrolling. addSection appends sections to a doubly linked
 * list. Position lookups walk that chain and sum each section's row count, where a titled section
 * counts one extra row for its header. For example, a section titled "A" with two items followed
 * by an untitled section with one item gives rows 0 ("A"), 1, 2 and 3. Subclasses render item rows
 * through getNormalView and supply their ids through idOfItem.
 */
package com.zenvetix.ttx.module.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenvetix.ttx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Represents a ListAdapter of multiple Sections.<br>
 * </p>
 */
public abstract class SectionAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Whether it's the header of a section.
	 */
	protected static final int ITEM_TYPE_SECTION_TITLE = 2;
	
	/**
	 * Represents all the items, except for the headers.
	 */
	protected static final int ITEM_TYPE_NORMAL = 1;
	
	/**
	 * Tag set on every header view, so isSectionHeaderView can tell a header apart from an item
	 * view that a subclass may recycle.
	 */
	protected static final Object VIEW_TAG = new Object();
	
	private Section firstSecton;
	
	/**
	 * @param title
	 *            the section title, null if there's no title.
	 * @param data
	 *            items of this section.
	 */
	public final void addSection(String title, List data) {
		// Null or empty lists are skipped, so a title without items never produces a header row.
		if (null != data && data.size() > 0) {
			Section s = new Section(title, data);
			if (firstSecton == null) {
				firstSecton = s;
			} else {
				// tail() walks the chain recursively from the head, so each append takes time in
				// proportion to the number of sections.
				firstSecton.tail().setNext(s);
			}
		}
	}
	
	/**
	 * Only drops the chain; callers still need notifyDataSetChanged for the list to redraw.
	 */
	protected final void clearData() {
		firstSecton = null;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (getItemType(position) == ITEM_TYPE_SECTION_TITLE) {
			// Header views are inflated on each call and never reuse convertView, since a recycled
			// view might be a subclass's item layout.
			View titleView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.common_section_header_item, null);
			TextView textView = (TextView) titleView.findViewById(R.id.common_list_section_header);
			textView.setText((String) getItem(position));
			titleView.setTag(VIEW_TAG);
			return titleView;
		}
		return getNormalView(position, convertView, parent);
	}
	
	@Override
	public final int getCount() {
		int count = 0;
		Section tmp = firstSecton;
		while (null != tmp) {
			count += tmp.getDataSize();
			tmp = tmp.getNext();
		}
		return count;
	}
	
	@Override
	public final Object getItem(int position) {
		int totalTmp = 0;
		Section tmp = firstSecton;
		while (null != tmp) {
			// The position falls in this section when it lies between the rows before it and that
			// count plus this section's rows; the first of those rows is the title when one
			// exists.
			if ((position >= totalTmp) && (position < (totalTmp + tmp.getDataSize()))) {
				if (position == totalTmp && tmp.hasTitle()) {
					return tmp.getTitle();
				}
				return tmp.getItem(position - totalTmp);
			}
			totalTmp += tmp.getDataSize();
			tmp = tmp.next;
		}
		throw new RuntimeException("You should never goes here.");
	}
	
	@Override
	public final long getItemId(int position) {
		Section section = findSectionForPosition(position);
		// dataSizeBefore is the flat position of the section's first row, so equality marks its
		// header.
		int dataSize = section.dataSizeBefore();
		if (dataSize == position && section.hasTitle()) {
			// Header rows get id 0; item rows take their id from the subclass.
			return 0L;
		}
		return idOfItem(section.getItem(position - dataSize));
	}
	
	public final int getItemType(int position) {
		Section section = findSectionForPosition(position);
		int dataSize = section.dataSizeBefore();
		if (dataSize == position && section.hasTitle()) {
			// that's the title.
			return ITEM_TYPE_SECTION_TITLE;
		}
		return ITEM_TYPE_NORMAL;
	}
	
	@Override
	public final int getPositionForSection(int section) {
		int totalTmp = 0;
		Section tmp = firstSecton;
		// Expects section to be below the number of added sections, since it follows that many
		// next links; in the example above, section 1 starts at row 3.
		for (int index = 0; index < section; index++) {
			totalTmp += tmp.getDataSize();
			tmp = tmp.next;
		}
		return totalTmp;
	}
	
	@Override
	public final int getSectionForPosition(int position) {
		int totalTmp = 0;
		Section tmp = firstSecton;
		int sectionIndex = 0;
		while (null != tmp) {
			if (position >= totalTmp && position < (totalTmp + tmp.getDataSize())) {
				return sectionIndex;
			}
			sectionIndex++;
			totalTmp += tmp.getDataSize();
			tmp = tmp.next;
		}
		throw new RuntimeException("You should never goes here.");
	}
	
	@Override
	public final Object[] getSections() {
		List<String> sectionTitle = new ArrayList<String>();
		Section tmp = firstSecton;
		while (tmp != null) {
			// Untitled sections add a null entry, which keeps array indexes aligned with section
			// indexes.
			sectionTitle.add(tmp.getTitle());
			tmp = tmp.next;
		}
		return sectionTitle.toArray(new String[sectionTitle.size()]);
	}
	
	protected final Section findSectionForPosition(int position) {
		int totalTmp = 0;
		Section tmp = firstSecton;
		while (null != tmp) {
			if (position >= totalTmp && position < (totalTmp + tmp.getDataSize())) {
				return tmp;
			}
			totalTmp += tmp.getDataSize();
			tmp = tmp.next;
		}
		throw new RuntimeException("You should never goes here.");
	}
	
	/**
	 * Header of sections should not set anything fancy. e.g. {@link View#setSelected(boolean)},
	 * otherwise you need to override this method.
	 */
	@Override
	public final boolean isEnabled(int position) {
		Section section = findSectionForPosition(position);
		int dataSize = section.dataSizeBefore();
		// Only the header row of a titled section is disabled; every row of an untitled section is
		// enabled.
		return dataSize != position && section.hasTitle() || !section.hasTitle();
	}
	
	protected abstract View getNormalView(int position, View convertView, ViewGroup parent);
	
	protected abstract long idOfItem(Object data);
	
	protected boolean isSectionHeaderView(View v) {
		return (v != null && v.getTag() == VIEW_TAG);
	}
	
	/**
	 * One node of the chain; data is the caller's list, held as given.
	 */
	private static class Section {
		private String title;
		private List data;
		
		private Section next;
		private Section previous;
		
		private Section(String title, List data) {
			this.title = title;
			this.data = data;
		}
		
		public String getTitle() {
			return title;
		}
		
		public boolean hasTitle() {
			return title != null;
		}
		
		public int getDataSize() {
			// The extra row is the title header.
			return hasTitle() ? data.size() + 1 : data.size();
		}
		
		public void setNext(Section section) {
			next = section;
			next.previous = this;
		}
		
		/**
		 * Sums the row counts of all earlier sections by walking the previous links.
		 */
		public int dataSizeBefore() {
			int size = 0;
			Section section = previous;
			while (null != section) {
				size += section.getDataSize();
				section = section.previous;
			}
			return size;
		}
		
		public Object getItem(int position) {
			// In a titled section, local position 0 is the header, so item indexes shift down by
			// one.
			return data.get(hasTitle() ? (position - 1) : position);
		}
		
		public Section tail() {
			return next != null ? next.tail() : this;
		}
		
		public Section getNext() {
			return next;
		}
	}
}
