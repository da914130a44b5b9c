package com.norvolio.framework;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import e.f.a.d.a.c.a;

/**
 * Calls super first so the base context is attached before a.a(this) runs.
 */
public class AEApplication extends MultiDexApplication {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		a.a(this);
	}
}
