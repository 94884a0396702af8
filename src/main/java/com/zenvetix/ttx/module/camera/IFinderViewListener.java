/*
 * Is told the padded frame rectangle when the finder view builds its mask.
 */
package com.zenvetix.ttx.module.camera;

import android.graphics.Rect;

public interface IFinderViewListener {
	
	void finderViewReady(Rect finderView);
}
