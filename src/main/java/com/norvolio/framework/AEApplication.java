package com.norvolio.framework;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Calls super first so the base context is attached before SplitCompat.install(this) runs.
 */
public class AEApplication extends MultiDexApplication {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		SplitCompat.install(this);
	}
}
