/*
 * Reports the device's connectivity state and a local address using Android system services and
 * java.net. isNetworkAvailable is the base check: the Wi-Fi and mobile checks combine it with that
 * transport's NetworkInfo, and the 2G/3G/4G checks first require isMobileConnected and then
 * classify the active network's subtype. getConnectedTypeName runs these checks in a fixed order
 * to pick one of the string constants. Of the two address lookups, one walks every network
 * interface and the other formats the integer address from the current Wi-Fi connection.
 */
package com.milaren.kuaidian.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
    /**
     * The values getConnectedTypeName returns, so callers compare its result against these
     * strings.
     */
    public static final String CONNECTED_TYPE_UNCONNECTED = "unconnected";
    public static final String CONNECTED_TYPE_2G = "2g";
    public static final String CONNECTED_TYPE_3G = "3g";
    public static final String CONNECTED_TYPE_4G = "4g";
    public static final String CONNECTED_TYPE_WIFI = "wifi";
    public static final String CONNECTED_TYPE_OTHER = "other";
    
    /**
     * Returned by getCurrentIPAddress when no address passes its filter or the interface
     * enumeration throws.
     */
    public static final String IP_DEFAULT = "0.0.0.0";

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no default network, and that case counts as unavailable.
        // isAvailable only says a connection is possible, so this can be true before the network
        // is actually connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isWifiConnected(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Can be null when the device has no Wi-Fi hardware, which the null check below covers.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when some network is active and the Wi-Fi entry itself reports connected.
        if (isNetworkAvailable(c) && info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMobileConnected(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same pattern as isWifiConnected, applied to the mobile transport entry.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (isNetworkAvailable(c) && info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isConnectedBy2G(Context c) {
        boolean is2G = false;
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isMobileConnected(c)) {
            // The subtype is read from the active network's info, fetched after isMobileConnected
            // confirmed there was one.
            NetworkInfo info = manager.getActiveNetworkInfo();
            int subType = info.getSubtype();
            // Five subtypes count as 2G; any other subtype leaves the result false.
            if (subType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                is2G = true;
            }
        } else {
            is2G = false;
        }
        return is2G;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
	public static boolean isConnectedBy3G(Context c) {
        boolean is3G = false;
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isMobileConnected(c)) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            int subType = info.getSubtype();
            // Nine subtypes count as 3G, covering the EVDO, HSPA-family, UMTS and EHRPD variants.
            if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                is3G = true;
            }

        } else {
            is3G = false;
        }
        return is3G;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isConnectedBy4G(Context c) {
        boolean is4G = false;
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isMobileConnected(c)) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            int subType = info.getSubtype();
            // Only LTE counts as 4G here.
            if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                is4G = true;
            }
        }
        return is4G;
    }

    public static String getConnectedTypeName(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Order decides the result. Wi-Fi wins when both transports are connected, and the mobile
        // subtypes are then tried as 2G, then 3G, then 4G. For example, a mobile link with subtype
        // HSDPA fails the 2G list and matches 3G, giving "3g". An unlisted subtype gives "other".
        // Each isConnectedByXG call repeats the isMobileConnected query.
        if (isWifiConnected(c)) {
            return CONNECTED_TYPE_WIFI;
        } else if (isMobileConnected(c)) {
            if (isConnectedBy2G(c)) {
                return CONNECTED_TYPE_2G;
            } else if (isConnectedBy3G(c)) {
                return CONNECTED_TYPE_3G;

            } else if (isConnectedBy4G(c)) {
                return CONNECTED_TYPE_4G;
            } else {
                return CONNECTED_TYPE_OTHER;
            }
        } else {
            return CONNECTED_TYPE_UNCONNECTED;
        }
    }
    
    /**
     * Returns the first address that is not loopback, not link-local and is site-local (for IPv4,
     * the 10/8, 172.16/12 and 192.168/16 ranges). Which address wins depends on the order in which
     * interfaces and their addresses are enumerated.
     */
    public static String getCurrentIPAddress() {
    	String ip = IP_DEFAULT;
    	
		try {
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
						// Returns as soon as one address matches, so later interfaces are never
						// examined.
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// On SocketException the trace is printed and the method falls through to IP_DEFAULT.
			e.printStackTrace();
		}
		
    	return ip;
    }
    
    /**
     * Has a side effect: it turns Wi-Fi on if it is off, then reads the current connection's
     * integer address and formats it as dotted text.
     */
    public static String getCurrentIPAddressByWifi(Context context) {
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled()) {
	        wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return ipIntToIpString(ipAddress);
    }
    
    private static String ipIntToIpString(int intIPAddress) {
    	return (intIPAddress & 0xFF) + "." + ((intIPAddress >> 8) & 0xFF) + "." + ((intIPAddress >> 16) & 0xFF) + "." + ((intIPAddress >> 24) & 0xFF);
    }
}
