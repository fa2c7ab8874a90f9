/*
 * Builds the app's background and stores it in the shared ImageCache under ImageKeys.BACKGROUND.
 * blurBgImage runs a BlurImageTask, and its callback overlays the mask and caches the result. On
 * failure the callback caches a pre-blurred drawable instead. Either way, finish marks the handler
 * complete and calls any registered callback. setOnComplete and finish lock the same object, so a
 * callback set before or after completion still runs.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ImageKeys;

/**
 * This blurs a specific image that is used as a background for the app - if blurring
 * fails then it just uses a pre-blurred image set in resources.
 */
public class BlurAppBackgroundImageHandler {
    private ImageCache cache;
    private SimpleCallback onComplete;
    /**
     * Written in finish and read in setOnComplete under the handler lock, while isComplete() reads
     * it without that lock.
     */
    private boolean isComplete;

    private Context context;
    
    /**
     * @param context
     * @param imageCache Shared cache the blurred background is stored in.
     */
    public BlurAppBackgroundImageHandler(Context context, ImageCache imageCache) {
        /* Save up input objects */
        this.context = context;
        this.cache = imageCache;
    }
    
    public boolean isComplete() {
        return isComplete;
    }
    
    public void setOnComplete(SimpleCallback callback) {
        synchronized(this) {
            if (isComplete) {
                callback.call();
                // Completion has already happened, so the callback runs at once and is not stored.
                onComplete = null;
            } else {
                onComplete = callback;
            }
        }
    }
    
    public void blurBgImage() {
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.garrero_background);
        final Bitmap overlayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.garrero_background_mask);
        // Inside the anonymous class, this is the callback itself, so the outer instance is
        // captured to lock on the same monitor as setOnComplete.
        final BlurAppBackgroundImageHandler handler = this;

        OnTaskCompletedData<Bitmap> callback = new OnTaskCompletedData<Bitmap>() {
        
	        public void onComplete() { }
	
	        @Override
	        public void onSuccess() {
	            finish();
	        }
	
	        @Override
	        public void onFail(FailureReason reason) {
	        	cache.put(ImageKeys.BACKGROUND, BitmapFactory.decodeResource(context.getResources(), R.drawable.post_blur_bg));
	            finish();
	        }
	
	        private void finish() {
	            synchronized(handler) {
	                isComplete = true;
	                if (onComplete != null) {
	                    onComplete.call();
	                }
	            }
	        }
	
	        @Override
	        public void postProcessResult(Bitmap blurredBitmap) {
	        	cache.put(ImageKeys.BACKGROUND, blurredBitmap);
	        	
	        }
	
	        @Override
	        public Bitmap preProcessResult(Bitmap blurredBitmap) {
	        	// Blend draws the mask at the origin on a mutable ARGB_8888 copy, leaving the
	        	// input bitmap unchanged.
	        	return Blend.overlay(blurredBitmap, overlayBitmap);
	        }
        };
        
        new BlurImageTask(bgBitmap, 25, context, callback).execute();
    }
}
