package com.norvolio.framework;

import android.app.Activity;
import android.content.Context;

import e.f.a.d.a.c.a;

public class BaseSplitActivity extends Activity {
	@Override
	protected void attachBaseContext(Context base) {
		// Calls super first so the base context is attached before a.a(this) runs.
		super.attachBaseContext(base);
		a.a(this);
	}
}
