/*
 * Shows a Facebook comments plugin for one video inside a WebView. A caller sets the page url with
 * setUrl before the view is created. onCreateView strips a mobile-page prefix from that url to get
 * the video id, builds the plugin address around the id, configures the WebView and loads it. A
 * WebChromeClient shows a progress bar while the page loads. onDestroyView destroys the WebView
 * and clears the field, so a later onCreateView builds a fresh one.
 */
package com.zenderex.browser.movie.detail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenderex.browser.R;

public class CommentFragment extends Fragment
{

    private FragmentActivity activity;
    private String url;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity. The stored activity supplies the
        // Context used for the progress bar colour in onCreateView.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (activity != null)
        {
            activity = getActivity();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // url is read below to build the plugin address, so setUrl must run before this method.
        // The mobile prefix followed by an id such as 1234 reduces to 1234, and the encoded href
        // then ends in vod-read-id-1234.html. A url without that prefix is inserted unchanged.
        View view = inflater.inflate(R.layout.movie_fragment_child_next_comment, container, false);
        Log.d("aaaaaaaaa", "onCreateView: 4");
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.pb_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Facebook comments plugin for the video page whose id is taken from the mobile url
        String commentUrl = "https://www.facebook.com/plugins/feedback.php?api_key=YOUR_FACEBOOK_APP_ID"
            + "&channel_url=http%3A%2F%2Fstaticxx.facebook.com%2Fconnect%2Fxd_arbiter%2Fr%2FRQ7NiRXMcYA.js%3Fversion%3D42%23cb%3Df225c51397409b%26domain%3Dwww.58b.tv%26origin%3Dhttp%253A%252F%252Fwww.58b.tv%252Ff46141b7664068%26relation%3Dparent.parent"
            + "&colorscheme=light"
            + "&href=http%3A%2F%2Fwww.58b.tv%2Fvod-read-id-" + url.replace("http://www.58b.tv//?s=mob-read-id-", "") + ".html"
            + "&locale=zh_TW"
            + "&mobile=true"
            + "&numposts=8"
            + "&order_by=reverse_time"
            + "&sdk=joey"
            + "&skin=dark"
            + "&version=v2.9"
            + "&width=100%";

        webView = (WebView) view.findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        WebSettings webSettings = webView.getSettings();
        // With JavaScript off, the WebView would run none of the plugin page's scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient()
        {

            // Returning true tells the WebView the app has handled the navigation. Nothing else is
            // done, so tapped links inside the plugin go nowhere. loadUrl below does not pass
            // through here, so the initial address still loads.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // The WebView is made visible only after a page finishes loading. Setting VISIBLE
                // again on a later finish changes nothing.
                webView.setVisibility(View.VISIBLE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. At 40 the bar is shown; at 100 it is set to GONE
                // and takes no layout space.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        webView.loadUrl(commentUrl);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // destroy frees the WebView's resources together with this view. Clearing the field keeps
        // the destroyed instance from being reused, and onCreateView assigns a new one.
        webView.destroy();
        webView = null;
    }

}
