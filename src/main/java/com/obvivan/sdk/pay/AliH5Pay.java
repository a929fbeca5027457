/*
 * Event payload carrying the URL for an alipay_h5 payment request.
 */
package com.obvivan.sdk.pay;

public class AliH5Pay {
    public String url;

    public AliH5Pay(String url) {
        this.url = url;
    }
}
