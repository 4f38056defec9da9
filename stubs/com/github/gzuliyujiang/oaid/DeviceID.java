/*
 * Stand-in for the OAID library (com.github.gzuliyujiang.oaid), which reads a phone vendor's device
 * service and which no registry here serves: only the members that this plugin calls.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    /**
     * The device's OAID is the system property stub.oaid; where it is unset or empty the device has no
     * OAID support and the getter gets an error.
     */
    public static void getOAID(Context context, IGetter getter) {
        String oaid = System.getProperty("stub.oaid", "");
        if (oaid.isEmpty()) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
