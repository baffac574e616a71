/*
 * Fetches a URL with Jsoup and returns the response body as text; every exception is logged under
 * the UrlFetcher tag and turned into null.
 */
package com.melmemex.videodownloader.util;

import android.content.Context;
import android.util.Log;

import org.jsoup.Jsoup;

public class UrlFetcher {

    /**
     * Returns the page body, or null when the fetch fails or the server answers an error.
     */
    public String fetchResponse(Context context, String url) {
        try {
            return Jsoup.connect(url).execute().body();
        } catch (Exception e) {
            Log.e("UrlFetcher", e.toString());
            return null;
        }
    }
}
