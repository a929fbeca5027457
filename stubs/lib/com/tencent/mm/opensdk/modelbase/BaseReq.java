// Stand-in for BaseReq of WeChat's open SDK, which cannot be had here: the base of requests.
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here; the real base request also carries transaction and openId fields.
 */
public abstract class BaseReq {
}
