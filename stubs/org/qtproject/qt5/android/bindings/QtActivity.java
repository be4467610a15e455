// Stand-in for Qt for Android's QtActivity, the Qt host that loads the app's native part. No registry
// serves it, so this plain activity takes its place and lets the app's Java side run.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Empty here, so nothing native loads, unlike Qt's QtActivity, which loads the Qt app in onCreate.
 */
public class QtActivity extends Activity {
}
