/*
 * Holds the name text, relationship view and icon of one list row.
 */
package com.zenvetix.ttx.module.friends.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView item_name;
	View item_relationship;
	ImageView friend_icon;

}
