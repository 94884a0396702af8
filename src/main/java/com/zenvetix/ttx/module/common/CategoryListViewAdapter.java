/*
 * Binds a list of CommonPopMenuItem entries to list rows, inflating category_two_listview_item and
 * reusing rows through a ViewHolder kept in the view tag. One index, selectedItem, marks the
 * highlighted row unless noneFocused is set. setSelectedItem and setCategoryItemList both call
 * notifyDataSetChanged, so visible rows are redrawn with the new state. Colors come from setters,
 * and a text color of 0 means the color is not changed. An item whose icon id is 0 shows no image.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;

import java.util.ArrayList;

public class CategoryListViewAdapter extends BaseAdapter {

    private Context                            context;

    /**
     * Static, and reassigned by every constructor, so all instances share the inflater of the most
     * recently built adapter.
     */
    public static LayoutInflater               mInflater = null;

    private ArrayList<CommonPopMenuItem> categoryItemlist;
    
    /**
     * Starts at 0, so the first row is highlighted until another index is set, unless noneFocused
     * is true.
     */
    private int selectedItem = 0;
    
    /**
     * When true, no row gets the selected style, not even selectedItem.
     */
    private boolean noneFocused;
    
    /**
     * Left at 0, getView skips setTextColor for selected rows.
     */
    private int selectedTextColor;
    
    private int unfocusedTextColor;
    
    private int TextSize;

    private int selectedBgColor;
    
    private int unfocusedBgColor;
    
    public void setNoneFocused(boolean noneFocused) {
		this.noneFocused = noneFocused;
	}
    
    public int getSelectedTextColor() {
		return selectedTextColor;
	}
    
	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}
	
	public int getUnfocusedTextColor() {
		return unfocusedTextColor;
	}
	
	public void setUnfocusedTextColor(int unfocusedTextColor) {
		this.unfocusedTextColor = unfocusedTextColor;
	}

	public int getTextSize() {
		return TextSize;
	}

	public void setTextSize(int textSize) {
		TextSize = textSize;
	}

	public void setSelectedBgColor(int selectedBgColor){
        this.selectedBgColor = selectedBgColor;
    }
	
	public void setUnfocusedBgColor(int unfocusedBgColor){
        this.unfocusedBgColor = unfocusedBgColor;
    }
	
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}
	public int getSelectedItem() {
		return selectedItem;
	}

	public CategoryListViewAdapter(Context context,
			ArrayList<CommonPopMenuItem> categoryItemList) {
        this.context = context;
        this.categoryItemlist = categoryItemList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCategoryItemList(ArrayList<CommonPopMenuItem> categoryItemlist) {
        this.categoryItemlist = categoryItemlist;
        notifyDataSetChanged();
    }
    
	public ArrayList<CommonPopMenuItem> getCategoryItemList() {
		return categoryItemlist;
	}

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return categoryItemlist != null ? categoryItemlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categoryItemlist != null ? categoryItemlist.get(position) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and given a holder; a recycled row reuses the holder from its tag
        // and still carries the styling of the item it last showed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.category_two_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView
                    .findViewById(R.id.category_item_text);
            viewHolder.imageview = (ImageView) convertView
                    .findViewById(R.id.category_item_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.textView.setText(categoryItemlist.get(position).getName());
        
        // Change the style of current selected item
        if(position == selectedItem && !noneFocused) {            
        	
        	// With no color set, a recycled row keeps whatever text color it had before.
        	if(selectedTextColor != 0) {
        		viewHolder.textView.setTextColor(selectedTextColor);
        	}
            
            // If no selected background was set this is color 0, which is fully transparent.
            convertView.setBackgroundColor(selectedBgColor);
            
            // Icon id 0 hides the image; otherwise the background circle depends on isCoupon and
            // the focused icon is drawn.
            if(categoryItemlist.get(position).getIconId() ==0){
        	   viewHolder.imageview.setVisibility(View.GONE);
            }else{
        	   viewHolder.imageview.setVisibility(View.VISIBLE);
        	   
        	   // Selected coupon items use round_light_bg and other items use round_blue_bg;
        	   // unselected rows use round_white_bg and round_light_bg instead.
        	   if(categoryItemlist.get(position).isCoupon()){
         		  viewHolder.imageview.setBackgroundResource(R.drawable.round_light_bg);
               }else{
            	  viewHolder.imageview.setBackgroundResource(R.drawable.round_blue_bg);
               }
               
               viewHolder.imageview.setImageResource(categoryItemlist.get(position).getIconIdFocused());                
            }
                
        } else {
        	// Clear the select effect in current selected item
        	convertView.setBackgroundDrawable(null);

        	// As in the selected branch, 0 leaves the recycled row's text color untouched.
        	if(unfocusedTextColor != 0) {
        		viewHolder.textView.setTextColor(unfocusedTextColor);
        	}
        	
        	if(categoryItemlist.get(position).getIconId() ==0){
        	   viewHolder.imageview.setVisibility(View.GONE);
            }else{
        	   viewHolder.imageview.setVisibility(View.VISIBLE);
        	   
        	   if(categoryItemlist.get(position).isCoupon()){
        		  viewHolder.imageview.setBackgroundResource(R.drawable.round_white_bg);
              }else{
        	     viewHolder.imageview.setBackgroundResource(R.drawable.round_light_bg);
              }
               
              // Unselected rows draw the normal icon, not the focused one.
              viewHolder.imageview.setImageResource(categoryItemlist.get(position).getIconId());	                
            }  
            
        }   
        
        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        public TextView  textView;
        public ImageView imageview;
    }
    
    /**
     * Receives the chosen item together with two int arrays, level1Path and level2Path.
     */
    public interface ICategoryListItemSelectedHandler {
		void onItemSelected(CommonPopMenuItem item, int[] level1Path, int[] level2Path);	
    }

}
