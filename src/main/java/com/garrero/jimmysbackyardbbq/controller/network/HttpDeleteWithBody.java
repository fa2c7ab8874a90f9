/*
 * Builds an HTTP request that reports its method as DELETE but, through its entity-enclosing base
 * class, can also carry a request body.
 */
package com.garrero.jimmysbackyardbbq.controller.network;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public final static String METHOD_NAME = "DELETE";

    public HttpDeleteWithBody(String uri) {
        super();
        // URI.create throws IllegalArgumentException on a malformed string.
        setURI(URI.create(uri));
    }

    public HttpDeleteWithBody(URI uri) {
        super();
        setURI(uri);
    }

    /**
     * Leaves the URI unset, so setURI must be called before the request is executed.
     */
    public HttpDeleteWithBody() {
        super();
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

}
