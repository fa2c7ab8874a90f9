/*
 * Callback for a task's outcome: success, failure with its reason, and completion.
 */
package com.garrero.jimmysbackyardbbq.util;

public interface OnTaskCompleted {

    public void onSuccess();

    public void onFail(FailureReason failureReason);

    public void onComplete();
}
