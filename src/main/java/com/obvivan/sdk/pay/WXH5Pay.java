/*
 * Event payload holding the url and referer from a wxpay_h5 request.
 */
package com.obvivan.sdk.pay;

public class WXH5Pay {
    public String url;
    public String referer;

    public WXH5Pay(String url, String referer) {
        this.url = url;
        this.referer = referer;
    }
}
