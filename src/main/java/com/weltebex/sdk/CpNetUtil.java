/*
 * Classifies the device's current data connection into a short label for SDKClass.getNetwork.
 * getNetworkType reads the active network's capabilities from ConnectivityManager and requires the
 * internet capability. It then checks the Wi-Fi, Ethernet and Bluetooth transports in that order,
 * and any other transport falls back to the TelephonyManager data network type, which toGeneration
 * maps to 5G, 4G, 3G or 2G. Unmatched or unavailable cases give "unknown", and a single eager
 * instance is shared through getInstance.
 */
package com.weltebex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.util.Log;

class CpNetUtil {
    private final String logTag;
    /**
     * Built when the class loads; its only state is the log tag.
     */
    private static final CpNetUtil instance = new CpNetUtil();

    private CpNetUtil() {
        this.logTag = this.getClass().getSimpleName();
    }

    /**
     * Example: NETWORK_TYPE_HSPAP gives "3G", while a subtype not listed here, such as
     * NETWORK_TYPE_UNKNOWN, falls through to "unknown".
     */
    private String toGeneration(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19: // LTE_CA
                return "4G";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
        }
        return "unknown";
    }

    static CpNetUtil getInstance() {
        return instance;
    }

    private String getMobileNetworkType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE
        );
        if (manager == null) {
            return "unknown";
        }
        // Without phone-state permission this call throws SecurityException; getNetwork catches it
        // and reports "unknown".
        int subType = manager.getDataNetworkType();
        return toGeneration(subType);
    }

    private boolean hasInternet(NetworkCapabilities capabilities) {
        boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Log.d(logTag, "是否已经连接到网络：" + hasInternet);
        return hasInternet;
    }

    public String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        Network activeNetwork = manager.getActiveNetwork();
        // With no active network, the network passed here is null, getNetworkCapabilities returns
        // null, and the result is "unknown".
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
        // A connected network that lacks the internet capability is reported as "unknown" rather
        // than by its transport.
        if (capabilities != null && hasInternet(capabilities)) {
            // Transports are tested in this order, so a network that reports both Wi-Fi and
            // cellular is labeled "wifi".
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return "bluetooth";
            } else {
                return getMobileNetworkType(context);
            }
        }
        return "unknown";
    }
}
