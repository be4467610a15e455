/*
 * Logs the battery charge and charging state each time an ACTION_BATTERY_CHANGED broadcast
 * arrives, but only while the receiver is registered. initialize must run first, because
 * instance() returns the static singleton it creates and is null before then.
 * registerEventReceiver and unregisterEventReceiver must be called in pairs on the stored Context.
 */
package com.powermanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class PowerManager {
    private static final String TAG = "Acme::PowerManager";

    private static PowerManager m_instance;
    private final Context m_context;
    private final BroadcastReceiver m_eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // EXTRA_PLUGGED is 0 when running on battery and nonzero for any power source, so AC,
            // USB and wireless all count as charging.
            boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            // Integer division truncates: level 50 of scale 100 gives 50, and level 1 of scale 3
            // gives 33. A missing level falls back to -1.
            Log.i(TAG, "Battery " + level * 100 / scale + "%, " + (charging ? "charging" : "not charging"));
        }
    };

    private PowerManager(Context context)
    {
        m_context = context;
    }

    public static void initialize(Context context)
    {
        m_instance = new PowerManager(context);
    }

    public static PowerManager instance()
    {
        return m_instance;
    }

    public void registerEventReceiver()
    {
        m_context.registerReceiver(m_eventReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregisterEventReceiver()
    {
        m_context.unregisterReceiver(m_eventReceiver);
    }
}
