/*
 * Static helpers for Android bitmaps: PNG encoding to bytes, reading a stream into a byte array,
 * and making new bitmaps that are rounded with a border, gray, rotated or cropped around the
 * centre. Each method works only on its arguments and shares no state. bitmapToBytesOfWeiXinThumb
 * chains the others: it measures pixel memory with sizeOfBitmap, shrinks large images with the
 * square ImageCrop, then encodes to PNG.
 */
package com.zenvetix.ttx.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	private static final String TAG = "bitmapUtil";
	
	public static String newline = System.getProperty("line.separator");

	/** 
     * 转换bitmap为二进制流 
     * @param bitmap 
     * @return 
     */  
    public static byte[] bitmapToBytes(Bitmap bitmap){    
        // A null bitmap gives null instead of an exception.
        if (bitmap == null){
        	return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        // PNG is lossless, so the quality value 100 has no effect. The byte count depends on the
        // pixels and does not shrink.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);   
        return baos.toByteArray();  
    }  
    
    /**
     * 把InputStream转换成byte[]
     * @param is
     * @return
     */
    public static byte[] inputStreamToBytes(InputStream is){
    	if(is != null){
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		int i;
    		byte[] buffer = new byte[512];
    		try {
				// Reads in 512-byte chunks, so a 1300-byte stream takes reads of 512, 512 and 276.
				// The loop ends at the first read that returns zero or less. The stream is not
				// closed here, so the caller still owns it.
				while((i = is.read(buffer, 0, 512)) > 0){
					bos.write(buffer, 0, i);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				// On an I/O error the bytes read so far are dropped and null is returned.
				return null;
			}
    		return bos.toByteArray();
    	}
    	return null;
    }
    
    /**
     * 将图片变成圆角
     * @param bitmap 传入Bitmap对象
     * @param roundPx 角度
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // The output is always ARGB_8888 so the cut-off corners can stay transparent, whatever the
        // source format is.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffdddddd;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
         
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent. The mask step that follows relies on this empty
        // start.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
     
        // SRC_IN keeps source pixels only where the rounded rectangle was painted, so the corners
        // outside the curve stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        //添加边框
        paint.setStyle(Paint.Style.STROKE);
        // The border uses the same paint, so it is still the gray colour with SRC_IN, stroked 2 px
        // wide along the rounded outline.
        paint.setStrokeWidth(2);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return output;
    }
    
    /**
     * 将图片变成黑白色
     * @param bitmap 传入的Bitmap对象
     * @return 返回一个bitmap对象
     */
    public static Bitmap getGrayScaleBitmap(Bitmap bitmap){
    	Bitmap grayBitmap = null;
    	if(bitmap != null){
	    	Bitmap.Config bitmapConfig =  bitmap.getConfig();    
	    	// getConfig returns null when the bitmap's format has no public Config, so ARGB_8888
	    	// is used as a fallback.
	    	if(bitmapConfig == null) { 
				bitmapConfig = Bitmap.Config.ARGB_8888; 
	    	}
			grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);
			Canvas canvas = new Canvas(grayBitmap);
	    	ColorMatrix matrix = new ColorMatrix();
	    	// Saturation 0 turns each pixel into a luminance-weighted gray and keeps its alpha.
	    	matrix.setSaturation(0);
	    	ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);   
            Paint paint = new Paint();   
            paint.setColorFilter(cmcf);    
            canvas.drawBitmap(bitmap, 0, 0, paint);
    	}
        return grayBitmap;
    }
    
    /** 
     * 旋转Bitmap
     * @param bitmap 
     * @param rotateDegree 
     * @return 
     */  
    public static Bitmap rorateBitmap(Bitmap bitmap, float rotateDegree) {  
    	Bitmap rotaBitmap = null;
    	if(bitmap != null){
    		Matrix matrix = new Matrix();  
            matrix.postRotate(rotateDegree);  
            // The result is sized to the bounding box of the rotated source, so a 200x100 image
            // turned 90 degrees gives 100x200. Filtering is off, so no bilinear smoothing is done.
            rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
            		bitmap.getHeight(), matrix, false);  
    	}
        return rotaBitmap;  
    }  
    
    /**
     * 图片裁剪
     * @param b
     * @param ImageWH 裁剪图片宽高
     * @return
     */
    public static Bitmap ImageCrop(Bitmap b , int ImageWH) {  
    	Bitmap out = null;
    	int x = 0, y = 0;  
    	int w = b.getWidth();
    	int h = b.getHeight();
    	// The largest centred square comes first. A 400x300 source gives wh=300, x=50, y=0, and
    	// with ImageWH=120 the offset is 90, giving x=140, y=90, side 120. If ImageWH is zero or
    	// less, or not smaller than wh, the full centred square is kept.
    	int wh = w > h ? h : w;// 裁切后所取的正方形区域边长  
    	if(w > h) {
    		x = (w - h) / 2;
    	} else {
    		y = (h - w) / 2;
    	}
    	if(ImageWH > 0 && ImageWH < wh) {
    		int offset = (wh - ImageWH) / 2;
    		x += offset;
    		y += offset;
    		wh = ImageWH;
    	}
    	out = Bitmap.createBitmap(b, x, y, wh, wh, null, false);  
    	
    	return out;  
    }  
    
    /**
     * 图片裁剪
     * @param b
     * @param w 裁剪图片宽
     * @param h 裁剪图片高
     * @return
     */
    public static Bitmap ImageCrop(Bitmap b , int w , int h) {  
    	Bitmap out = null;
    	int imageW = b.getWidth();
    	int imageH = b.getHeight();
    	// The crop is centred, so 400x300 with w=200, h=100 starts at (100,100). A size that is
    	// zero or less, or larger than the source, returns null.
    	if(w <= imageW && w > 0 && h <= imageH && h > 0) {
    		int x = (imageW - w) / 2;
        	int y = (imageH - h) / 2;
    		out = Bitmap.createBitmap(b, x, y, w, h, null, false);  
    	}
    	return out;  
    }
    
    /**
     * 计算Bitmap实际大小
     * @param bitmap
     * @return
     */
    public static int sizeOfBitmap(Bitmap bitmap){  
        // Both branches give the decoded pixel memory, for example 100x100 ARGB_8888 = 400 row
        // bytes x 100 = 40000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {  
            return bitmap.getByteCount();  
        } else {  
            return bitmap.getRowBytes() * bitmap.getHeight();  
        }  
    } 
    
    
    /** 
     * 转换bitmap为二进制流 微信分享图标要
     * @param bitmap 
     * @return 
     */  
    public static byte[] bitmapToBytesOfWeiXinThumb(Bitmap bitmap){    
        if (bitmap == null){
        	return null;
        }
       
        int bitmapSize = BitmapUtil.sizeOfBitmap(bitmap);
        // The 32768-byte limit is checked against pixel memory, not PNG size. A 300x200 ARGB_8888
        // image (240000) becomes the 120x120 square at (90,40). A 100x100 one (40000) keeps its
        // full 100x100 square, because 120 is not smaller than 100.
        if( bitmapSize >= 32 * 1024) {//大于32k
        	bitmap = BitmapUtil.ImageCrop( bitmap , 120 );
        }
	   
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	   
        return baos.toByteArray();  
    }
}
