/*
 * Keeps the child views of one row so HotCityListAdapter reaches them through the row's tag when
 * the row is reused.
 */
package com.zenvetix.ttx.module.city.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 提供列表项存储器
 *
 */
class ViewItemHolder {
	ProgressBar progressBar;
	TextView textView;
	TextView textLoading;
	ImageView imageView;

}
