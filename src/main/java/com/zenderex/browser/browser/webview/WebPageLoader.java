/*
 * Loads a page in an off-screen WebView and waits until a piece of text is pushed back from the
 * page's JavaScript through a bridge object. loadUrl posts the URL to loadHandler, then sleeps in
 * a loop until the bridge fills pageHtml or timedOut becomes true, and finally posts to
 * finishHandler, which destroys the WebView. While the page loads, a countdown timer and the
 * main-frame error callbacks each allow one reload of currentUrl and set timedOut on a later
 * failure. When the page requests an mp4 video stream, a script pulls a source file value out of
 * the player's iframe into the bridge. loadUrl must run on a thread other than the one that built
 * the loader, or the posted messages could never run while it sleeps.
 */
package com.zenderex.browser.browser.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class WebPageLoader extends PageLoader {
	private WebView webView;
	/**
	 * Written by the JavaScript bridge thread and read by the polling loop in loadUrl, so it is
	 * volatile; any non-empty value ends the wait.
	 */
	private volatile String pageHtml;
    private String pageTitle;
	private String faviconUrl;
	/**
	 * Cleared at every page start; the timeout acts only while it holds at most one entry.
	 */
	private ArrayList<String> pendingResources = new ArrayList<>();
	private String currentUrl;
	private CountDownTimer timeoutTimer;
	/**
	 * Serves as both total time and tick interval of the CountDownTimer, so onFinish runs about 20
	 * s after each page start.
	 */
	private int timeoutMillis = 20000;
	/**
	 * Set on a second failure or by destroy; either way it makes the polling loop in loadUrl exit.
	 */
	private volatile Boolean timedOut = false;
	/**
	 * Shared by the timer and both error callbacks and never cleared, so the loader gets one
	 * reload in total, not one per error kind.
	 */
	private boolean errorHandled = false;

	public WebPageLoader(Context context) {
		super(context);
		webView = new WebView(context);
		initWebView();
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		// The name must match the window.HTMLOUT call in the script injected from
		// shouldInterceptRequest.
		webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				pageTitle = title;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start, including the reload after an error, resets the resource list
				// and the timeout.
				pendingResources.clear();

				// Cancelling the previous timer keeps a redirect or reload from leaving an older
				// timeout running beside the new one.
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer = null;
				}

				// For example, a page that starts at 0 s and delivers nothing reaches onFinish at
				// 20 s and reloads; if the reload also stays silent, its own timer sets timedOut
				// at about 40 s.
				timeoutTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// The timer callback hands its work to the Activity's UI thread, where the
						// reload message is sent.
						if (pendingResources.size() <= 1) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Retry once, give up on the second failure
									if (errorHandled) {
										timedOut = true;
									} else {
										errorHandled = true;
										Message m = new Message();
										m.obj = currentUrl;
										loadHandler.sendMessage(m);
									}
								}
							});
						}
					}
				};
				timeoutTimer.start();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// The first error of the page itself reloads currentUrl once. Any later one marks
				// the load as failed. Sub-resources (images, ads) that fail are not counted.
				if (!request.isForMainFrame()) {
					return;
				}
				if (errorHandled) {
					timedOut = true;
				} else {
					errorHandled = true;
					Message m = new Message();
					m.obj = currentUrl;
					loadHandler.sendMessage(m);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// An HTTP error status for the main document falls under the same one-reload rule
				// as a network error.
				if (!request.isForMainFrame()) {
					return;
				}
				if (errorHandled) {
					timedOut = true;
				} else {
					errorHandled = true;
					Message m = new Message();
					m.obj = currentUrl;
					loadHandler.sendMessage(m);
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

				// Once the player requests the video stream, read the source file through the JS bridge
				if (url.contains("videoplayback") && url.contains("mp4") && !url.contains("jwplayer6"))
                {
                    // WebView calls shouldInterceptRequest on a background thread, so the script
                    // has to be run on the UI thread, and only an Activity context offers
                    // runOnUiThread.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The script takes the second iframe inside the element with id
                                // playleft, pops the last entry of its player config sources and
                                // sends that entry's file field to the bridge.
                                webView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementById('playleft').getElementsByTagName('iframe')[1].contentWindow.config.sources.pop().file);");
                            }
                        });
                    }
                }
				// Returning null lets WebView fetch every request itself; this override only
				// watches URLs.
				return null;
			}
		});
		webView.getSettings().setDomStorageEnabled(true);
	}


	/**
	 * Its method is called from JavaScript on a WebView thread, not the UI thread, which is why
	 * pageHtml is volatile.
	 */
	public class HtmlBridge {
		@JavascriptInterface
		public void showHTML(String code) {
			pageHtml = code;
		}
	}

	@Override
	public String getHtml() {
		return pageHtml;
	}

	// Blocks until the JS bridge delivers a result or loading has failed
	@Override
	public void loadUrl(String url) {
		try {
			faviconUrl = "https://api.statvoo.com/favicon/?url=" + url;
			// Kept so that the error and timeout paths reload the same address.
			currentUrl = url;
            Message m = new Message();
            m.obj = url;
			// WebView must be driven from the thread its handlers belong to, so the load is posted
			// instead of called directly.
			loadHandler.sendMessage(m);

			// The loop has no limit of its own: it ends only when the bridge delivers text or when
			// a second failure or destroy sets timedOut.
			while (TextUtils.isEmpty(pageHtml) && !timedOut)
			{
				Thread.sleep(100);
			}
			// Teardown follows success as well, so after one loadUrl the WebView is gone and only
			// the stored HTML, title and favicon stay readable.
			finishHandler.sendMessage(new Message());

		} catch (Exception e) {
			// An interrupted sleep or any other exception still posts teardown, so the WebView is
			// released.
			finishHandler.sendMessage(new Message());
		}
	}

	@Override
	public String getFaviconUrl() {
		return faviconUrl;
	}

    @Override
    public String getTitle() {
        return pageTitle;
    }

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the loader, so that
	 * thread must have a Looper.
	 */
	Handler loadHandler =  new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// After destroy, webView is null; calling destroy again then only sets timedOut, which
			// releases a waiting loadUrl.
			if(webView != null) {
                webView.loadUrl(msg.obj.toString());
            }
			else
            {
                destroy();
            }

			super.handleMessage(msg);
		}
	};


	/**
	 * Posted once by loadUrl after waiting ends, so destroy runs on the handler's thread, not on
	 * the thread that waited.
	 */
	Handler finishHandler =  new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			destroy();
			super.handleMessage(msg);
		}
	};


	@Override
	public void destroy() {

		// Stopping the timer first keeps a pending onFinish from sending a reload to a WebView
		// that is about to be destroyed.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		if(webView != null) {

			// The WebView is detached from any parent and its history and cache are cleared before
			// destroy, and the field is nulled so the handlers skip it afterwards.
			webView.removeAllViews();
			ViewGroup parentViewGroup = (ViewGroup)webView.getParent();
			if(parentViewGroup != null) {
				parentViewGroup.removeView(webView);
			}

			webView.setTag( null );

			webView.clearHistory();

			webView.clearCache( true );

			webView.destroy();
			webView = null;
		}
		// Ends any polling loop still running in loadUrl, even if no page finished.
		timedOut = true;

	}
}
