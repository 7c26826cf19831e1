// Stands in for xUtils 2's com.lidroid.xutils.util.PreferencesCookieStore: cookies kept by name in
// SharedPreferences, so they outlive the instance and the process.
package com.lidroid.xutils.util;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesCookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String VALUE_PREFIX = "value_";
    private static final String EXPIRY_PREFIX = "expiry_";

    private final SharedPreferences cookiePrefs;

    public PreferencesCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the cookie under its name; an expired cookie removes the stored one. */
    public void addCookie(Cookie cookie) {
        String name = cookie.getName();
        SharedPreferences.Editor editor = cookiePrefs.edit();
        if (cookie.isExpired(new Date())) {
            editor.remove(VALUE_PREFIX + name).remove(EXPIRY_PREFIX + name);
        } else {
            editor.putString(VALUE_PREFIX + name, cookie.getValue());
            Date expiry = cookie.getExpiryDate();
            if (expiry != null) {
                editor.putLong(EXPIRY_PREFIX + name, expiry.getTime());
            } else {
                editor.remove(EXPIRY_PREFIX + name);
            }
        }
        editor.commit();
    }

    /** The stored cookie of that name, or null when there is none or it has expired. */
    public Cookie getCookie(String name) {
        if (!cookiePrefs.contains(VALUE_PREFIX + name)) {
            return null;
        }
        BasicClientCookie cookie = new BasicClientCookie(name, cookiePrefs.getString(VALUE_PREFIX + name, null));
        if (cookiePrefs.contains(EXPIRY_PREFIX + name)) {
            cookie.setExpiryDate(new Date(cookiePrefs.getLong(EXPIRY_PREFIX + name, 0)));
        }
        if (cookie.isExpired(new Date())) {
            return null;
        }
        return cookie;
    }
}
