/*
 * Gives static access to system services through the stored Context. setContext must run before
 * getSystemService, or m_context is null and the call throws.
 */
package com.wincan.utils;

import android.content.Context;

public class ServiceProvider {
    private static Context m_context;

    public static void setContext(Context context)
    {
        m_context = context;
    }

    // Taken from the application context, so that a service such as WifiManager holds on to no activity.
    public static <T> T getSystemService(Class<T> serviceClass)
    {
        return m_context.getApplicationContext().getSystemService(serviceClass);
    }
}
