/*
 * Holds one process-wide Context, replaced on each setContext call.
 */
package com.wincan.utils;

import android.content.Context;

public class ApplicationInfo {
    private static Context m_context;

    public static void setContext(Context context)
    {
        m_context = context;
    }
}
