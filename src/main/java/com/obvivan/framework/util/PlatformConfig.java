package com.obvivan.framework.util;

/**
 * Process-wide configuration: the config asset's values, the version asset's values and those
 * set at run time.
 */
public class PlatformConfig extends DataTemplate {

	/**
	 * Built when the class loads, so every caller shares one store and its locked accessors.
	 */
	private static final PlatformConfig sInstance = new PlatformConfig();

	public static PlatformConfig getInstance() {
		return sInstance;
	}
}
