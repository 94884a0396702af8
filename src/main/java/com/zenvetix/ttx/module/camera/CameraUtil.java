/*
 * Maps a rectangle from screen coordinates into camera-resolution coordinates, rotating it to
 * landscape first if needed.
 */
package com.zenvetix.ttx.module.camera;

import android.graphics.Point;
import android.graphics.Rect;

public class CameraUtil {

	public static Rect convertToLandscape(Rect source) {
		return convertToLandscape(source, 0, 0);
	}
	public static Rect convertToLandscape(Rect source, int borderW, int borderH) {
		Point screen = CameraManager.getInstance().getScreenResolution();
		Point landscape = CameraManager.getInstance().getCameraResolution();
		
		screen.x -= borderW;
		screen.y -= borderH;
		
		// A rect whose right is below its bottom is rotated, e.g. (10,20,110,220) with screen.y
		// 800 becomes (20,690,220,790).
		if(source.right < source.bottom) {
			int ll = source.top;
			int tt = screen.y - source.right;
			int rr = source.bottom;
			int bb = screen.y - source.left;
			source.left = ll;
			source.top = tt;
			source.right = rr;
			source.bottom = bb;
		}
		// Edits source in place with truncating integer math. A zero screen size divides by zero.
		source.left = source.left*landscape.x / screen.x;
		source.right = source.right*landscape.x / screen.x;
		source.top = source.top*landscape.y / screen.y;
		source.bottom = source.bottom*landscape.y / screen.y;
		
		return source; 
	}
}
