/*
 * String helpers for URLs that work by searching for characters rather than parsing, so they
 * accept any text.
 */
package com.obvivan.sdk.utils;

public class UriUtils {

    /**
     * Adds "k=v" to the URL's query, before any fragment.
     */
    public static String appendUri(String url, String param) {
        String fragment = "";
        // The fragment is cut off and re-attached at the end, so the parameter goes into the query
        // and not into the fragment.
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        // Example: "a.html#x" with "k=v" gives "a.html?k=v#x", "a?b=1" gives "a?b=1&k=v", and "a?"
        // gives "a?k=v".
        String sep = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + sep + param + fragment;
    }

    public static String getUrlWithoutParameters(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int hash = url.indexOf('#');
        // Cuts at whichever of '?' and '#' comes first, so both "a#b?c" and "a?b#c" give "a".
        if (query >= 0) {
            end = query;
        }
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return url.substring(0, end);
    }
}
