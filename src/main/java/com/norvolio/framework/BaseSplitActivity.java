package com.norvolio.framework;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompat;

public class BaseSplitActivity extends Activity {
	@Override
	protected void attachBaseContext(Context base) {
		// Calls super first so the base context is attached before SplitCompat.install(this) runs.
		super.attachBaseContext(base);
		SplitCompat.install(this);
	}
}
