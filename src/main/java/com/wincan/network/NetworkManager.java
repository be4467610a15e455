/*
 * Keeps the process bound to a Wi-Fi network only while the connected SSID starts with the device
 * name. initialize creates the singleton and registers the callback, and deactivate later undoes
 * both, so deactivate needs initialize first or it throws NullPointerException. m_boundNetwork is
 * the state that the callback and unbind share.
 */
package com.wincan.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.wincan.utils.ServiceProvider;

// Binds the process to the device's own Wi-Fi, which has no internet, so that the app reaches the device.
public class NetworkManager {
    private static final String TAG = "Acme::NetworkManager";

    private static NetworkManager m_instance;
    private final String m_deviceName;
    private final ConnectivityManager m_connectivityManager;
    private final WifiManager m_wifiManager;
    private Network m_boundNetwork;
    private final ConnectivityManager.NetworkCallback m_networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Android puts the SSID in double quotes.
            String ssid = m_wifiManager.getConnectionInfo().getSSID();
            // This is a prefix test on the quoted SSID. For example, a device name "PT30" matches
            // "\"PT30-0815\"" but not "\"Office\"".
            if (!ssid.startsWith("\"" + m_deviceName))
                return;
            // m_boundNetwork is recorded only when the bind succeeds, so a failed bind leaves the
            // earlier state unchanged.
            if (m_connectivityManager.bindProcessToNetwork(network)) {
                m_boundNetwork = network;
                Log.i(TAG, "Bound to " + ssid);
            }
        }

        @Override
        public void onLost(Network network) {
            // Only the loss of the network this class bound leads to an unbind. Losing any other
            // network is ignored, and equals gives false while nothing is bound.
            if (network.equals(m_boundNetwork))
                unbind();
        }
    };

    private NetworkManager(String deviceName)
    {
        m_deviceName = deviceName;
        m_connectivityManager = ServiceProvider.getSystemService(ConnectivityManager.class);
        m_wifiManager = ServiceProvider.getSystemService(WifiManager.class);
    }

    public static void initialize(String deviceName)
    {
        m_instance = new NetworkManager(deviceName);
        // removeCapability only drops the internet requirement, so every Wi-Fi network matches
        // this request. The SSID check in onAvailable does the real filtering.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        m_instance.m_connectivityManager.registerNetworkCallback(request, m_instance.m_networkCallback);
    }

    public static void deactivate()
    {
        m_instance.m_connectivityManager.unregisterNetworkCallback(m_instance.m_networkCallback);
        m_instance.unbind();
    }

    private void unbind()
    {
        // The early return lets unbind run twice without effect, for example when onLost has
        // already unbound before deactivate runs.
        if (m_boundNetwork == null)
            return;
        // Binding to null returns the process to the system's default network routing.
        m_connectivityManager.bindProcessToNetwork(null);
        m_boundNetwork = null;
        Log.i(TAG, "Unbound from the device's network");
    }
}
