/*
 * One static check, on Util.Operations, of whether the device currently has a connected active
 * network.
 */
package asd.learned.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers.
 */
public class Util {

    public static class Operations {

        /**
         * True when the active network is connected.
         */
        public static boolean isOnline(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A missing active network, for example in airplane mode, counts as offline.
            return networkInfo != null && networkInfo.isConnected();
        }
    }
}
