package com.brasavel.capsule.base;

import android.app.Activity;

/**
 * Common base of the app's screens. Subclasses set their own content view, some of them before
 * calling super.onCreate, so nothing here touches the content or the lifecycle.
 */
public class MyBaseActivity extends Activity {
}
