/*
 * Builds a Bing image-search URL by encoding the query and appending it after the base address.
 */
package com.velbelor.musicplayerremix;

public class Bing {

    public static String bingImageSearchUrl(String queryStr) {
        URLParamEncoder encoder = new URLParamEncoder();
        String url = OnlineHost.url("http://www.bing.com/images/search?q=") + encoder.encode(queryStr);
        return url;
    }
}
