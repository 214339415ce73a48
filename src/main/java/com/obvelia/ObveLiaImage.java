/*
 * Builds an ImageView from a bitmap decoded from a file path, or from a raw resource when the path
 * is null. The bitmap is scaled evenly to ConstantConfigs.nPluginWidth and drawn at the top left
 * of a new bitmap whose height is nPluginHeight minus bottomHeight. The result is null when
 * nothing can be decoded.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.ggread.config.ConstantConfigs;

import java.io.InputStream;

public class ObveLiaImage {
	/**
	 * 获得一个ImageView
	 * @param context
	 * @param drawableID
	 * @param imageFileName
	 * @param bottomHeight
	 * @return
	 */
	public static ImageView GetImageView(Context context, int drawableID, String imageFileName, int bottomHeight) {
		ImageView imageView = null;		
		InputStream is = null;
		Bitmap map = null;
		
		if (imageFileName != null) {
			map = BitmapFactory.decodeFile(imageFileName);
		}
		else {
			is = context.getResources().openRawResource(drawableID);
			map = BitmapFactory.decodeStream(is);
		}
		if (map != null) { 
			int width = map.getWidth();  
			int height = map.getHeight();  
			int newWidth = 200;  
			int newHeight = 200;  
			float scaleWidth = ((float) newWidth) / width;  
			float scaleHeight = ((float) newHeight) / height;  
			// Both axes use the width ratio to keep the aspect ratio; with nPluginWidth 800, a
			// 400x300 image becomes 800x600.
			scaleWidth = ((float) ConstantConfigs.nPluginWidth) / width;  
			scaleHeight = scaleWidth;  
			Matrix matrix = new Matrix();  
			matrix.postScale(scaleWidth, scaleHeight); 
			Bitmap aBitmap = Bitmap.createBitmap(map, 0, 0, width, height, matrix, true);
			width = aBitmap.getWidth();
			height = aBitmap.getHeight();
			// The scaled height is dropped. With nPluginHeight 1000 and bottomHeight 100, the
			// canvas is 900 tall, so a 600-tall image leaves 300 transparent rows below, and a
			// taller one is cut off at the bottom.
			height = ConstantConfigs.nPluginHeight - bottomHeight;
			
			Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(mBitmap);
			
			if (mCanvas != null) {
				mCanvas.drawBitmap(aBitmap, 0, 0, null);
				
				BitmapDrawable bmd = new BitmapDrawable(mBitmap);
	            if (bmd != null) {
	    			imageView = new ImageView(context);
	    			if (imageView != null) {				
    					// The layout width matches the scaled bitmap's width up to rounding, so
    					// FIT_XY stretches it very little.
    					ViewGroup.LayoutParams aParams = new ViewGroup.LayoutParams(ConstantConfigs.nPluginWidth, height);
    					
    					imageView.setLayoutParams(aParams);
    					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    					imageView.setImageDrawable(bmd);
	    			}
	            }
			}
		}
		return imageView;
	}
}
