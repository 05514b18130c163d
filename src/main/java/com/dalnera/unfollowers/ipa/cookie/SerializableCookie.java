/*
 * Copies seven attributes of an HttpClient Cookie into final fields so the cookie can go through
 * Java serialization, and getCookie rebuilds a BasicClientCookie from them. A round trip keeps the
 * name, value, domain, path, expiry, version and secure flag; no other attribute of the source
 * cookie is carried over.
 */
package com.dalnera.unfollowers.ipa.cookie;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Serializable copy of a cookie, so that SharedPreferenceUtils can store the session.
 */
public class SerializableCookie implements Serializable {
    /**
     * Fixed so that stored cookies still deserialize after the class is recompiled, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expiryDate;
    private final int version;
    private final boolean secure;

    public SerializableCookie(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        domain = cookie.getDomain();
        path = cookie.getPath();
        expiryDate = cookie.getExpiryDate();
        version = cookie.getVersion();
        secure = cookie.isSecure();
    }

    public Cookie getCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setExpiryDate(expiryDate);
        cookie.setVersion(version);
        cookie.setSecure(secure);
        return cookie;
    }
}
