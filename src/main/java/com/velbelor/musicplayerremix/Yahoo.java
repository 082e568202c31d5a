/*
 * Builds a Yahoo image-search URL: the base address passes through OnlineHost.url, then the
 * encoded query is appended.
 */
package com.velbelor.musicplayerremix;

public class Yahoo {

    public static String yahooImageSearchUrl(String queryStr) {
        URLParamEncoder paramEncoder = new URLParamEncoder();
        return OnlineHost.url("http://images.search.yahoo.com/search/images?ei=UTF-8&iscqry=&fr=sfp&p=")+paramEncoder.encode(queryStr);
    }

}
