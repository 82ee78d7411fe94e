/*
 * Fetches a URL over HttpURLConnection, reads the body as UTF-8 text and stores every cookie held
 * by its cookie store in shared preferences. The constructor installs an accept-all CookieManager
 * as the process-wide default, which is how cookies from responses reach that store. Static
 * helpers read a stream into a string and fetch JSON fields with empty defaults instead of null.
 * connection and inputStream are instance fields reused by each fetch, so one instance must not
 * run two fetches at once.
 */
package com.zenderex.browser.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class PageFetcher {

	private String userAgent;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private CookieManager cookieManager;
	private Context context;
	public PageFetcher(Context context) {
		this.context = context;
		this.cookieManager = new CookieManager();
		// HttpURLConnection uses the default cookie handler, so building a second PageFetcher
		// replaces this manager and its stored cookies for the whole process.
		CookieManager.setDefault(cookieManager);
		this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
	}

    /**
     * Line breaks are dropped, so the lines "a" and "b" become "ab"; if a read fails partway, the
     * text read so far is returned, and a failure before reading returns "".
     */
    public static String readStream(InputStream inputStream) {
	    BufferedReader reader = null;
	    StringBuffer sb = null;
	    try {
	        reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	        String line = "";
	        sb = new StringBuffer("");
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (Exception e) {
	    } finally {
	        try {
	            if(null != reader){reader.close();}
	        } catch (Exception e) {
	        }
	    }
	    if (sb != null) {
			if (TextUtils.isEmpty(sb.toString())) { return ""; }
			return sb.toString();
		}
	    return "";
	}

	/**
	 * In org.json, isNull is true for a missing key as well as an explicit null, so both give ""
	 * instead of the text "null".
	 */
	public static String optString(JSONObject jo, String key) {
		if (jo.isNull(key)) {
			return "";
		} else {
			return jo.optString(key, "");
		}
	}

	/**
	 * A missing key, a null value or a value that is not an object all give a new empty
	 * JSONObject.
	 */
	public static JSONObject optJsonObject(JSONObject jo, String key) {
		if (jo.isNull(key)) {
			return new JSONObject();
		} else {
			JSONObject value = jo.optJSONObject(key);
			return value == null ? new JSONObject() : value;
		}
	}

	public String fetch(String urlString) {
		String result = "";
		try {
			try {
				// Closes any stream or connection left from an earlier call before opening a new
				// one.
				if (this.inputStream != null) {
					this.inputStream.close();
				}
				if (this.connection != null) {
					this.connection.disconnect();
				}
				URL url = new URL(urlString);
				this.connection = (HttpURLConnection) url.openConnection();
				if (!TextUtils.isEmpty(this.userAgent)) {
					this.connection.setRequestProperty("User-Agent", this.userAgent);
				}


				// getInputStream throws for HTTP error statuses (400 and above), which lands in
				// the catch and yields "".
				this.inputStream = new BufferedInputStream(this.connection.getInputStream());
				result = readStream(this.inputStream);

                String cookieString="";
                // The string covers every cookie in the store, not only those set by this
                // response; cookies a=1 and b=2 give "a=1;b=2;".
                if (this.cookieManager.getCookieStore().getCookies().size() > 0) {
                    List<HttpCookie> cookies = this.cookieManager.getCookieStore().getCookies();

                    if (cookies != null) {
                        for (HttpCookie cookie : cookies) {
                            cookieString += String.format("%s=%s;",cookie.getName(), cookie.getValue());
                        }
                    }

                }

                if(!TextUtils.isEmpty(cookieString)){
                    SharedPreferences sp = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
                    // commit writes synchronously, and the key is overwritten on each fetch that
                    // sees any cookie.
                    sp.edit().putString("cookie",cookieString).commit();
                }

			} catch (Exception e) {
				// Any failure gives "", so a caller cannot tell an error from an empty body.
				result = "";
			}
		} finally {
			try {
				if (this.inputStream != null) {
					this.inputStream.close();
				}
				if (this.connection != null) {
					this.connection.disconnect();
				}
			} catch (Exception e) {

			}
		}
		return result;
	}
}
