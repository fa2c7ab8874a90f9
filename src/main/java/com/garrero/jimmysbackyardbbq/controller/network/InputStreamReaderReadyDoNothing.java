/*
 * Implements InputStreamReaderReady with empty bodies, for callers that want every callback,
 * including failures and cookies, ignored.
 */
package com.garrero.jimmysbackyardbbq.controller.network;

import com.garrero.jimmysbackyardbbq.util.FailureReason;

public class InputStreamReaderReadyDoNothing implements InputStreamReaderReady {

    @Override
    public void onInputStreamReaderReady(String reply) {
    }

    @Override
    public void success() {
    }

    @Override
    public void fail(FailureReason reason) {
    }

    @Override
    public void setCookies(Cookie[] cookies) {
    }

}
