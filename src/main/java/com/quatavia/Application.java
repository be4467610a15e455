/*
 * Runs as the main Qt-hosted activity. On creation it hands itself to the app-info, power,
 * permission and service helpers, then starts networking. It registers the power event receiver
 * only while the activity is in the foreground and deactivates networking on destroy. It also
 * forwards permission results and offers a static keep-screen-on switch.
 */
package com.quatavia;

import android.os.Bundle;
import android.view.WindowManager;

import com.permissions.PermissionsManager;
import com.powermanagement.PowerManager;
import com.wincan.network.NetworkManager;
import com.wincan.utils.ApplicationInfo;
import com.wincan.utils.ServiceProvider;

import org.qtproject.qt5.android.bindings.QtActivity;

public class Application extends QtActivity {
    private static final String TAG = "Acme::MainActivity";

    /**
     * Set on every construction, so it points to the latest instance; setKeepScreenOn needs it to
     * be non-null.
     */
    public static Application m_instance;
    public Application()
    {
        m_instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationInfo.setContext(this);
        PowerManager.initialize(this);

        PermissionsManager.initialize(this);
        ServiceProvider.setContext(this);

        NetworkManager.initialize("PT30");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events arrive only between resume and pause.
        PowerManager.instance().registerEventReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager.instance().unregisterEventReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Networking is left running across pause and resume and stops only here.
        NetworkManager.deactivate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void finish() {
        // Also removes the task from the recent-apps list, unlike a plain finish.
        super.finishAndRemoveTask();
    }

    public static void setKeepScreenOn(final boolean enable)
    {
        // Window flags must be changed on the UI thread, so the change is posted there and callers
        // may use any thread.
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable)
                    m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    m_instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
