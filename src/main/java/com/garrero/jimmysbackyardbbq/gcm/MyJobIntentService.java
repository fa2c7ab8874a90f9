package com.garrero.jimmysbackyardbbq.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

public class MyJobIntentService extends JobIntentService {

    /**
     * All work for this service must be enqueued with this same job id.
     */
    static final int JOB_ID = 1000;

    /**
     * Schedules the tasks the service is being asked to hand off to the background
     *
     * @param context Context to push to
     * @param work    intent to run on the background
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MyJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        //placeholder when we want to add work to be done
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("COMPLETED WORK:", "All work complete");
    }
}
