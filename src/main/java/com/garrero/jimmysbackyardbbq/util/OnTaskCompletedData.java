/*
 * Task callback that also gets hooks to transform and consume the result.
 */
package com.garrero.jimmysbackyardbbq.util;

public interface OnTaskCompletedData<T> extends OnTaskCompleted {

    public T preProcessResult(T result);

    public void postProcessResult(T result);
}
