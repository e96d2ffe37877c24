package com.weldeno.base;

import android.app.Activity;

public class BaseActivity
extends Activity {
}
