package com.weldeno.base;

import android.app.Activity;

/**
 * Common base of the SDK's activities.
 */
public class BaseActivity extends Activity {
}
