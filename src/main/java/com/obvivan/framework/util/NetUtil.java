/*
 * Walks each network interface and each of its addresses in the order the platform lists them,
 * stopping at the first match.
 */
package com.obvivan.framework.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

	/**
	 * The device's first non-loopback IPv4 address, or "".
	 */
	public static String getNetIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A null interface list or a socket error lands here and yields "".
			GfLogUtil.d("getNetIp: " + e);
		}
		return "";
	}
}
