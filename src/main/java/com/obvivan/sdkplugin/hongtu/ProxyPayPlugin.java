/*
 * Puts a server round-trip in front of every payment: a request with no SDK order number first
 * creates an order, and one that has an order number has its state checked. Either successful JSON
 * object response then picks the pay path from its "isp" field. Failures go to GFSDKPlugin's pay
 * callback with code 103, and a null request does nothing at all.
 */
package com.obvivan.sdkplugin.hongtu;

import com.obvivan.framework.plugin.IPayPlugin;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.ProxyPluginSDK;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a payment either to the unified ObviVan pay or to the channel SDK pay, depending on the
 * server's "isp" flag.
 */
public class ProxyPayPlugin implements IPayPlugin{

	@Override
	public void pay(final GFPayInfo param) {
		// A null request returns without any callback, so the caller gets no result.
		if(param!=null){

			// The default orderNo of a new GFPayInfo is null, so an untouched request takes this
			// order-creation branch.
			if(StringUtil.isEmpty(param.getOrderNo())){
				Api.createOrder(param, new Api.HttpCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						// optInt yields 0 when "isp" is missing or not numeric, so only an
						// explicit 1 selects unified pay; 0, 2 or a missing key all go to the
						// channel SDK.
						if(data.optInt("isp")==1){
							//走统一支付接口
							ObviVanSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), param);
						}else{
							//走SDK支付接口
							ProxyPluginSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), param);
						}
					}

					// An array response is ignored here, so neither pay path starts and no
					// callback fires.
					@Override
					public void onSuccess(JSONArray data) {

					}

					@Override
					public void onFail() {
						// With no pay callback registered, the failure is dropped silently.
						if(GFSDKPlugin.getInstance().getPayCallback()!=null){
							GFSDKPlugin.getInstance().getPayCallback().callback(103,param);
						}
					}

					@Override
					public void onResponse() {

					}
				});
			}else{
				// Routing after a state check is the same as after order creation, so both
				// branches must be changed together.
				Api.checkOrderState(param.getOrderNo(), new Api.HttpCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						if(data.optInt("isp")==1){
							//走统一支付接口
							ObviVanSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), param);
						}else{
							//走SDK支付接口
							ProxyPluginSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), param);
						}
					}

					@Override
					public void onSuccess(JSONArray data) {

					}

					// A failed state check is reported with code 103, as a failed order creation is.
					@Override
					public void onFail() {
						if(GFSDKPlugin.getInstance().getPayCallback()!=null){
							GFSDKPlugin.getInstance().getPayCallback().callback(103,param);
						}
					}

					@Override
					public void onResponse() {

					}
				});
			}
		}
	}
}
