package remote;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * For the start runner and the tests that download: the local download server, and a device that
 * is online. Call start() before the app queues its downloads.
 */
public final class RemoteTestEnv {

    private RemoteTestEnv() {
    }

    /**
     * Starts FileServer once per process (remote.server then names it) and gives the device's
     * active network a validated internet connection over Wi-Fi, so work that needs a connected
     * network (NetworkType.CONNECTED) runs and the shops see a network. Returns the server's
     * address.
     */
    public static String start() throws Exception {
        String address = FileServer.start();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return address;
    }
}
