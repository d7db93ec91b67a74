/*
 * Checks the labels CpNetUtil.getNetworkType returns as the Robolectric connectivity state is
 * reshaped. A Wi-Fi transport gives "wifi". A cellular transport gives a generation taken from the
 * telephony data network type: LTE gives "4G" and UMTS gives "3G". Removing the active network
 * gives "unknown".
 */
package com.weltebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class CpNetUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

    /**
     * Builds capabilities with internet access and the given transport, and attaches them to the
     * current active network, so a lookup of its capabilities sees that transport.
     */
    private void activeNetwork(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @Test
    public void wifi() {
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("wifi", CpNetUtil.getInstance().getNetworkType(context));
    }

    @Test
    public void cellularReportsItsGeneration() {
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", CpNetUtil.getInstance().getNetworkType(context));
        // The network and the singleton stay the same; only the data network type changes, and the
        // label follows it.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("3G", CpNetUtil.getInstance().getNetworkType(context));
    }

    @Test
    public void noNetwork() {
        // Takes the active network away in each of three places: the default network is made
        // inactive, the NetworkInfo is removed and the capabilities are set to null.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        assertEquals("unknown", CpNetUtil.getInstance().getNetworkType(context));
    }
}
