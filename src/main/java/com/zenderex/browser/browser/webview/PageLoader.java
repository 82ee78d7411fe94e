/*
 * Abstract base for page loaders that keeps the Context given at construction and declares
 * loading, HTML, title, favicon and teardown operations.
 */
package com.zenderex.browser.browser.webview;

import android.content.Context;

public abstract class PageLoader {
	protected Context context;

	protected PageLoader(Context context) {
		this.context = context;
	}

	public abstract String getHtml();
	public abstract void loadUrl(String url);
	public abstract String getFaviconUrl();

    public abstract String getTitle();

    public abstract void destroy();
}
