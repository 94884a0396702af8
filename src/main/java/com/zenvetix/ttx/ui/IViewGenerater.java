/*
 * Callback that builds a fresh View from a supplied LayoutInflater.
 */
package com.zenvetix.ttx.ui;

import android.view.LayoutInflater;
import android.view.View;

public interface IViewGenerater {

	View generateNewView(LayoutInflater layoutInflater);
}
