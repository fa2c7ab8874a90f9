package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Blurs a bitmap in the background. The callback may change the blurred
 * bitmap in the background ({@link OnTaskCompletedData#preProcessResult}) and
 * receives the result on the main thread.
 */
public class BlurImageTask extends AsyncTask<Void, Void, Bitmap> {

    private Bitmap bitmap;
    private int radius;
    private Context context;
    private OnTaskCompletedData<Bitmap> callback;

    /**
     * @param bitmap bitmap to blur
     * @param radius blur radius [0 - 25]
     * @param context
     * @param callback
     */
    public BlurImageTask(Bitmap bitmap, int radius, Context context, OnTaskCompletedData<Bitmap> callback) {
        this.bitmap = bitmap;
        this.radius = radius;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            Bitmap blurred = Blur.blur(bitmap, context, radius);
            return callback.preProcessResult(blurred);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            callback.postProcessResult(result);
            callback.onSuccess();
        } else {
            callback.onFail(FailureReason.RUN_TIME_EXCEPTION);
        }
        callback.onComplete();
    }
}
