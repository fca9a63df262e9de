/*
 * Launcher activity that loads the native engine libraries and then calls the sdkprepare hook,
 * which is empty here. It keeps the screen immersive by reapplying system UI flags on every
 * resume.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.cocos2dx.lib.LittleHelper;

public class BaseLaunchActivity extends Activity {
	private boolean initOk = false;

	LittleHelper mLittleHelper = LittleHelper.getActivityInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("zwjzwj","BaseLaunchActivity onCreate");
		super.onCreate(savedInstanceState);
		// The libraries load before sdkprepare, so native code is available to the hook; ogg is
		// loaded ahead of the engine library.
		onLoadNativeLibraries();
		sdkprepare();
	}
	protected void sdkprepare() {
	
	}

	protected void onLoadNativeLibraries() {
		System.loadLibrary("ogg");
		System.loadLibrary("cocos2dlua");
	}

	/**
	 * On API 19 and above, each View flag constant is looked up by name through reflection. The
	 * flags are OR-ed together and applied to the decor view, giving a sticky immersive, stable
	 * full-screen layout. If a lookup returns null, unboxing throws a NullPointerException, which
	 * is logged. API 12–18 can only hide the navigation bar. Older versions are left unchanged.
	 */
	protected void hideVirtualButton() {
        if (Build.VERSION.SDK_INT >= 19) {
			Class viewClass = View.class;
            try {
				int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.
					getConstantValue(viewClass, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
				int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.
					getConstantValue(viewClass, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
				int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.
					getConstantValue(viewClass, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				int SYSTEM_UI_FLAG_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.
					getConstantValue(viewClass, "SYSTEM_UI_FLAG_FULLSCREEN");
				int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer) Cocos2dxReflectionHelper.
					getConstantValue(viewClass, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
				int SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer) Cocos2dxReflectionHelper.
					getConstantValue(viewClass, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

				Object[] parameters = new Object[] {SYSTEM_UI_FLAG_LAYOUT_STABLE
					| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| SYSTEM_UI_FLAG_FULLSCREEN
					| SYSTEM_UI_FLAG_IMMERSIVE_STICKY};

			    Cocos2dxReflectionHelper.invokeInstanceMethod(this.getWindow().getDecorView(), "setSystemUiVisibility",
                        new Class[] {Integer.TYPE},
                        parameters);
            } catch (NullPointerException e) {
                Log.e("zwjzwj", "hideVirtualButton", e);
            }
		}else if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

	}

	@Override
	protected void onResume() {
		super.onResume();
		hideVirtualButton();
	}

}
