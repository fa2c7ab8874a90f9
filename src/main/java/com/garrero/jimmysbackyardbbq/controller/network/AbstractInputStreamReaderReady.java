/*
 * Turns a network reader's outcome into calls on an OnTaskCompleted callback, always ending with
 * onComplete after onSuccess or onFail. A subclass can call forceInherentFailure before success so
 * that a transport success is reported as a failure with the stored reason. Cookies handed over by
 * the reader are kept for lookup by name.
 */
package com.garrero.jimmysbackyardbbq.controller.network;

import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;

abstract class AbstractInputStreamReaderReady implements InputStreamReaderReady {

    private Boolean aborted = false;

    private OnTaskCompleted callback;

    private FailureReason reason;

    private Cookie[] cookies;

    public AbstractInputStreamReaderReady(OnTaskCompleted callback) {
        this.callback = callback;
    }

    @Override
    public void success() {
        // A recorded forced failure overrides the success signal and reports the saved reason
        // instead.
        if (aborted)
            callback.onFail(reason);
        else
            callback.onSuccess();
        callback.onComplete();
    }

    @Override
    public void fail(FailureReason reason) {
        callback.onFail(reason);
        callback.onComplete();
    }

    protected void forceInherentFailure(FailureReason reason) {
        aborted = true;
        this.reason = reason;
    }

    @Override
    public void setCookies(Cookie[] cookies) {
        this.cookies = cookies;
    }

    public Cookie[] getCookies() {
        return cookies;
    }

    /**
     * Matches names ignoring case and returns the first match, or null when none match; setCookies
     * must have run first, since the loop reads the array directly.
     */
    public Cookie getCookie(String cookieName) {
        for (Cookie cookie : cookies)
            if (cookieName.equalsIgnoreCase(cookie.getCookieName()))
                return cookie;
        return null;
    }

}
