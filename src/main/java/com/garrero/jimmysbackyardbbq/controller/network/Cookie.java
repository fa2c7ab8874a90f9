/*
 * Holds one cookie parsed from Set-Cookie response headers and builds arrays of them from either a
 * URLConnection's header map or an Apache HttpClient Header array. Both static getCookies methods
 * parse the same way: split the header value on semicolons, take the first segment as name=value,
 * then scan the rest for Expires, Domain, Path and the Secure flag. Each matching header value
 * yields one Cookie, in header order, and the result is an empty array when no header matches.
 */
package com.garrero.jimmysbackyardbbq.controller.network;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class Cookie {
    /**
     * Name and value start empty; expires, path and domain stay null when the header lacks that
     * attribute, and secure stays false unless the bare Secure token appears.
     */
    private String cookieName = "";
    private String cookieValue = "";
    private String expires = null;
    private String path = null;
    private String domain = null;
    private boolean secure = false;

    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    /**
     * HttpURLConnection stores its status line under a null key, which equalsIgnoreCase rejects.
     * Header names are compared case-insensitively, and each value in a Set-Cookie list becomes
     * its own Cookie.
     */
    public static Cookie[] getCookies(URLConnection conn) {
        ArrayList<Cookie> cookies = new ArrayList<Cookie>();
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        for (String headerName : headerFields.keySet()) {
            if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                List<String> headerValues = headerFields.get(headerName);
                for (String headerValue : headerValues) {
                    String domain = null, expires = null, path = null, token, value = "";
                    boolean secure = false;
                    String[] fields = headerValue.split(";");
                    String name = fields[0];
                    // The name is split off only when '=' appears after the first character, and
                    // the limit of 2 lets the value keep any later '=', so "id=a=b; Path=/" gives
                    // name id and value a=b. With no '=' or a leading '=' the whole untrimmed
                    // first segment becomes the name and the value stays empty.
                    if (fields[0].indexOf('=') > 0) {
                        String[] nameValuePair = fields[0].trim().split("=", 2);
                        name = nameValuePair[0];
                        if (nameValuePair.length > 1) {
                            value = nameValuePair[1];
                        }
                    }

                    // Attributes start at index 1; their names are trimmed and matched
                    // case-insensitively, unknown ones such as Max-Age or HttpOnly are skipped,
                    // and a repeated attribute keeps its last value. Splitting is on ';' only, so
                    // commas inside an Expires value survive intact.
                    for (int j = 1; j < fields.length; j++) {
                        if ("secure".equalsIgnoreCase(fields[j].trim())) {
                            secure = true;
                        } else if (fields[j].indexOf('=') > 0) {
                            token = fields[j];
                            String[] nameValuePair = token.split("=", 2);
                            if ("expires".equalsIgnoreCase(nameValuePair[0].trim())) {
                                expires = nameValuePair[1].trim();
                            } else if ("domain".equalsIgnoreCase(nameValuePair[0].trim())) {
                                domain = nameValuePair[1].trim();
                            } else if ("path".equalsIgnoreCase(nameValuePair[0].trim())) {
                                path = nameValuePair[1].trim();
                            }
                        }
                    }

                    Cookie cookie = new Cookie();
                    cookie.setCookieValue(value);
                    cookie.setCookieName(name);
                    cookie.setDomain(domain);
                    cookie.setExpires(expires);
                    cookie.setPath(path);
                    cookie.setSecure(secure);
                    cookies.add(cookie);
                }
            }
        }
        return cookies.toArray(new Cookie[cookies.size()]);
    }

    /**
     * Parses exactly as the URLConnection variant, one value per Header; repeated Set-Cookie
     * headers arrive as separate array entries, so each still yields one Cookie.
     */
    public static Cookie[] getCookies(Header[] headers) {
        ArrayList<Cookie> cookies = new ArrayList<Cookie>();
        for (Header header : headers) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                String headerValue = header.getValue();
                String domain = null, expires = null, path = null, token, value = "";
                boolean secure = false;
                String[] fields = headerValue.split(";");
                String name = fields[0];
                if (fields[0].indexOf('=') > 0) {
                    String[] nameValuePair = fields[0].trim().split("=", 2);
                    name = nameValuePair[0];
                    if (nameValuePair.length > 1) {
                        value = nameValuePair[1];
                    }
                }
                for (int j = 1; j < fields.length; j++) {
                    if ("secure".equalsIgnoreCase(fields[j].trim())) {
                        secure = true;
                    } else if (fields[j].indexOf('=') > 0) {
                        token = fields[j];
                        String[] nameValuePair = token.split("=", 2);
                        if ("expires".equalsIgnoreCase(nameValuePair[0].trim())) {
                            expires = nameValuePair[1].trim();
                        } else if ("domain".equalsIgnoreCase(nameValuePair[0].trim())) {
                            domain = nameValuePair[1].trim();
                        } else if ("path".equalsIgnoreCase(nameValuePair[0].trim())) {
                            path = nameValuePair[1].trim();
                        }
                    }
                }

                Cookie cookie = new Cookie();
                cookie.setCookieValue(value);
                cookie.setCookieName(name);
                cookie.setDomain(domain);
                cookie.setExpires(expires);
                cookie.setPath(path);
                cookie.setSecure(secure);
                cookies.add(cookie);
            }
        }
        return cookies.toArray(new Cookie[cookies.size()]);
    }
}
