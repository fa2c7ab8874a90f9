/*
 * Callback interface through which a network reader hands over reply text, outcome and cookies.
 */
package com.garrero.jimmysbackyardbbq.controller.network;

import com.garrero.jimmysbackyardbbq.util.FailureReason;

interface InputStreamReaderReady {

    void onInputStreamReaderReady(String reply);

    void success();

    void fail(FailureReason reason);

    void setCookies(Cookie[] cookies);

}
