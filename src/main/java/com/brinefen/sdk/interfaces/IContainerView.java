/*
 * Callbacks through which a contained view receives an activity's resume, result, back-press,
 * key-press and destroy events.
 */
package com.brinefen.sdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

public interface IContainerView {

    public void onResume();

    public void onResult(int requestCode ,int resultCode, Intent data);

    public boolean onBackPressed();

    void onDestory();

    boolean onKeyDown(int keyCode , KeyEvent event);
}
