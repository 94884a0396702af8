/*
 * A list view that sets its own height to fit every row, so all items show at once. Before each
 * measure pass it fetches rows from the adapter, measures them with no constraints, and writes
 * their total plus the divider heights into its layout params. setCustomAdapter installs an
 * ArrayAdapter whose rows are configured by an optional handler.
 */
package com.zenvetix.ttx.ui.customlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.Vector;

public class NonScrollableListView extends RoundedRectListView {

    protected ICustomItemHandler handler;

    /**
     * When true, the height is the first row's height times the row count, which is exact only if
     * all rows are equally tall. When false, every row is inflated and measured.
     */
    protected boolean isEfficient = true;

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomHandler(ICustomItemHandler handler) {
        this.handler = handler;
    }

    public void setIsEfficient(boolean isEfficient) {
        this.isEfficient = isEfficient;
    }

    public <T> void setCustomAdapter(Context context, final LayoutInflater inflater, final int itemLayoutId,
            final Vector<T> itemList) {
        setAdapter(new ArrayAdapter<T>(context, itemLayoutId, itemList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // The handler runs for every row, whether freshly inflated or a recycled
                // convertView.
                if (view == null) {
                    // Inflated with no parent, so the layout params on the row's XML root are not
                    // applied.
                    view = inflater.inflate(itemLayoutId, null, false);
                }
                if (handler != null) {
                    handler.initCustomItem(view, position, itemList);
                }
                return view;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setupHeightBaseOnAllItems();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void setupHeightBaseOnAllItems() {
        int height = 0;
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            // Example: 4 rows, the first measuring 60 px, with a 2 px divider give 4 * 60 + 2 * 3
            // = 246.
            if (isEfficient && count > 0) {
                View view = adapter.getView(0, null, this);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size
                // regardless of this list's width.
                view.measure(0, 0);
                height = view.getMeasuredHeight() * count;
            } else {
                for (int i = 0; i < count; i++) {
                    View view = adapter.getView(i, null, this);
                    view.measure(0, 0);
                    height += view.getMeasuredHeight();
                }
            }
            // Requires layout params to exist already, as they do for a view inflated from XML.
            // Runs on every onMeasure.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = height + getDividerHeight() * Math.max(0, adapter.getCount() - 1);
            this.setLayoutParams(params);
        }
    }
}
