/*
 * Robolectric tests that launch whichever activity the manifest names as launcher, then check what
 * its startup wires up. The checks cover permission requests, battery logging, the network
 * callback, the screen flag and finishing. They inspect state through Robolectric shadows and
 * compare the log text collected per tag by ShadowLog.
 */
package com.quatavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * The application that Robolectric builds from the manifest for each test. Its services are
     * the same shadowed instances the code under test gets.
     */
    private final android.app.Application m_app = RuntimeEnvironment.getApplication();

    // Starts the manifest's launcher activity, as the host does.
    @SuppressWarnings("unchecked")
    private ActivityController<Application> launch() throws Exception {
        Intent intent = m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName());
        // The unchecked cast is why the warning is suppressed. The test follows whatever class the
        // manifest declares as launcher.
        Class<Application> launcher = (Class<Application>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, postCreate, resume and visible, so it
        // is in the foreground, as at a normal launch.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // Each message ends with a newline, so a tag with no entries yields "", which some
        // assertions rely on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            text.append(item.msg).append('\n');
        return text.toString();
    }

    @Test
    public void startSetsEveryHelperGoing() throws Exception {
        Application activity = launch().get();
        assertEquals("com.quatavia.quatavia", activity.getPackageName());
        assertSame(activity, Application.m_instance);
        // With nothing granted beforehand, startup must have issued a permission request.
        assertTrue(shadowOf(activity).getLastRequestedPermission() != null);
        // Exactly one callback shows NetworkManager registered once during startup.
        assertEquals(1, shadowOf(m_app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
    }

    @Test
    public void asksOnceForThePermissionsNotGrantedAndLogsTheAnswers() throws Exception {
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Application activity = launch().get();
        // FINE_LOCATION is granted in advance, so only the remaining three declared permissions
        // are asked for. assertArrayEquals also checks their order, which follows the manifest.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Empty arrays, as on a cancelled request, must add no log lines.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("", logs("Acme::PermissionsManager"));
        activity.onRequestPermissionsResult(1,
                new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Each permission is logged in array order with its own result.
        assertEquals(Manifest.permission.INTERNET + " granted\n" + Manifest.permission.ACCESS_WIFI_STATE + " denied\n",
                logs("Acme::PermissionsManager"));
    }

    @Test
    public void asksNothingWhenEveryPermissionIsGranted() throws Exception {
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
        // With all four granted there is no request, which also shows the manifest asks for no
        // other permissions.
        assertNull(shadowOf(launch().get()).getLastRequestedPermission());
    }

    @Test
    public void logsBatteryChangesOnlyWhileInTheForeground() throws Exception {
        ActivityController<Application> controller = launch();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        m_app.sendBroadcast(battery);
        // Broadcasts reach receivers through the main looper, so it must idle before the log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 50 * 100 / 100 = 50, and BATTERY_PLUGGED_AC is nonzero, so the state reads charging.
        assertEquals("Battery 50%, charging\n", logs("Acme::PowerManager"));

        // Pausing must unregister the receiver, so the unplugged broadcast adds no line and the
        // log stays as before.
        controller.pause();
        m_app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery 50%, charging\n", logs("Acme::PowerManager"));
    }

    @Test
    public void bindsOnlyToTheDevicesWifiUntilItIsLostOrTheAppEnds() throws Exception {
        ActivityController<Application> controller = launch();
        ConnectivityManager connectivity = m_app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        // The only registered callback is NetworkManager's. Calling it directly stands in for
        // connectivity events.
        ConnectivityManager.NetworkCallback callback = shadow.getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(7);

        connectTo("Office");
        callback.onAvailable(network);
        // "Office" does not start with the device name, so nothing is bound.
        assertNull(connectivity.getBoundNetworkForProcess());

        connectTo("PT30-0815");
        callback.onAvailable(network);
        // The device name given at startup must therefore be a prefix of "PT30-0815".
        assertEquals(network, connectivity.getBoundNetworkForProcess());
        callback.onLost(network);
        assertNull(connectivity.getBoundNetworkForProcess());

        // The network is bound again so that destroy is shown to both unregister the callback and
        // unbind.
        callback.onAvailable(network);
        controller.pause().stop().destroy();
        assertTrue(shadow.getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(m_app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @Test
    public void keepsTheScreenOnFromAnyThread() throws Exception {
        Application activity = launch().get();
        Thread caller = new Thread(() -> Application.setKeepScreenOn(true));
        caller.start();
        caller.join();
        // The call came from another thread and the change takes effect only once the main looper
        // runs, so it must idle before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        Application.setKeepScreenOn(false);
        // Called on the main thread, the flag clears without idling the looper.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void finishEndsTheActivity() throws Exception {
        Application activity = launch().get();
        activity.finish();
        assertTrue(activity.isFinishing());
    }
}
