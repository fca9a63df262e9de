// Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib): only the members this project calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;
	private boolean enableVirtualButton = true;

	/** The running game activity. */
	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public void setEnableVirtualButton(boolean value) {
		enableVirtualButton = value;
	}

	/** Hides the navigation bar unless virtual buttons were enabled. */
	protected void hideVirtualButton() {
		if (enableVirtualButton) {
			return;
		}
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** There is no GL thread here: the task runs on the UI thread. */
	public void runOnGLThread(Runnable task) {
		runOnUiThread(task);
	}

	public void gameExit() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sContext == this) {
			sContext = null;
		}
	}
}
