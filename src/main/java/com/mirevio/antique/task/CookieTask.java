/*
 * Stores and reads string values as cookies through xUtils' PreferencesCookieStore. addCookie sets
 * an expiry one week ahead, and getCookie returns the stored value, or null when no cookie has
 * that key.
 */
package com.mirevio.antique.task;

import android.content.Context;

import com.lidroid.xutils.util.PreferencesCookieStore;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 有关于cookie方法的封装
 * 
 */
public class CookieTask {
	
	/**
	 * 获取一周以后的日期
	 * 
	 * @return
	 */
	private static Date getDate() {
		Date date = new Date();
		// 1000*60*60*24*7 = 604,800,000 ms, which fits in an int before it is added to the long
		// time.
		date = new Date(date.getTime() + (1000 * 60 * 60 * 24 * 7));
		return date;
	}

	/**
	 * 将指定的值保存到cookie中
	 * 
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void addCookie(String key, String value, Context context) {
		// A new store on each call still sees earlier writes, because the store keeps its cookies
		// in the context's preferences.
		PreferencesCookieStore pc = new PreferencesCookieStore(context);
		Cookie cookie = new BasicClientCookie(key, value);
		((BasicClientCookie) cookie).setExpiryDate(getDate());
		pc.addCookie(cookie);
	}

	/**
	 * 从cookie保存的key值获取对应的值
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static String getCookie(String key, Context context) {
		PreferencesCookieStore pc = new PreferencesCookieStore(context);
		Cookie cookie = pc.getCookie(key);
		if (cookie == null) {
			return null;
		}
		return cookie.getValue();
	}
}
