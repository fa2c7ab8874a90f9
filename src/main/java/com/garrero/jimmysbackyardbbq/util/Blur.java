package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class Blur {
    
    /**
	 * Applies a blur to an image using the RenderScript class
	 * 
	 * @param bgBitmap bitmap to blur
	 * @param context context used to create the RenderScript
	 * @param radius [0.0 - 25.0] blur radius 
	 * @return the blurred bitmap
	 */
	public static Bitmap blur(Bitmap bgBitmap, Context context, int radius) {
		Bitmap inputBitmap = bgBitmap;
		Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
		
		final RenderScript rs = RenderScript.create(context );
		final Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
		final Allocation output = Allocation.createTyped(rs, input.getType());
		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		script.setInput(input);
		script.setRadius(radius);
		script.forEach(output);
		output.copyTo(outputBitmap);
		return outputBitmap;
	}
	
	
	/**
	 * Blurs a bitmap in plain Java with a 3x3 kernel.
	 * @param bitmap
	 * @param iterations
	 * @return
	 */
	public static Bitmap slowBlur(Bitmap bitmap, int iterations) {
		float[][] kernel = {
        		{1, 2, 1},
        		{2, 4, 2},
        		{1, 2, 1}
        };

        return convolute(bitmap, kernel, 16, 0, iterations);
	}
	
	 /**
     * Convolutes a bitmap by the kernel passed-in, also takes in a divisor and a constant offset
     * @param bitmap
     * @param kernel
     * @param divisor
     * @param offset
     * @param iterations
     * @return
     */
    public static Bitmap convolute(Bitmap bitmap, float[][] kernel, float divisor, int offset, int iterations) {
        Bitmap output;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final int sub_width = kernel[0].length;
        final int sub_height = kernel.length;
        int color;
        int redTotal;
        int greenTotal;
        int blueTotal;
        int index;

        
        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        int[] targetPix = pix.clone();

        // number of times we will process the convolution
        for (int q = 0; q < iterations; q++)
        {

	        // for each pixel in the image
	        for(int x = 0; x < width - sub_width + 1; x++) // move subregion pointer
	        {
	            for(int y = 0; y < height - sub_height + 1; y++)
	            {
	                // target pixel sits one step right and down from the subregion origin
	                index = (x + 1) + (y + 1) * width;
	                redTotal = 0;
	                greenTotal = 0;
	                blueTotal = 0;
	
	                // for each pixel in the kernal
	                for(int i = 0; i < sub_width; i++)
	                {
	                    for(int j = 0; j < sub_height; j++)
	                    {
	                        // get the subregion pixel
	                        color = pix[x + i + (y + j) * width];
	
	                        redTotal += Color.red(color) * kernel[j][i];
	                        greenTotal += Color.green(color) * kernel[j][i];
	                        blueTotal += Color.blue(color) * kernel[j][i];
	                    }
	                }
	                int rAvg = (int) (redTotal / divisor + offset);
	    			int gAvg = (int) (greenTotal / divisor + offset);
	    			int bAvg = (int) (blueTotal / divisor + offset);
	
	    			rAvg = capColor(rAvg);
	    			gAvg = capColor(gAvg);
	    			bAvg = capColor(bAvg);
	
	                targetPix[index] = Color.argb(Color.alpha(pix[index]), rAvg, gAvg, bAvg);
	            }
	        }
	
	        pix = targetPix.clone();
        }
        output = Bitmap.createBitmap(targetPix, width, height, bitmap.getConfig());

        return output;
    }
    
    private static int capColor(int color) {
        if (color > 255)
            return 255;
        if (color < 0)
            return 0;
        return color;
    }
}
