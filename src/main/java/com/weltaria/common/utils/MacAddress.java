/*
 * Finds a MAC address by trying the network interfaces first and Wi-Fi's connection info second. A
 * failure in either step is swallowed so that the next step runs.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacAddress {

	/**
	 * The hardware address of wlan0 ("aa:bb:..."), else the one that Wi-Fi reports, else "".
	 */
	public static String getMac(Context ctx) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				if ("wlan0".equalsIgnoreCase(nif.getName()) && mac != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// Each byte is printed as two lowercase hex digits followed by a colon, so
						// a byte of -1 prints as "ff:".
						sb.append(String.format("%02x:", b));
					}
					// This drops the trailing colon. An empty address makes substring throw, and
					// the catch then falls through to Wi-Fi.
					return sb.substring(0, sb.length() - 1);
				}
			}
		} catch (Exception e) {
		}
		try {
			WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
		}
		return "";
	}
}
