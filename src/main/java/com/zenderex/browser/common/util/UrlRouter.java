/*
 * Sorts URLs into four cases by case-insensitive substring tests: player pages, movie-site pages,
 * the home site, and everything else. openUrl starts an activity for every URL, while
 * openUrlInWebView starts one only for player or movie URLs, loads a fixed home address into the
 * given WebView for home URLs, and does nothing for other URLs. Both return true only when one of
 * the three special cases matched. createLoader gives a WebPageLoader for player URLs and null
 * otherwise. Keywords are compiled as regular expressions, so the dot in "58b.tv" matches any
 * character.
 */
package com.zenderex.browser.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zenderex.browser.R;
import com.zenderex.browser.browser.activity.BrowserActivity;
import com.zenderex.browser.browser.activity.BrowserPlayerActivity;
import com.zenderex.browser.browser.webview.PageLoader;
import com.zenderex.browser.browser.webview.WebPageLoader;
import com.zenderex.browser.movie.Activity.ActivityMain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRouter {

    public static Boolean openUrl(Context context, String url)
    {
        // Cases are tried in the order player, movie, home; player and movie never overlap because
        // any URL containing "play" fails the movie test.
        Boolean isPlayerUrl = isPlayerUrl(url);
        Boolean isMovieUrl = isMovieUrl(url);
        Boolean isHomeUrl = isHomeUrl(url);

        Intent intent = new Intent();
        if (isPlayerUrl)
        {
            intent.setClass(context, BrowserPlayerActivity.class);
            intent.putExtra("targetUrl", url);
        }
        else if (isMovieUrl)
        {
            intent.setClass(context, ActivityMain.class);
        }
        else if (isHomeUrl)
        {
            intent.setClass(context, BrowserActivity.class);
            // The home case always opens the fixed mobile address, which contains "m" and so is
            // not itself a home URL.
            intent.putExtra("targetUrl", "http://m.99kubo.tv/");
        }
        else
        {
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("targetUrl", url);
        }

        // A context that is not an Activity (the application, a service) has no task to start in.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity)
        {
            ((Activity) context).overridePendingTransition(R.anim.empty, R.anim.empty);
        }

        // The non-short-circuit OR evaluates all three flags; false means the URL went to the
        // generic browser case.
        return isPlayerUrl | isMovieUrl | isHomeUrl;
    }

    /**
     * Unlike openUrl, ordinary URLs are not opened here; a false return tells the caller to load
     * the URL itself.
     */
    public static Boolean openUrlInWebView(Context context, String url, WebView webView)
    {
        Boolean isPlayerUrl = isPlayerUrl(url);
        Boolean isMovieUrl = isMovieUrl(url);
        Boolean isHomeUrl = isHomeUrl(url);

        if (isPlayerUrl)
        {
            Intent intent = new Intent();
            intent.setClass(context, BrowserPlayerActivity.class);
            intent.putExtra("targetUrl", url);
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity)
            {
                ((Activity) context).overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        }
        else if (isMovieUrl)
        {
            Intent intent = new Intent();
            intent.setClass(context, ActivityMain.class);
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity)
            {
                ((Activity) context).overridePendingTransition(R.anim.empty, R.anim.empty);
            }
        }
        else if (isHomeUrl)
        {
            // With a null WebView nothing is loaded, yet the method still returns true.
            if (webView != null)
            {
                webView.loadUrl("http://m.99kubo.tv/");
            }
        }

        return isPlayerUrl | isMovieUrl | isHomeUrl;
    }

    private static boolean isPlayerUrl(String url)
    {
        Boolean match = true;
        String[] keyword = {"58b.tv", "play", "vod", "html"};
        for (String word : keyword)
        {
            Pattern p = Pattern.compile(word.toLowerCase());
            Matcher m = p.matcher(url.toLowerCase());
            if (!m.find())
            {
                match = false;
                break;
            }
        }

        return match;
    }

    /**
     * Callers must handle null, which is returned for every URL that is not a player URL.
     */
    public static PageLoader createLoader(Context context, String url)
    {
        if (isPlayerUrl(url))
        {
            return new WebPageLoader(context);
        }
        return null;
    }

    private static boolean isMovieUrl(String url)
    {
        Boolean match = true;
        String[] keywordInclude = {"58b.tv"};
        String[] keywordExclude = {"play", "mob"};

        for (String word : keywordInclude)
        {
            Pattern p = Pattern.compile(word.toLowerCase());
            Matcher m = p.matcher(url.toLowerCase());
            if (!m.find())
            {
                match = false;
                break;
            }
        }

        if (match)
        {
            for (String word : keywordExclude)
            {
                Pattern p = Pattern.compile(word.toLowerCase());
                Matcher m = p.matcher(url.toLowerCase());
                if (m.find())
                {
                    match = false;
                    break;
                }
            }
        }

        return match;
    }


    private static boolean isHomeUrl(String url)
    {
        Boolean match = true;
        String[] keywordInclude = {"99kubo.tv"};
        String[] keywordExclude = {"m"};

        for (String word : keywordInclude)
        {
            Pattern p = Pattern.compile(word.toLowerCase());
            Matcher m = p.matcher(url.toLowerCase());
            if (!m.find())
            {
                match = false;
                break;
            }
        }

        if (match)
        {
            for (String word : keywordExclude)
            {
                Pattern p = Pattern.compile(word.toLowerCase());
                Matcher m = p.matcher(url.toLowerCase());
                if (m.find())
                {
                    match = false;
                    break;
                }
            }
        }

        return match;
    }
}
