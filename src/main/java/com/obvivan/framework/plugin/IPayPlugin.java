/*
 * Declares the single pay operation, taking a GFPayInfo, for a payment plugin to implement.
 */
package com.obvivan.framework.plugin;

import com.obvivan.sdkplugin.bean.GFPayInfo;

public interface IPayPlugin {

	/**
	 * pay.
	 */
	public void pay(GFPayInfo gfPayInfo);

}
