/*
 * Shows a drill-down list menu in an AlertDialog: the handler supplies the root items for the
 * target view's id, tapping an item with children swaps in those children, and tapping a leaf
 * reports it to the handler and closes the dialog. Entered levels are pushed on parentMenuItems,
 * and a back item or a dismiss pops one level and re-shows the dialog. When the root is dismissed
 * without a selection, the optional dismiss listener is told.
 */
package com.zenvetix.ttx.module.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class CommonPopupMenu implements DialogInterface.OnDismissListener,
	DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
    private AlertDialog popupMenu;
    private LayoutInflater inflater;
    private ICommonPopupMenuHandler handler;
    private IDismissListener dismissListener;
    /**
     * shownMenuItems is the level on screen; parentMenuItems is a stack of the levels above it,
     * with the top at the end.
     */
    private Vector<CommonPopupMenuItem> shownMenuItems;
    private Vector<Vector<CommonPopupMenuItem>> parentMenuItems;
    private List<View> listViews;
    private ListView listLayout;
    private PopupMenuAdapter adapter;
    /**
     * List position and pixel offset of the row that last opened a submenu, used to restore
     * scrolling on return; only one pair is kept.
     */
    private int position = 0;
    private int positionTop = 0;
    /**
     * Set just before a leaf selection closes the dialog, so onDismiss neither climbs back nor
     * calls the dismiss listener.
     */
    private boolean isDismiss = false;
    private boolean isSequence = false;

    public CommonPopupMenu(Context context, View target, boolean isSequence,ICommonPopupMenuHandler handler,IDismissListener dismissListener) {
	this.handler = handler;
	this.isSequence = isSequence;
	this.dismissListener = dismissListener;
	inflater = (LayoutInflater)context.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
	View popupContent = inflater.inflate(
		R.layout.common_popup_menu, null);

	popupMenu = (new AlertDialog.Builder(context)).create();
	popupMenu.setView(popupContent, 0, 0, 0, 0);
	popupMenu.setOnDismissListener(this);
	popupMenu.setOnCancelListener(this);		

	parentMenuItems = new Vector<Vector<CommonPopupMenuItem>>();
	listViews = new ArrayList<View>();
	
	// Without a target, the handler is asked for parent id 0.
	int parentId = 0;
	if(null != target){
		parentId = target.getId();
	}
	
	shownMenuItems = handler.getMenuData(parentId);	
	adapter = new PopupMenuAdapter();
	
	listLayout = (ListView)popupContent.findViewById(R.id.menu_listview);
	listLayout.setOnItemClickListener(this);
	listLayout.setAdapter(adapter);
	// With forForward false the root is not pushed, and position and positionTop are still 0, so
	// the list starts at the top.
	prepareItemStuff(shownMenuItems, false);
	popupMenu.show();
    }

    private void prepareItemStuff(
	    Vector<CommonPopupMenuItem> newItems, boolean forForward) {
	// Sorting runs before the push, so the vector stored and shown is already in final order and
	// listViews stays aligned with shownMenuItems for onItemClick.
	if(isSequence){
		doMenuItemSequence(newItems);
	}
	if (forForward) {
	    parentMenuItems.addElement(shownMenuItems);
	    shownMenuItems = newItems;
	}
	
	listViews.clear();
	for (CommonPopupMenuItem item : newItems) {
	    View listItem = inflater.inflate(
		    R.layout.common_popup_menu_item, null);
	    ((TextView)listItem.findViewById(R.id.menu_item_text)).
	    		setText(item.getItemTitle());
	    if(item.getIconResId() == 0){
	    	listItem.findViewById(R.id.menu_item_icon).setVisibility(View.GONE);	    	
	    }else{
	    	((ImageView)listItem.findViewById(R.id.menu_item_icon)).
	    		setImageResource(item.getIconResId());
	    }
	    listViews.add(listItem);
	}
	adapter.notifyDataSetChanged();
	
	if (forForward) {
		listLayout.setSelectionFromTop(0, 0);
	} else {
		listLayout.setSelectionFromTop(position, positionTop);
	}
    }
    
    /**
     * Sorts in place, changing the vector passed in. Example: [A, D1(positionIndex 1), B,
     * D2(positionIndex 5)] becomes [A, D2, B, D1]; equal indexes keep their order because
     * Collections.sort is stable.
     */
    private void doMenuItemSequence(Vector<CommonPopupMenuItem> items){
    	Comparator<CommonPopupMenuItem> c = new Comparator<CommonPopupMenuItem>(){
			@Override
			public int compare(CommonPopupMenuItem obj1, CommonPopupMenuItem obj2) {
				// Used only on dynamic items: the larger positionIndex comes first.
				if (obj1.getPositionIndex() > obj2.getPositionIndex()) {
					return -1;
				}
				return obj1.getPositionIndex() < obj2.getPositionIndex() ? 1 : 0;
			}
    	};
    	// Dynamic items are reordered among their own slots; the other items keep their places.
    	List<CommonPopupMenuItem> dynamicItems = new ArrayList<CommonPopupMenuItem>();
    	for (CommonPopupMenuItem item : items) {
    		if (item.isDynamic()) {
    			dynamicItems.add(item);
    		}
    	}
    	Collections.sort(dynamicItems,c);
    	int next = 0;
    	for (int i = 0; i < items.size(); i++) {
    		if (items.elementAt(i).isDynamic()) {
    			items.setElementAt(dynamicItems.get(next++), i);
    		}
    	}
    	
    } 

    private void prepareBackStuff() {
	// Requires at least one stored level; on an empty stack, elementAt(-1) throws
	// ArrayIndexOutOfBoundsException.
	int index = parentMenuItems.size() - 1;
	shownMenuItems = parentMenuItems.elementAt(index);
	parentMenuItems.removeElementAt(index);
	prepareItemStuff(shownMenuItems, false);
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
	if (isDismiss) {
	    return;
	}
	
	// Dismissing a nested level, by back key or outside touch, goes up one level and re-shows the
	// dialog instead of closing the menu.
	if (parentMenuItems.size() > 0) {
	    prepareBackStuff();
	    popupMenu.show();
	} else if(null != dismissListener){
		dismissListener.onDismiss();
	}
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	// onDismiss follows every cancel and handles both the root and the nested level.
    }

    public interface ICommonPopupMenuHandler {
	Vector<CommonPopupMenuItem> getMenuData(int parentId);
	void onMenuItemSelected(CommonPopupMenuItem item);
    }
    
    public interface IDismissListener {
    	void onDismiss();
    }
    
    private class PopupMenuAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return listViews.size();
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	/**
	 * Returns the prebuilt row for the position and ignores convertView, so rows are never
	 * recycled.
	 */
	@Override
	public View getView(int position, View convertView,
		ViewGroup parent) {
	    return listViews.get(position);
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	CommonPopupMenuItem menuItem = shownMenuItems.elementAt(position);
	if (menuItem.isBackItem()) {
	    prepareBackStuff();
	} else if (menuItem.isHasChildItem()) {
	    // Saves where the tapped row sits, so returning to this level scrolls back to it.
	    this.position = position;
	    this.positionTop = view.getTop();
	    prepareItemStuff(menuItem.getChildren(), true);
	} else {
	    // The flag is set before dismiss, so the resulting onDismiss returns early.
	    isDismiss = true;
	    handler.onMenuItemSelected(menuItem);
	    popupMenu.dismiss();
	}
    }
}
