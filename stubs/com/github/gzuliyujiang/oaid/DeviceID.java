package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stands in for the device-id library: this device's OAID is the system property "oaid"; with none
 * set the device does not support OAID and the error callback is called.
 */
public final class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        String oaid = System.getProperty("oaid", "");
        if (oaid.isEmpty()) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
